// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

import com.clover.sdk.v3.payments.Payment;

public class PaymentResponse extends BaseResponse {
    public Payment payment;
}
