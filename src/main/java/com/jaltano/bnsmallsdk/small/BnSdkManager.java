/*
 * Static entry points for the host app. AppCreate records the application context and starts the
 * helpers that depend on it. update shows an update dialog and always reports an outcome through
 * the listener, either on dismissal or at once when the dialog cannot be shown.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.widget.OnDismissListener;
import com.jaltano.bnsmallsdk.widget.UpdateDialogFragment;

public class BnSdkManager {

    /**
     * APP启动时，记录必须数据
     */
    public static void AppCreate(Context context) {
        SmallLog.show("BnSdkManager", "app create");
        // The application context is stored first, because BnSmallManager.getContext falls back to
        // it and the calls below may read it.
        BnSmallManager.getInstance().setApplicationContext(context);
        ManifestUtils.init(context);
        BnSmallManager.getInstance().initADID(context);
        BnStatisticsAdSDK.getInstance().create(context);
    }


    /**
     * sdk更新提示，需要在主线程中调用，不要在线程中调用
     *
     * @param type 更新类型
     * @param mark 更新提示语
     * @param url  更新连接
     */
    public static void update(String type, String mark, String url, OnUpdateListener onUpdateListener) {
        SmallLog.show("BnSdkManager", "sdk update");
        if (onUpdateListener == null) {
            return;
        }
        try {
            UpdateDialogFragment updateDialogFragment = UpdateDialogFragment.newInstance();
            if (!updateDialogFragment.isAdded()) {
                updateDialogFragment.setData(type, mark, url);
                updateDialogFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void dismiss(String type) {
                        // On dismissal the listener receives the type the dialog passes back,
                        // which may differ from the type given to update.
                        onUpdateListener.result(type);
                    }
                });
                if (BnSmallManager.getInstance().getContext() != null) {
                    // BnSmallManager.getContext must be an Activity here. An application context
                    // makes the cast throw; the exception is caught, and the listener is called at
                    // once with the original type.
                    updateDialogFragment.show(((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager(), "update");
                    return;
                } else {
                    SmallLog.show("BnSmallController", "show update dialog error, context is null");
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSdkManager", "sdk update , open update dialog error " + e.getMessage());
            e.printStackTrace();
        }
        // Reached when the fragment is already added, the context is null, or showing threw; the
        // listener still gets exactly one result, with the original type.
        onUpdateListener.result(type);
    }

}
