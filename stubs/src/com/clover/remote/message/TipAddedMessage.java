// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.message;

public class TipAddedMessage {
    public Long tipAmount;
}
