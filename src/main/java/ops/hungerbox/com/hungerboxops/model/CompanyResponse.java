/*
 * Wraps the "data" object of a company lookup and fetches it by location id. The request goes
 * through a BaseHttpAgent, which parses the reply into this class and relays both outcomes to the
 * caller's listeners.
 */
package ops.hungerbox.com.hungerboxops.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import ops.hungerbox.com.hungerboxops.network.BaseHttpAgent;
import ops.hungerbox.com.hungerboxops.network.ContextErrorListener;
import ops.hungerbox.com.hungerboxops.network.ResponseListener;
import ops.hungerbox.com.hungerboxops.network.UrlConstant;

public class CompanyResponse {
    @SerializedName("data")
    public Company company;

    /**
     * Asynchronous lookup: the parsed CompanyResponse is delivered to successListener, and
     * failures reach errorListener with their code and description unchanged.
     */
    public static void getCompanyDataFor(Context context , long locationId, final ResponseListener<CompanyResponse> successListener, final ContextErrorListener errorListener) {
        // The id is concatenated directly onto COMPANY_LOCATION_GET, so that constant must end
        // where the id belongs; for example, 7 becomes COMPANY_LOCATION_GET + "7".
        String url = UrlConstant.COMPANY_LOCATION_GET + locationId;
        BaseHttpAgent<CompanyResponse> httpAgent = new BaseHttpAgent<>(context, new HashMap<String, String>(),url, new ResponseListener<CompanyResponse>() {
            @Override
            public void response(CompanyResponse response) {
                successListener.response(response);
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String errorDescription) {
                errorListener.handleError(errorCode, errorDescription);
            }
        }, CompanyResponse.class, true);
        // The request only starts here, after the agent has been given its listeners and target
        // class.
        httpAgent.get();
    }
}
