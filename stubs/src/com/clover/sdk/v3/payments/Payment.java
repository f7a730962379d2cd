// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.payments;

import com.clover.sdk.v3.base.Tender;

/**
 * Public fields here, while the SDK's Payment exposes them through getters such as getAmount.
 */
public class Payment {
    public String id;
    public Long amount;
    public String externalPaymentId;
    public CardTransaction cardTransaction;
    public Tender tender;
}
