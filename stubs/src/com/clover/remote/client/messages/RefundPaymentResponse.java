// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

import com.clover.sdk.v3.payments.Refund;

public class RefundPaymentResponse extends BaseResponse {
    public String orderId;
    public String paymentId;
    public Refund refund;
}
