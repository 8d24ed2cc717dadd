/*
 * Process-wide entry point for real-name verification that holds one BnVnController and forwards
 * start and end calls to it. Until init has run, startVerifyName and endVerifyName do nothing and
 * no listener is called.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.small.entity.InitEntity;

public class BnVerifyName implements BnVerifyNameImpl {
    private volatile static BnVerifyName bnVerifyName = null;
    private BnVnController bnVnController;

    /**
     * Double-checked locking on the volatile field, so concurrent callers get the same instance.
     */
    public static BnVerifyName getInstance() {
        if (bnVerifyName == null) {
            synchronized (BnVerifyName.class) {
                if (bnVerifyName == null) {
                    bnVerifyName = new BnVerifyName();
                }
            }
        }
        return bnVerifyName;
    }

    public void init(InitEntity.RealName data) {
        // A later init is ignored, so the config passed first stays in use for the life of the
        // process.
        if (bnVnController == null) {
            bnVnController = new BnVnController(data);
        }
    }

    @Override
    public void startVerifyName(Activity activity, OnVerifyNameListener onVerifyNameListener) {
        if (bnVnController != null) {
            bnVnController.start(activity, onVerifyNameListener);
        }

    }

    @Override
    public void endVerifyName() {
        if (bnVnController != null) {
            bnVnController.end();
        }
    }
}
