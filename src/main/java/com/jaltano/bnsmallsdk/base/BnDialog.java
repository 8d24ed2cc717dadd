/*
 * Dialog that ignores show and hide calls while its isRealy flag is false, and reports back
 * presses to an optional listener.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BnDialog extends Dialog {

    OnBackCancelinterface onCloseListener;

    /**
     * Starts true so the first show works; BaseDialogFragment toggles it in onStart and onStop.
     */
    private boolean isRealy = true;

    public BnDialog(Context context) {
        super(context);
    }


    public BnDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BnDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setRealy(boolean realy){
        this.isRealy = realy;
    }

    @Override
    public void hide() {
        if (isRealy){
            super.hide();
        }
    }

    @Override
    public void show() {
        if (isRealy){
            super.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener runs after the default back handling, which cancels the dialog when it is
        // cancelable.
        super.onBackPressed();
        if (onCloseListener != null) {
            onCloseListener.onBack();
        }
    }

    public void setOnCloseListener(OnBackCancelinterface onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public interface OnBackCancelinterface {
        void onBack();
    }


}
