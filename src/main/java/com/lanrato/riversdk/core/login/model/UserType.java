/*
 * Lists the account types the SDK knows and maps a constant's exact name back to its value.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * Account / login type. The constant names are the string form (toString, resource arrays).
 */
public enum UserType {
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    MIGRATE_CODE;

    /** The type with this name, or null for an unknown or null name. */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            // The match is case-sensitive: "google_type" or a null name matches nothing and yields
            // null.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
