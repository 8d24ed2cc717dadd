/*
 * Base for the SDK's dialogs: a frameless DialogFragment whose window is a BnDialog built with the
 * theme from getStyleId. onCreateView strips the title, dim and background from the window, then
 * builds the content from getLayoutId or setContentView and calls init for subclasses. Each
 * onStart marks the BnDialog active and reapplies window settings through initDialog, and onStop
 * marks it inactive before the platform stops the dialog.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 弹框基类
 */

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Kept across onCreateView calls so the same view and its init state can be reused.
     */
    protected View contentView;
    protected Bundle mSavedInstanceState;
    private OnDialogActionListener onDialogActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme set here is what getTheme later hands to onCreateDialog, so it must be set
        // before the dialog is created.
        setStyle(STYLE_NO_FRAME, getStyleId());
    }

    /**
     * Replaces the window's whole flag set with translucent navigation, inset decor and
     * fullscreen, and does so only from API 19 (KitKat) up.
     */
    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            Window window = getDialog().getWindow();
            window.getAttributes().flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        try {
            // The no-title request must come before the dialog gets its content; the catch also
            // covers getDialog returning null when the fragment is not shown as a dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is inflated and init() runs once per shown dialog; a later onCreateView
        // returns the same view unless an earlier, dismissed dialog still holds it.
        if (contentView == null || contentView.getParent() != null) {
            // Subclasses whose isGetLayoutId returns false build the view in setContentView, and
            // getLayoutId is then never read.
            if (isGetLayoutId()) {
                contentView = inflater.inflate(getLayoutId(), container, false);
            } else {
                contentView = setContentView();
            }
            init();
        }
        return contentView;
    }

    /** 是否通过布局id加载视图 */
    protected boolean isGetLayoutId() {
        return true;
    }

    protected View setContentView() {
        return null;
    }

    /** 获取布局id */
    protected abstract int getLayoutId();

    /** 执行初始化操作 */
    protected void init() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BnDialog(getActivity(), getTheme());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void initDialog(){
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        applyCompat();
    }

    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_base_dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * When the activity is gone or finishing, a plain dismiss is tried and a failure only logged;
     * otherwise dismissAllowingStateLoss avoids an exception if state was already saved.
     */
    public void onClose() {
        if (getActivity() == null || getActivity().isFinishing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, so the show call made inside it still sees the flag as onStop
        // left it.
        if (getDialog() instanceof BnDialog){
            ((BnDialog)getDialog()).setRealy(true);
        }
        initDialog();
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so BnDialog ignores the hide that DialogFragment issues on
        // stop and the dialog stays shown.
        if (getDialog() instanceof BnDialog){
            ((BnDialog)getDialog()).setRealy(false);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnDialogActionListener {
        void onDialogShow();

        void onDialogDismiss();
    }

    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.onDialogActionListener = onDialogActionListener;
    }



}
