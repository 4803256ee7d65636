/*
 * A fixed table of supported locales with lookups by numeric id or by language and country.
 */
package com.lanrato.riversdk.global.model;

/**
 * The languages the SDK supports, each with its id (the game's iso / LANGUAGE value) and its tag.
 */
public enum SDKLanguage {
    EN_US(1, "en", "US"),
    ZH_TW(2, "zh", "TW"),
    ZH_CN(3, "zh", "CN"),
    KO_KR(4, "ko", "KR"),
    JA_JP(5, "ja", "JP"),
    TH_TH(6, "th", "TH"),
    VI_VN(7, "vi", "VN"),
    DE_DE(8, "de", "DE"),
    FR_FR(9, "fr", "FR"),
    ES_ES(10, "es", "ES"),
    PT_BR(11, "pt", "BR"),
    RU_RU(12, "ru", "RU");

    /**
     * The numbers 1 to 12 are kept in declaration order, but fromId matches the field itself and
     * not the ordinal.
     */
    private final int id;
    private final String language;
    private final String country;

    SDKLanguage(int id, String language, String country) {
        this.id = id;
        this.language = language;
        this.country = country;
    }

    public int getId() {
        return id;
    }

    /** The tag, e.g. "en-US". */
    public String getLanguage() {
        // Builds the tag from its two parts each time it is called, for example KO_KR gives
        // "ko-KR".
        return language + "-" + country;
    }

    public String getLanguageCode() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /** null for an unknown id. */
    public static SDKLanguage fromId(int id) {
        // A linear scan over values(), which is fine for twelve constants.
        for (SDKLanguage l : values()) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * The exact language and country, else the first one of that language (e.g. "en"/"GB" gives
     * EN_US), else null.
     */
    public static SDKLanguage fromLanguage(String language, String country) {
        // A fallback kept while the scan looks for an exact match.
        SDKLanguage sameLanguage = null;
        for (SDKLanguage l : values()) {
            // A null language never matches, because equalsIgnoreCase(null) is false, so the
            // result is then null.
            if (l.language.equalsIgnoreCase(language)) {
                if (l.country.equalsIgnoreCase(country)) {
                    return l;
                }
                // Only the first constant of a language is kept, in declaration order. For
                // example, "zh"/"HK" gives ZH_TW, because it is declared before ZH_CN, and a null
                // country also falls back this way.
                if (sameLanguage == null) {
                    sameLanguage = l;
                }
            }
        }
        return sameLanguage;
    }
}
