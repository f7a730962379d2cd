// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.payments;

public class Payment {
    public String id;
    public Long amount;
    public String note;
    public String externalPaymentId;
    public CardTransaction cardTransaction;
    public TransactionInfo transactionInfo;
}
