/*
 * Masks password text by returning a wrapper in which every character reads as a bullet, while the
 * length still follows the real text so cursor positions line up with what was typed.
 */
package com.symetia.ceibaii.login.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 账户密码隐藏所用适配器
 */

public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    /**
     * Keeps a reference to the source, not a copy, so its length tracks the field's current text.
     */
    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
            mSource = source; // Store char sequence
        }

        public char charAt(int index) {
            return '\u2022';  // This is the important part
        }

        public int length() {
            return mSource.length(); // Return default
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end); // Return default
        }
    }
}
