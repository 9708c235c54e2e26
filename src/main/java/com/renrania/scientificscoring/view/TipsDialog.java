/*
 * createTipsDialog sets the given layout as content and returns the dialog unshown; the plain
 * constructor leaves the content for the caller to set.
 */
package com.renrania.scientificscoring.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * 以给定布局为内容的弹框
 */
public class TipsDialog extends AppCompatDialog {

    public TipsDialog(Context context) {
        super(context);
    }

    public static TipsDialog createTipsDialog(Context context, int layoutId) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setContentView(layoutId);
        return dialog;
    }
}
