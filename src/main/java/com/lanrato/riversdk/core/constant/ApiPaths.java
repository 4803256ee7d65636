package com.lanrato.riversdk.core.constant;

/**
 * Base of the platforms' API host and path holders (GlobalApiConstants).
 */
public class ApiPaths {
}
