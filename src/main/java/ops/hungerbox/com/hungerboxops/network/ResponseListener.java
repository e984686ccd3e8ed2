package ops.hungerbox.com.hungerboxops.network;

/**
 * Receives the parsed body of a successful request, on the main thread.
 */
public interface ResponseListener<T> {
    void response(T responseObject);
}
