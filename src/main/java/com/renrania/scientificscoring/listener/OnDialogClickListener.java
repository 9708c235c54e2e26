/*
 * Receives the confirm and cancel taps from BaseImplFragment.confirmNormalDialog.
 */
package com.renrania.scientificscoring.listener;

public interface OnDialogClickListener {
    void onDialogClick();

    void onDialogCancel();
}
