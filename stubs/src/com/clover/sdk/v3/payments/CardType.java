// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.payments;

public enum CardType {
    VISA, MC, AMEX, DISCOVER, INTERAC, UNKNOWN
}
