package ops.hungerbox.com.hungerboxops.network;

/**
 * Turns a response body into the response class in place of the default Gson parsing.
 */
public interface JsonParserHook {
    <T> T parse(String body, Class<T> responseClass);
}
