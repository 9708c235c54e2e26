/*
 * Dialog with recollect and return actions that forward to an OnTimeoutDialogClickListener. It
 * does not dismiss itself, so the listener decides what each tap does.
 */
package com.renrania.scientificscoring.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.renrania.scientificscoring.R;

/**
 * 人脸采集超时弹框：重新采集或返回
 */
public class TimeoutDialog extends AppCompatDialog {
    private OnTimeoutDialogClickListener dialogListener;

    public TimeoutDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_timeout);
        // The listener is read at tap time, so setDialogListener must run before the dialog is
        // shown.
        findViewById(R.id.tv_timeout_recollect).setOnClickListener(v -> dialogListener.onRecollect());
        findViewById(R.id.tv_timeout_return).setOnClickListener(v -> dialogListener.onReturn());
    }

    public void setDialogListener(OnTimeoutDialogClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }
}
