/*
 * Integer identifiers for UI languages, numbered consecutively from 0 to 15 with no gaps or
 * repeats, so a value can index a sixteen-entry table kept in this order.
 */
package com.pridelix.schoolbus.common;

public class LanguageType {
    public static final int SIMPLIFIED_CHINESE = 0;

    public static final int ENGLISH = 1;

    public static final int KOREAN = 2;

    public static final int ITALIAN = 3;

    public static final int GERMAN = 4;

    public static final int THAI = 5;

    public static final int TURKISH = 6;

    public static final int PORTUGAL = 7;

    public static final int SPAINISH = 8;

    public static final int ROMANIAN = 9;

    public static final int GREEK = 10;

    public static final int FRENCH = 11;

    public static final int RUSSIAN = 12;

    public static final int DUTCH = 13;

    public static final int HEBREW = 14;

    public static final int CHINESE_TRADITIONAL = 15;
}
