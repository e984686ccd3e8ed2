// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the listener of
// the controller's answers. Called members only.
package com.mswipetech.wisepad.sdk.listeners;

import com.mswipetech.wisepad.sdk.data.MSDataStore;

/**
 * Receives the answer of a controller request, on the main thread.
 */
public interface MSWisepadControllerResponseListener {

    void onReponseData(MSDataStore data);
}
