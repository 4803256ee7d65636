/*
 * Lookup table from error code to a hint. It starts empty here, and get on an absent code returns
 * null.
 */
package com.lanrato.riversdk.core.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Developer-facing hint per error code.
 */
public class MessageTable {

    public static final Map<Integer, String> MESSAGES = new HashMap<>();
}
