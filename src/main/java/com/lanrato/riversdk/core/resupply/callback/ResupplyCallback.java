/*
 * Contract for reporting one resupply request: success, failure, cancel or contact-service.
 * Success receives an untyped Object rather than T.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * Outcome of one resupply request; success gets the server's answer (T).
 */
public interface ResupplyCallback<T> {
    void onResupplySuccess(Object obj);

    void onResupplyFailure(String errorMsg);

    void onResupplyCancel();

    /**
     * The user chose customer service.
     */
    void onContactService();
}
