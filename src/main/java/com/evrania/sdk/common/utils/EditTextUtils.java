/*
 * Two helpers for an EditText: one focuses it and places the cursor after the last character, the
 * other switches editing and focus on or off together. Both ignore a null view.
 */
package com.evrania.sdk.common.utils;

import android.text.Editable;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * edittext 光标至最后
     *
     * @param et
     */
    public static void setETend(final EditText et) {
        if (et == null) {
            return;
        }

        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        Editable text = et.getText();
        int length = text.length();
        // Selecting at the text length puts the caret after the last character; empty text gives
        // position 0.
        et.setSelection(length);
    }

    /**
     * 设置编辑条件  否则无法编辑，并且无法获取焦点
     *
     * @param et
     */
    public static void setETCompileCondition(final EditText et, boolean isCompile) {
        if (et == null) {
            return;
        }

        if (isCompile) {
            et.setFocusable(true);
            et.setEnabled(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
        } else {
            // Focus is cleared along with enabled, since the view cannot be edited or focused
            // while disabled.
            et.setFocusable(false);
            et.setEnabled(false);
            et.setFocusableInTouchMode(false);
        }

    }
}
