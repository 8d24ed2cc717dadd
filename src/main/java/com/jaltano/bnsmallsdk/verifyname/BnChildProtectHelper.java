/*
 * Shows a one-button dialog telling the player they are under 18 and cannot play, and reports back
 * once the dialog is dismissed.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.widget.BnHintDialog;

public class BnChildProtectHelper {

    public void startChildProtect(Activity activity, final OnChildProtectListener onChildProtectListener) {
        final BnHintDialog bnHintDialog = new BnHintDialog(activity);
        bnHintDialog.setData("抱歉，您未满18周岁，无法进行游戏！", "确认");
        // Both click handlers dismiss the dialog and then call result() if a listener was given,
        // so the caller cannot tell which button was pressed.
        bnHintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                bnHintDialog.dissmiss();
                if (onChildProtectListener != null) {
                    onChildProtectListener.result();
                }
            }

            @Override
            public void clickRight() {
                bnHintDialog.dissmiss();
                if (onChildProtectListener != null) {
                    onChildProtectListener.result();
                }
            }
        });
        bnHintDialog.show();
    }

    public interface OnChildProtectListener {
        void result();
    }
}
