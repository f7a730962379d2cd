// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

public class PrintRequest {
    public final String text;
    public final String printRequestId;
    public final String printDeviceId;

    public PrintRequest(String text, String printRequestId, String printDeviceId) {
        this.text = text;
        this.printRequestId = printRequestId;
        this.printDeviceId = printDeviceId;
    }
}
