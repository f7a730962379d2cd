// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

import java.net.URI;
import java.security.KeyStore;

/** Where the device is and who the POS is; the device calls back here while pairing. */
public abstract class WebSocketCloverDeviceConfiguration {
    public final URI uri;
    public final String applicationId;
    public final KeyStore trustStore;
    public final String posName;
    public final String serialNumber;
    public final String authToken;

    public WebSocketCloverDeviceConfiguration(URI uri, String applicationId, KeyStore trustStore, String posName,
                                              String serialNumber, String authToken) {
        this.uri = uri;
        this.applicationId = applicationId;
        this.trustStore = trustStore;
        this.posName = posName;
        this.serialNumber = serialNumber;
        this.authToken = authToken;
    }

    public abstract void onPairingCode(String pairingCode);

    public abstract void onPairingSuccess(String authToken);
}
