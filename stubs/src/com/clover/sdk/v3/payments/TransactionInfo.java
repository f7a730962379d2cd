// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.payments;

public class TransactionInfo {
    public String installmentsType;
}
