// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

/**
 * Constructed with both values here, while the SDK's SaleRequest is filled through setters such as
 * setAmount.
 */
public class SaleRequest {
    public final long amount;
    public final String externalId;

    public SaleRequest(long amount, String externalId) {
        this.amount = amount;
        this.externalId = externalId;
    }
}
