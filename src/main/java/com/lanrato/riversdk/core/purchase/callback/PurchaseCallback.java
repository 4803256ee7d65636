/*
 * Defines the four terminal outcomes a purchase step can report: success, failure, cancel and
 * error. The nested Relay base forwards the last three unchanged to a callback of another type. A
 * subclass of Relay therefore only has to convert the success value before passing it on.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * One terminal outcome of a purchase step.
 */
public interface PurchaseCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> extra);

    /**
     * Passes failure, cancel and error on to another callback; only the success is converted.
     */
    abstract class Relay<A, B> implements PurchaseCallback<A> {
        /**
         * Receives the converted success value and every outcome forwarded without change.
         */
        protected final PurchaseCallback<B> target;

        public Relay(PurchaseCallback<B> target) {
            this.target = target;
        }

        @Override
        public void onFailure(int code, String msg) {
            target.onFailure(code, msg);
        }

        @Override
        public void onCancel() {
            target.onCancel();
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> extra) {
            target.onError(code, msg, extra);
        }
    }
}
