/*
 * Gson model of an error body: the numeric "status_code" and the text of "message".
 */
package ops.hungerbox.com.hungerboxops.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("message")
    public String debugMessage;
}
