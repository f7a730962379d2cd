// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

import com.clover.remote.client.messages.PrintRequest;
import com.clover.remote.client.messages.RefundPaymentRequest;
import com.clover.remote.client.messages.SaleRequest;
import com.clover.remote.client.messages.VerifySignatureRequest;
import com.clover.sdk.v3.payments.Payment;

/**
 * Unlike the public connector, lacks calls such as rejectSignature, auth and closeout.
 */
public interface ICloverConnector {
    void addCloverConnectorListener(ICloverConnectorListener listener);

    void initializeConnection();

    void dispose();

    void sale(SaleRequest request);

    void refundPayment(RefundPaymentRequest request);

    void acceptSignature(VerifySignatureRequest request);

    void acceptPayment(Payment payment);

    void print(PrintRequest request);
}
