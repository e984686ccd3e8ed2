// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the listener of
// the gateway connection state. Called members only.
package com.mswipetech.sdk.network;

/**
 * Told how the connection to the card gateway goes.
 */
public interface MSGatewayConnectionListener {

    void disConnect(String s);

    void Connected(String s);

    void Connecting(String s);
}
