// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

public class RefundPaymentRequest {
    public Long amount;
}
