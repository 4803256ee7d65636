/*
 * Replaces three error codes inherited from BaseErrorCodes with global values when this class is
 * initialized.
 */
package com.lanrato.riversdk.global.constant;

import com.lanrato.riversdk.core.constant.BaseErrorCodes;

public class GlobalErrorCodes extends BaseErrorCodes {

    // 覆盖基础错误码为海外版取值
    static {
        // The static block runs only when GlobalErrorCodes itself is initialized, so code that
        // reads these fields before that still sees the base values.
        paymentOrderParseErrorCode = -900101;
        paymentAmountErrorCode = -900111;
        loginGetTokenErrorCode = -900200;
    }
}
