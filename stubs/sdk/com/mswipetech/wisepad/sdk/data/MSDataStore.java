// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the base of its
// answers. Called members only.
package com.mswipetech.wisepad.sdk.data;

import java.io.Serializable;

/**
 * An answer of the controller: whether the request succeeded and, if not, why.
 */
public class MSDataStore implements Serializable {

    boolean responseStatus;
    String responseFailureReason;

    MSDataStore(boolean responseStatus, String responseFailureReason) {
        this.responseStatus = responseStatus;
        this.responseFailureReason = responseFailureReason;
    }

    public boolean getResponseStatus() {
        return responseStatus;
    }

    public String getResponseFailureReason() {
        return responseFailureReason;
    }
}
