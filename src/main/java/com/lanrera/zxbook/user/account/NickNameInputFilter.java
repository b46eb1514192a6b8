/*
 * Filters each edit of the nickname field, keeping only letters, digits, underscore and hyphen.
 */
package com.lanrera.zxbook.user.account;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only what a nickname may hold: letters (Chinese included), digits, '_' and '-'. Other
 * characters typed or pasted are dropped.
 */
public class NickNameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        // Only the inserted range from start to end is checked, and text already in dest is left
        // alone. Example: pasting "a b!c" returns "abc".
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                kept.append(c);
            } else {
                changed = true;
            }
        }
        // null keeps the input as typed.
        return changed ? kept : null;
    }
}
