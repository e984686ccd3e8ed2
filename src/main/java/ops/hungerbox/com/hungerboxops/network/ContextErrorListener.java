/*
 * Codes and the callback through which request failures reach the caller: mostly HTTP statuses,
 * plus a few local codes.
 */
package ops.hungerbox.com.hungerboxops.network;

public interface ContextErrorListener {
    /**
     * 0 means no response arrived.
     */
    int NO_NET_CONNECTION = 0;
    int BAD_REQ = 400;
    int NOT_AUTH = 401;
    int EMAIL_VERIFICATION = 417;
    int NOT_ACCEPTABLE = 406;
    int SERVER_FAILED = 500;
    int DATA_NOT_FOUND = 404;
    int CREDENTIAL_CONFLICT = 409;
    int TIMED_OUT = 408;
    // not HTTP status codes
    int PARSE_ERROR = 7;
    int DONT_KNOW = 6;

    void handleError(int code, String response);
}
