package ops.hungerbox.com.hungerboxops.lms.model;

/**
 * A date header row (yyyy-MM-dd) in the future roster list.
 */
public class FutureRosterDateHeader {

    private final String header;

    public FutureRosterDateHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
