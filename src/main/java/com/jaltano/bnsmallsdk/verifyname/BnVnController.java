/*
 * Drives one real-name verification session from config to final result, with an AtomicBoolean
 * preventing overlapping sessions. start branches on the config. A switched-off or missing config
 * ends at once with 0. A user already verified goes straight to the age check. Otherwise the form
 * dialog opens, and a successful submission feeds the same age check. Finishing paths report to
 * the stored listener and then call end(), which clears the busy flag and closes the dialog. A
 * failed submission only shows a toast, keeping the form open and the session busy so the player
 * can retry.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BnVnController{
    private InitEntity.RealName data;
    private BnVerifyNameDialogFragment bnVerifyNameDialogFragment;
    private BnVerifyNameImpl.OnVerifyNameListener onVerifyNameListener;
    /**
     * True between a start that claims it and the next end. Any start while it is true is
     * rejected.
     */
    private AtomicBoolean isStart;

    public BnVnController(InitEntity.RealName data) {
        this.data = data;
        isStart = new AtomicBoolean(false);
    }

    private void showLog(String msg) {
        SmallLog.show("BnVnController", msg);
    }

    public void start(final Activity activity, BnVerifyNameImpl.OnVerifyNameListener onVerifyNameListener) {
        // compareAndSet checks and claims the flag in one step, so two concurrent starts cannot
        // both pass. A rejected call reports 0 to its own listener and leaves the running
        // session's stored listener untouched.
        if (!isStart.compareAndSet(false, true)) {
            //正在实名认证
            showLog("verify name now");
            onVerifyNameListener.onResult(0, "当前正在实名认证，请勿重复执行实名认证操作。");
            return;
        } else {
            // Stored for the later callbacks from the dialog and the age check. Each accepted
            // start replaces it.
            this.onVerifyNameListener = onVerifyNameListener;
            // When data is null there is nothing to verify against: result 0, then the flag is
            // reset.
            if (data != null) {
                // A state of 0 ends the session with result 0 without showing any dialog.
                if (data.getState() == 0) {
                    showLog("verify name over, switch is close");
                    onVerifyNameListener.onResult(0, "不需要进行实名认证。");
                    end();
                } else {
                    // With is_realname equal to 1 the form is skipped. The age check then yields 0
                    // for an adult (already verified) or 2 for a minor, and the session ends
                    // either way.
                    if (data.getIs_realname() == 1) {
                        //已实名
                        //可能是限制防沉迷
                        showLog("the user have done verify name, but child protect");
                        startChildProtect(activity, data.getAdult(), new BnVerifyNameImpl.OnChildProtectListener() {
                            @Override
                            public void onResult(int result, String message) {
                                showLog("the child protect result is " + result);
                                //进行防沉迷逻辑
                                if (result == 1) {
                                    onVerifyNameListener.onResult(0, "该账号已实名，请勿重复实名认证。");
                                } else {
                                    onVerifyNameListener.onResult(2, "当前用户未成年。");
                                }
                                end();
                            }
                        });
                    } else {
                        //去实名认证
                        openVerifyNameView(activity);
                    }
                }
            } else {
                showLog("verify name over, data is null");
                onVerifyNameListener.onResult(0, "获取实名认证数据失败。");
                end();
            }
        }
    }

    private void openVerifyNameView(final Activity activity) {
        showLog("will start show verify name dialog");
        // newInstance returns a fragment that is not yet attached, so the isAdded check passes and
        // the dialog is shown.
        bnVerifyNameDialogFragment = BnVerifyNameDialogFragment.newInstance();
        if (!bnVerifyNameDialogFragment.isAdded()) {
            bnVerifyNameDialogFragment.setBnVerifyNameListener(new BnVerifyNameListener() {
                @Override
                public void result(int result, String message, BnVerifyNameEnitity bnVerifyNameEnitity) {
                    showLog("the verify name result is "+ result + " " + message);
                    // Result 1 with data closes the form and runs the age check on the returned
                    // adult value. Result 2 comes from the cancel button, reports 2 and ends the
                    // session. Result 1 without data, or any other code, only shows a toast,
                    // leaving the form open and isStart still true.
                    if (result == 1) {
                        //防沉迷
                        if (bnVerifyNameEnitity != null) {
                            closeVnDialog();
                            afterVerifyName(activity, bnVerifyNameEnitity.getAdult());
                        } else {
                            ToastUtils.show("更新实名认证信息失败，请稍后重试。");
                        }
                    } else if (result == 2) {
                        onVerifyNameListener.onResult(2, "实名认证取消");
                        end();
                    } else {
                        ToastUtils.show("实名认证失败，请稍后重试。");
                    }
                }
            });
            bnVerifyNameDialogFragment.show(activity.getFragmentManager(), "verify_name");
        }
    }

    /**
     * Maps the age check after a successful submission to the final result. An adult gives 1 plus
     * a success toast, and a minor gives 2. Both paths end the session.
     */
    private void afterVerifyName(Activity activity, int adult) {
        startChildProtect(activity, adult, new BnVerifyNameImpl.OnChildProtectListener() {
            @Override
            public void onResult(int result, String message) {
                showLog("the child protect result is "+result+" after verify name");
                //进行防沉迷逻辑
                if (result == 1) {
                    onVerifyNameListener.onResult(1, "实名认证成功");
                    ToastUtils.show("实名认证成功。");
                } else {
                    onVerifyNameListener.onResult(2, "当前用户未成年。");
                }
                end();
            }
        });
    }

    /**
     *
     * @param activity
     * @param result    0为防沉迷，1为正常成年逻辑
     */
    private void startChildProtect(Activity activity, int result, final BnVerifyNameImpl.OnChildProtectListener onChildProtectListener) {
        // An adult value of 0 shows the under-age dialog, and the listener gets 2 only after the
        // player taps a button. Any other value counts as adult, for example adult = 1, and
        // reports 1 synchronously, before this method returns.
        if (result == 0) {
            //防沉迷
            BnChildProtectHelper bnChildProtectHelper = new BnChildProtectHelper();
            bnChildProtectHelper.startChildProtect(activity, new BnChildProtectHelper.OnChildProtectListener() {
                @Override
                public void result() {
                    showLog("click sure from child protect");
                    onChildProtectListener.onResult(2, "用户未成年");
                }
            });
        } else {
            showLog("the user is adult");
            onChildProtectListener.onResult(1, "用户已成年");
        }
    }

    public void end() {
        showLog("verify name end");
        // compareAndSet(true, false) leaves the flag false on repeated calls. An outside
        // endVerifyName ends a session without sending any result to the listener.
        isStart.compareAndSet(true, false);
        closeVnDialog();
    }

    private void closeVnDialog() {
        // The field still holds the last dialog after end, so every later close call reaches that
        // same fragment through onClose from BaseDialogFragment.
        if (bnVerifyNameDialogFragment != null) {
            bnVerifyNameDialogFragment.onClose();
        }
    }
}
