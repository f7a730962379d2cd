// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.payments;

public class Refund {
    public String id;
    public Long amount;
    public String reason;
    public Payment payment;
    public CardTransaction cardTransaction;
}
