/*
 * Singleton relay that tells one outside listener to jump to the mini-game home or come back from
 * it. It sends action code 1 for going and 2 for returning. Setting a listener replaces the
 * previous one, and calls made while none is set are dropped silently.
 */
package com.jaltano.bnsmallsdk.utils;

/**
 * 用于能在充值时，自动判断是否要跳转到小游戏首页的类
 */
public class BnGameHelper {

    private static volatile BnGameHelper bnGameHelper;

    public static BnGameHelper getInstance() {
        if (bnGameHelper == null) {
            synchronized (BnGameHelper.class) {
                if (bnGameHelper == null) {
                    bnGameHelper = new BnGameHelper();
                }
            }
        }
        return bnGameHelper;
    }

    private OnSelectHomeListener onSelectHomeListener;


    public void setOnSelectHomeListener(OnSelectHomeListener onSelectHomeListener) {
        this.onSelectHomeListener = onSelectHomeListener;
    }

    /**
     * 用于需要发送消息，让外部跳转到小游戏App首页动作
     */
    public void goAppToHome() {
        if (onSelectHomeListener != null) {
            onSelectHomeListener.onSelect(1);
        }
    }

    /**
     * 用于需要从小游戏App首页回来动作
     */
    public void backAppFromHome() {
        if (onSelectHomeListener != null) {
            onSelectHomeListener.onSelect(2);
        }
    }


    /**
     * 发送跳转和返回的监听器
     */
    public interface OnSelectHomeListener {
        void onSelect(int action);
    }
}
