package com.fenvolia.common.billing;

/**
 * Stand-in for IabResult of the Google Play In-app Billing (v3) helper: a Play response code
 * (0 = OK) with its message.
 */
public class IabResult {

    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
