// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

public class MerchantInfo {
    public String merchantName;
    public String deviceInfo;
}
