/*
 * Pairs a response code with a message; a non-OK message carries its code, so logs show it.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/**
 * Result of an IabHelper operation: a billing response code (0 = OK) or an IabHelper code (-100x).
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Example: code -1005 with "User canceled." becomes "User canceled. (response: -1005)";
        // code 0 leaves the message unchanged.
        this.message = response == IabHelper.BILLING_RESPONSE_RESULT_OK ? message : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
