/*
 * Error codes shared across platforms. The three fixed codes are constants, and the rest are
 * mutable statics.
 */
package com.lanrato.riversdk.core.constant;

/**
 * Base error codes; a platform subclass overrides the non-final ones in its static block.
 */
public class BaseErrorCodes {

    /**
     * These are plain public statics, so whatever value they hold when read is the one used.
     */
    public static int paymentOrderParseErrorCode = -100101;
    public static int paymentAmountErrorCode = -100111;
    public static int loginGetTokenErrorCode = -100200;

    public static final int PACKAGE_NAME_ERROR = -100001;
    public static final int SIGNATURE_ERROR = -100002;
    public static final int GOOGLE_SERVICE_ERROR = -100003;
}
