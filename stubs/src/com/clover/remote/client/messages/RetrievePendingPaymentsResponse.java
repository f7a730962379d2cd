// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

import java.util.List;
import com.clover.sdk.v3.payments.Payment;

public class RetrievePendingPaymentsResponse extends BaseResponse {
    public List<Payment> pendingPayments;
}
