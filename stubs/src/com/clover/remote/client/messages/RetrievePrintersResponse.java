// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client.messages;

import java.util.List;

public class RetrievePrintersResponse extends BaseResponse {
    public List<String> printers;
}
