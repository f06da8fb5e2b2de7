/*
 * Stand-in for the platform's LocaleConverter: a locale's language (up to three letters) and
 * country (up to two letters) packed into one int, letters as base-27 digits, plus one so that 0
 * stands for null. Scripts and variants are not kept.
 */
package com.businessobjects.foundation.language;

import java.util.Locale;

public final class LocaleConverter {
    private LocaleConverter() {
    }

    public static int convertToID(Locale locale) {
        if (null == locale) {
            return 0;
        }
        return 1 + pack(locale.getLanguage(), 3) * 27 * 27 + pack(locale.getCountry(), 2);
    }

    public static Locale convertToLocale(int id) {
        if (0 == id) {
            return null;
        }
        final int packed = id - 1;
        return new Locale(unpack(packed / (27 * 27), 3), unpack(packed % (27 * 27), 2));
    }

    private static int pack(String letters, int width) {
        if (letters.length() > width) {
            throw new IllegalArgumentException("Cannot convert locale part: " + letters);
        }
        int packed = 0;
        for (int i = 0; i < width; i++) {
            final char c = i < letters.length() ? Character.toLowerCase(letters.charAt(i)) : 0;
            if (0 != c && (c < 'a' || c > 'z')) {
                throw new IllegalArgumentException("Cannot convert locale part: " + letters);
            }
            packed = packed * 27 + (0 == c ? 0 : c - 'a' + 1);
        }
        return packed;
    }

    private static String unpack(int packed, int width) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < width; i++, packed /= 27) {
            if (0 != packed % 27) {
                text.insert(0, (char) ('a' + packed % 27 - 1));
            }
        }
        return text.toString();
    }
}
