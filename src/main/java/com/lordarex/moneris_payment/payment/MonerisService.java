/*
 * Sends a sale, refund or cancel request to a terminal over TCP and returns the terminal's reply
 * as text. processTransaction opens a fresh socket for each attempt, up to MAX_RETRIES times, and
 * calls handleTransaction. handleTransaction builds the JSON body with createTransactionRequest,
 * writes it behind a two-byte length prefix, and reads a reply framed the same way through
 * readResponse and readFully. Host, port, read timeout and request data all come from the request
 * object given to the constructor, and the same request is sent unchanged on every attempt. A
 * failed attempt is logged, and its exception message is kept as the result.
 */
package com.lordarex.moneris_payment.payment;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lordarex.moneris_payment.request.Request;
import com.lordarex.moneris_payment.request.RequestList;
import com.lordarex.moneris_payment.request.TransactionRequest;
import com.lordarex.moneris_payment.server.MonerisPaymentRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonerisService {
    /**
     * Host and port are copied out of the request once, at construction, and used for every socket
     * opened afterwards.
     */
    private final String host;
    private final int port;
    private final MonerisPaymentRequest request;
    private static final String TAG = "MonerisService";

    /**
     * Counts attempts, not extra retries: 3 means at most three connections in total.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * One Gson instance serves both building request JSON and parsing reply JSON.
     */
    private final Gson gson;

    /**
     * Only keeps the request; the terminal is first contacted by processTransaction.
     */
    public MonerisService(MonerisPaymentRequest request) {
        this.request = request;
        this.host = request.getTerminalIP();
        this.port = request.getTerminalPort();
        this.gson = new Gson();
    }

    private void logMessage(String msg) {
        Log.d(TAG, "logMessage: " + msg);
    }

    private void initializeTCPConnection() {
        // Runs the same connect, send and receive loop as processTransaction, but discards the
        // reply and keeps only whether an attempt succeeded.
        int retryCount = 0;
        boolean isSuccess = false;

        while (retryCount < MAX_RETRIES && !isSuccess) {
            try (Socket socket = new Socket(host, port)) {
                socket.setSoTimeout(request.getPaymentWaitSeconds() * 1000);

                try (OutputStream os = socket.getOutputStream();
                     InputStream is = socket.getInputStream()) {
                    handleTransaction(os, is, request);

                    isSuccess = true;
                }
            } catch (Exception e) {
                logMessage("initializeTCPConnection (Retry " + retryCount + "): " + e.getMessage());
                retryCount++;

                if (retryCount >= MAX_RETRIES) {
                    logMessage("Max retries reached. Unable to complete the transaction.");
                }
            }
        }
    }

    /**
     * Errors are logged here and thrown on with their message, so the caller counts the exchange as
     * failed and retries it.
     */
    private String handleTransaction(OutputStream os, InputStream is, MonerisPaymentRequest request) {
        String responseString;

        try {
            // An unknown transaction type throws here. It is wrapped below like any I/O error, so
            // processTransaction tries it all three times and returns its message.
            byte[] byteArray = createTransactionRequest(request);
            // The length is sent as two big-endian bytes; a 300-byte body goes out as 0x01 0x2C
            // followed by the body.
            byte[] lengthInBytes = ByteBuffer.allocate(2).putShort((short) byteArray.length).array();

            os.write(lengthInBytes);
            os.write(byteArray);
            os.flush();

            // Blocks until a full reply arrives or the socket read timeout expires.
            responseString = readResponse(is);

            // Request and reply are logged only after the reply has been read, so a timeout leaves
            // just the error line in the log.
            logMessage("Transaction request sent: " + new String(byteArray));
            logMessage("Transaction response: " + responseString);

        } catch (Exception e) {
            logMessage("handleTransaction: " + e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }

        return responseString;
    }

    /**
     * Reads the top-level status field of a JSON reply as a string. A reply without that field
     * gives "Unknown Status", and unparsable input gives "Error parsing status" instead of an
     * exception.
     */
    private String extractStatusFromJson(String jsonResponse) {
        try {
            JsonObject jsonObject = gson.fromJson(jsonResponse, JsonObject.class);
            if (jsonObject.has("status")) {
                return jsonObject.get("status").getAsString();
            } else {
                return "Unknown Status";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Error parsing status";
        }
    }

    public String processTransaction() {
        int retryCount = 0;
        boolean isSuccess = false;
        String response = null;

        // Each attempt opens and closes its own socket, so a retry starts a new connection rather
        // than resending on the old one.
        while (retryCount < MAX_RETRIES && !isSuccess) {
            try (Socket socket = new Socket(host, port)) {
                // The timeout is in milliseconds, so a wait of 60 seconds becomes 60000. A read
                // that waits longer throws, which counts as a failed attempt.
                socket.setSoTimeout(request.getPaymentWaitSeconds() * 1000);

                try (OutputStream os = socket.getOutputStream();
                     InputStream is = socket.getInputStream()) {
                    response = handleTransaction(os, is, request);

                    isSuccess = true;
                }
            } catch (Exception e) {
                // Keeps the latest failure message so that, after the last attempt, the caller
                // receives the error text in place of a reply.
                response = e.getMessage();
                logMessage("processTransaction (Retry " + retryCount + "): " + e.getMessage());
                retryCount++;

                if (retryCount >= MAX_RETRIES) {
                    logMessage("Max retries reached. Unable to complete the transaction.");
                }
            }
        }

        // Null remains only when no attempt succeeded and the last exception carried no message.
        return (response != null) ? response : "Error processing transaction.";
    }

    /**
     * Builds the JSON body in memory, with a timestamp in device local time. The amount is rounded
     * to whole cents: a base amount of 19.99 gives 1998.9999999999998 after multiplying by 100.0,
     * which Math.round turns into 1999.
     */
    private byte[] createTransactionRequest(MonerisPaymentRequest request) {
        // Get the current date and time
        String currentTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // Convert amount to cents as a string
        String amountInCentsString = String.valueOf(Math.round(request.getBaseAmount() * 100.0));

        // Determine the action based on the transaction type
        String action;
        // Matches are exact and case-sensitive: Sale, Refund and Cancel map to purchase,
        // independentRefund and cancel. Any other value throws. A cancel request is then built
        // with a null amount.
        if (request.getTransactionType().equals("Sale")) {
            action = "purchase";
        } else if (request.getTransactionType().equals("Refund")) {
            action = "independentRefund";
        } else if (request.getTransactionType().equals("Cancel")) {
            action = "cancel";
        } else {
            throw new IllegalArgumentException("Invalid transaction type");
        }

        // Create the request, conditionally including amount in cents
        Request transactionDetails =
                new Request(
                        request.getIdempotencyKey(),
                        action,
                        action.equals("cancel") ? null : amountInCentsString);

        // Wrap the request in a list
        RequestList requestList =
                new RequestList(new Request[] {transactionDetails});

        // Create the transaction request
        TransactionRequest transactionRequest =
                new TransactionRequest("3.0", "unique-data-id-12345", currentTimestamp, requestList);

        // Log the transaction request
        logMessage("createTransactionRequest: " + transactionRequest);

        // Convert the transaction request to JSON and return as bytes
        return gson.toJson(transactionRequest).getBytes();
    }

    /**
     * Reads the reply in the same framing as the request: two big-endian length bytes, then that
     * many bytes decoded with the platform default charset.
     */
    private String readResponse(InputStream is) throws Exception {
        byte[] messageLengthBytes = new byte[2];
        readFully(is, messageLengthBytes, 0, messageLengthBytes.length);

        short messageLength = ByteBuffer.wrap(messageLengthBytes).getShort();
        byte[] messageBytes = new byte[messageLength];
        readFully(is, messageBytes, 0, messageBytes.length);

        return new String(messageBytes);
    }

    /**
     * A single read may return fewer bytes than asked, so this loops, advancing offset and
     * shrinking length until the range is filled. End of stream before that throws.
     */
    private void readFully(InputStream is, byte[] buffer, int offset, int length) throws Exception {
        while (length > 0) {
            int bytesRead = is.read(buffer, offset, length);
            if (bytesRead == -1) {
                throw new Exception("End of stream reached before reading all bytes.");
            }
            offset += bytesRead;
            length -= bytesRead;
        }
    }

    /**
     * Sends the request again on streams the caller already holds, with no retry loop or new
     * connection around it.
     */
    private void retryTransaction(OutputStream os, InputStream is, MonerisPaymentRequest request) {
        handleTransaction(os, is, request);
    }
}
