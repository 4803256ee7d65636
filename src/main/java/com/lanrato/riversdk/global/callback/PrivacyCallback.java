/*
 * Receives whether the user accepted or refused the privacy terms.
 */
package com.lanrato.riversdk.global.callback;

/**
 * Outcome of the privacy check (PrivacyManager.checkPrivacy).
 */
public interface PrivacyCallback {

    void onAcceptPrivacy();

    void onRefusePrivacy();
}
