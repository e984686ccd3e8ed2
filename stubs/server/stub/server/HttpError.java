package stub.server;

/**
 * Thrown by a handler to answer with this status and the body {"status_code":status,"message":message}
 * (the app's ErrorResponse).
 */
public class HttpError extends RuntimeException {

    private final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }

    public int status() {
        return status;
    }
}
