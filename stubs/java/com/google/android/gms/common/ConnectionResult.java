// Stand-in for Google Play services sign-in (play-services-base/auth), which cannot connect without the Play services app; only the members the SDK calls.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int DEVELOPER_ERROR = 10;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
