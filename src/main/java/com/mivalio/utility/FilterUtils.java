package com.mivalio.utility;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input filters for text fields.
 */
public final class FilterUtils {

    /**
     * Drops emoji and other symbol characters (surrogate pairs and Unicode "other symbol"
     * characters) from typed or pasted text; other text is kept as it is.
     */
    public static final InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean isEmoji = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
            if (isEmoji && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!isEmoji && kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    };

    /** Drops white space, which a password may not hold. */
    private static final InputFilter noSpaceFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c) && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!Character.isWhitespace(c) && kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    };

    private FilterUtils() {
    }

    /**
     * A password field takes no white space and at most maxLength characters.
     */
    public static void setPasswordFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{noSpaceFilter, new InputFilter.LengthFilter(maxLength)});
    }
}
