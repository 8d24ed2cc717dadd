/*
 * Holds one process-wide loading overlay backed by a single BnLoadingDialogFragment. showState
 * mirrors whether the fragment is showing and changes only through the fragment's onDialogShow and
 * onDialogDismiss callbacks, which this class receives as the listener. show and dismiss check it
 * so repeated calls are ignored. The content is revealed only after a 500 ms delay, so work that
 * finishes sooner never shows it.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.basecompose.utils.SmallLog;

public class BnLoadingDialog implements BnLoadingDialogFragment.OnDialogActionListener {

    public static BnLoadingDialog bnLoadingDialog = null;

    private BnLoadingDialogFragment bnLoadingDialogFragment;

    private boolean showState = false;

    private BnLoadingDialog() {
        bnLoadingDialogFragment = BnLoadingDialogFragment.newInstance();
        bnLoadingDialogFragment.setOnDialogActionListener(this);
    }

    /**
     * Created on first call and reused, so every show reuses the same fragment instance.
     */
    public static BnLoadingDialog getInstance() {
        if (bnLoadingDialog == null) {
            synchronized (BnLoadingDialog.class) {
                if (bnLoadingDialog == null) {
                    bnLoadingDialog = new BnLoadingDialog();
                }
            }
        }
        return bnLoadingDialog;
    }

    private void showLog(String msg) {
        SmallLog.show("BnLoadingDialog", msg);
    }

    /**
     * The context is cast to Activity to reach its fragment manager, so a non-Activity context
     * throws ClassCastException.
     */
    public void show(Context context, String text) {
        if (context == null) {
            return;
        }
        // Skipped while showState is true, so a second show before dismiss neither adds the
        // fragment again nor changes its text.
        if (bnLoadingDialogFragment != null && !showState) {
            showLog("loading will show");
            bnLoadingDialogFragment.setText(text);
            bnLoadingDialogFragment.show(((Activity) context).getFragmentManager(), "loading_dialog");
            // Example: a dismiss at 300 ms sets showState false, so at 500 ms the content stays
            // hidden.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reveal the content only if the dialog is still showing after the delay
                    if (showState) {
                        showLog("show loading");
                        bnLoadingDialogFragment.lazyShowDialog();
                    }
                }
            }, 500);
        }
    }

    public void dismiss() {
        showLog("loading will close " + (bnLoadingDialogFragment != null) + "   shownow:" + showState);
        // Does nothing unless the fragment reported itself shown.
        if (bnLoadingDialogFragment != null && showState) {
            showLog("close loading");
            bnLoadingDialogFragment.dismissDialog();
        }
    }


    public void setText(String text) {
        if (bnLoadingDialogFragment != null) {
            bnLoadingDialogFragment.setText(text);
        }
    }

    @Override
    public void onDialogShow() {
        showState = true;
    }

    @Override
    public void onDialogDismiss() {
        showState = false;
    }
}
