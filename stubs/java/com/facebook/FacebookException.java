// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
