// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

public class CloverConnectorFactory {
    public static ICloverConnector createICloverConnector(WebSocketCloverDeviceConfiguration configuration) {
        return new CloverConnector(configuration);
    }
}
