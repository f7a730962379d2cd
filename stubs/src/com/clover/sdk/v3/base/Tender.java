// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.sdk.v3.base;

public class Tender {
    public String label;
}
