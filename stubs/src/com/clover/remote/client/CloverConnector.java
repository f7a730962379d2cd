// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

import com.clover.remote.client.messages.BaseResponse;
import com.clover.remote.client.messages.CloverDeviceEvent;
import com.clover.remote.client.messages.PrintJobStatusResponse;
import com.clover.remote.client.messages.PrintRequest;
import com.clover.remote.client.messages.RefundPaymentRequest;
import com.clover.remote.client.messages.RefundPaymentResponse;
import com.clover.remote.client.messages.ResultCode;
import com.clover.remote.client.messages.SaleRequest;
import com.clover.remote.client.messages.SaleResponse;
import com.clover.remote.client.messages.VerifySignatureRequest;
import com.clover.sdk.v3.base.Tender;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.CardType;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.payments.Refund;

import java.security.SecureRandom;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the paired Clover device in-process: it asks for pairing while the POS holds no token it
 * issued, then connects, reports ready and answers sales, refunds and print jobs through the
 * listeners. Each sale and refund first shows its card screen (a device activity that starts and
 * ends). An amount of zero or less is declined. Receipts print on the default printer only.
 */
class CloverConnector implements ICloverConnector {
    private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    private final WebSocketCloverDeviceConfiguration configuration;
    private final List<ICloverConnectorListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    CloverConnector(WebSocketCloverDeviceConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void addCloverConnectorListener(ICloverConnectorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void initializeConnection() {
        connected = true;
        // Unlike the real connector, which opens a WebSocket to the device at configuration.uri,
        // nothing is contacted here: a local thread pairs, using a random six-digit code and a
        // UUID token that issuedTokens remembers only for this process, and then reports connected
        // and ready.
        new Thread(() -> {
            if (configuration.authToken == null || !issuedTokens.contains(configuration.authToken)) {
                configuration.onPairingCode(digits(6));
                String token = UUID.randomUUID().toString();
                issuedTokens.add(token);
                configuration.onPairingSuccess(token);
            }
            MerchantInfo merchantInfo = new MerchantInfo();
            merchantInfo.merchantName = configuration.posName;
            merchantInfo.deviceInfo = "in-process device for " + configuration.uri;
            for (ICloverConnectorListener listener : listeners) {
                if (connected) listener.onDeviceConnected();
            }
            for (ICloverConnectorListener listener : listeners) {
                if (connected) listener.onDeviceReady(merchantInfo);
            }
        }, "clover-device").start();
    }

    @Override
    public void dispose() {
        connected = false;
        listeners.clear();
    }

    @Override
    public void sale(SaleRequest request) {
        showCardScreen();
        SaleResponse response = new SaleResponse();
        if (request.amount <= 0) {
            decline(response);
        } else {
            Payment payment = payment(request.amount);
            payment.externalPaymentId = request.externalId;
            approve(response);
            response.isSale = true;
            response.payment = payment;
        }
        // Listeners get the response on the caller's own thread before sale returns, whereas the
        // real SDK delivers it later from its device connection; refundPayment and print behave
        // the same way.
        for (ICloverConnectorListener listener : listeners) listener.onSaleResponse(response);
    }

    @Override
    public void refundPayment(RefundPaymentRequest request) {
        showCardScreen();
        RefundPaymentResponse response = new RefundPaymentResponse();
        if (request.amount == null || request.amount <= 0) {
            decline(response);
        } else {
            Payment original = payment(request.amount);
            Refund refund = new Refund();
            refund.id = id();
            refund.amount = request.amount;
            refund.reason = "Refund";
            refund.payment = original;
            refund.cardTransaction = original.cardTransaction;
            approve(response);
            response.refund = refund;
            response.orderId = id();
            response.paymentId = original.id;
        }
        for (ICloverConnectorListener listener : listeners) listener.onRefundPaymentResponse(response);
    }

    @Override
    public void acceptSignature(VerifySignatureRequest request) {
        // this device never asks for a signature
    }

    @Override
    public void acceptPayment(Payment payment) {
        // this device never asks to confirm a payment
    }

    @Override
    public void print(PrintRequest request) {
        PrintJobStatusResponse response = new PrintJobStatusResponse();
        approve(response);
        response.printRequestId = request.printRequestId;
        response.status = request.text == null || request.printDeviceId != null ? "ERROR" : "DONE";
        for (ICloverConnectorListener listener : listeners) listener.onPrintJobStatusResponse(response);
    }

    private void showCardScreen() {
        CloverDeviceEvent event = new CloverDeviceEvent();
        event.message = "Insert, tap or swipe card";
        for (ICloverConnectorListener listener : listeners) listener.onDeviceActivityStart(event);
        for (ICloverConnectorListener listener : listeners) listener.onDeviceActivityEnd(event);
    }

    private static void approve(BaseResponse response) {
        response.isSuccess = true;
        response.result = ResultCode.SUCCESS;
        response.reason = "APPROVED";
        response.message = "Transaction approved";
    }

    private static void decline(BaseResponse response) {
        response.result = ResultCode.FAIL;
        response.reason = "DECLINED";
        response.message = "The amount must be greater than zero";
    }

    private static Payment payment(long amount) {
        CardTransaction card = new CardTransaction();
        card.cardType = CardType.VISA;
        card.authCode = digits(6);
        card.referenceId = digits(12);
        Tender tender = new Tender();
        tender.label = "Credit Card";
        Payment payment = new Payment();
        payment.id = id();
        payment.amount = amount;
        payment.cardTransaction = card;
        payment.tender = tender;
        return payment;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 13).toUpperCase();
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
}
