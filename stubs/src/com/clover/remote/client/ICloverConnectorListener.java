// Stand-in for the Clover connector SDK, which no reachable registry serves (README: stubs).
package com.clover.remote.client;

import com.clover.remote.client.messages.*;
import com.clover.remote.message.TipAddedMessage;

/** What the device reports back to the POS. */
public interface ICloverConnectorListener {
    void onDeviceActivityStart(CloverDeviceEvent arg);
    void onDeviceActivityEnd(CloverDeviceEvent arg);
    void onDeviceError(CloverDeviceErrorEvent arg);
    void onPreAuthResponse(PreAuthResponse arg);
    void onAuthResponse(AuthResponse arg);
    void onTipAdjustAuthResponse(TipAdjustAuthResponse arg);
    void onCapturePreAuthResponse(CapturePreAuthResponse arg);
    void onIncrementPreAuthResponse(IncrementPreauthResponse arg);
    void onVerifySignatureRequest(VerifySignatureRequest arg);
    void onConfirmPaymentRequest(ConfirmPaymentRequest arg);
    void onCloseoutResponse(CloseoutResponse arg);
    void onSaleResponse(SaleResponse arg);
    void onManualRefundResponse(ManualRefundResponse arg);
    void onRefundPaymentResponse(RefundPaymentResponse arg);
    void onTipAdded(TipAddedMessage arg);
    void onVoidPaymentResponse(VoidPaymentResponse arg);
    void onVoidPaymentRefundResponse(VoidPaymentRefundResponse arg);
    void onDeviceDisconnected();
    void onDeviceConnected();
    void onDeviceReady(MerchantInfo arg);
    void onVaultCardResponse(VaultCardResponse arg);
    void onPrintJobStatusResponse(PrintJobStatusResponse arg);
    void onRetrievePrintersResponse(RetrievePrintersResponse arg);
    void onPrintManualRefundReceipt(PrintManualRefundReceiptMessage arg);
    void onPrintManualRefundDeclineReceipt(PrintManualRefundDeclineReceiptMessage arg);
    void onPrintPaymentReceipt(PrintPaymentReceiptMessage arg);
    void onPrintPaymentDeclineReceipt(PrintPaymentDeclineReceiptMessage arg);
    void onPrintPaymentMerchantCopyReceipt(PrintPaymentMerchantCopyReceiptMessage arg);
    void onPrintRefundPaymentReceipt(PrintRefundPaymentReceiptMessage arg);
    void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse arg);
    void onReadCardDataResponse(ReadCardDataResponse arg);
    void onMessageFromActivity(MessageFromActivity arg);
    void onCustomActivityResponse(CustomActivityResponse arg);
    void onRetrieveDeviceStatusResponse(RetrieveDeviceStatusResponse arg);
    void onInvalidStateTransitionResponse(InvalidStateTransitionResponse arg);
    void onResetDeviceResponse(ResetDeviceResponse arg);
    void onRetrievePaymentResponse(RetrievePaymentResponse arg);
    void onCustomerProvidedData(CustomerProvidedDataEvent arg);
    void onDisplayReceiptOptionsResponse(DisplayReceiptOptionsResponse arg);
    void onRequestSignatureResponse(SignatureResponse arg);
    void onCheckBalanceResponse(CheckBalanceResponse arg);
    void onRequestTipResponse(TipResponse arg);
}
