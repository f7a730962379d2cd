// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

import com.clover.sdk.v3.payments.Batch;

public class CloseoutResponse extends BaseResponse {
    public Batch batch;
}
