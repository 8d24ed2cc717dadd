/*
 * Contract for starting and ending real-name verification. The OnChildProtectListener nested here
 * is separate from the same-named interface in BnChildProtectHelper, and it carries a result code
 * and a message.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

public interface BnVerifyNameImpl {
    void startVerifyName(Activity activity, OnVerifyNameListener onVerifyNameListener);
    void endVerifyName();
    interface OnVerifyNameListener {
        void onStart();
        /**
         *
         * @param result    0   是否需要进行实名认证
         *                  1   实名认证成功
         *                  2   返回游戏，进行防沉迷处理
         */
        void onResult(int result, String message);
    }

    interface OnChildProtectListener {
        void onResult(int result, String message);
    }
}
