/*
 * Turns Chinese characters into pinyin with ICU's Han-Latin transliteration, so that a search
 * typed in Latin letters can match Chinese names. One lazily created instance holds the
 * transliterator. getSelling walks the string one char at a time and transliterates only the Han
 * characters.
 */
package com.xiaomi.mihomemanager.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells Chinese characters in pinyin, for matching a search against names.
 */
public class CharacterParser {
    private static CharacterParser sInstance;
    private Transliterator mTransliterator;

    private CharacterParser() {
        // ICU's transliterator is part of Android from API 24; older systems match on the names
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // "Latin-ASCII" strips the tone marks that Han-Latin produces, which leaves plain
            // ASCII letters.
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one transliterator, which is costly
     * to create.
     */
    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * Each Chinese character becomes its toneless pinyin, joined without spaces; other characters
     * stay as they are. For example "小米 Mi" gives "xiaomi Mi".
     */
    public String getSelling(String chs) {
        if (mTransliterator == null) {
            return chs;
        }
        StringBuilder buffer = new StringBuilder();
        // Each character is transliterated on its own, so the syllables come out with no
        // separator. A surrogate pair is checked one half at a time, and neither half counts as
        // Han, so it passes through unchanged.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                buffer.append(mTransliterator.transliterate(String.valueOf(c)));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
