/*
 * Two-outcome callback for a confirm/cancel choice.
 */
package com.lanrato.riversdk.core.callback;

public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
}
