/*
 * A DialogFragment that inflates a loading layout with a text view, starts it hidden and makes it
 * visible only when lazyShowDialog is called. Text set before the view exists is kept in
 * hintContent and applied in onCreateView. show and onDismiss report to an OnDialogActionListener;
 * show calls it without a null check, so it must be set first, or the exception is caught and only
 * printed.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnLoadingDialogFragment extends DialogFragment {

    private String hintContent;//提示内容

    private OnDialogActionListener onDialogActionListener;

    private TextView tvContent;

    protected View contentView;

    /**
     * Attaches an empty arguments bundle.
     */
    public static BnLoadingDialogFragment newInstance() {

        Bundle args = new Bundle();

        BnLoadingDialogFragment fragment = new BnLoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String msg) {
        SmallLog.show("BnLoadingDialogFragment", msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogStyle
        setStyle(DialogFragment.STYLE_NO_FRAME, UIManager.getStyle(getActivity(), BnR.style.yh_base_dialog));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_loading), container, false);
        // Kept hidden until lazyShowDialog runs.
        contentView.setVisibility(View.GONE);
        initView();
        // getDialog() is already available here because DialogFragment creates its dialog before
        // onCreateView.
        initDialog();
        return contentView;
    }


    public void lazyShowDialog() {
        // Before onCreateView contentView is null and the call does nothing.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tvContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_content));
        tvContent.setText(hintContent);
    }

    private void initDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes back-key presses and, with outside touches disabled, leaves
                // dismissDialog as the only way to close it.
                return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
    }

    public void setText(String hintContent) {
        this.hintContent = hintContent;
        // tvContent is null until onCreateView; until then the text waits in hintContent.
        if (tvContent != null) {
            tvContent.setText(hintContent);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The listener is told right after the transaction is committed, so BnLoadingDialog's
            // showState turns true at once; if super.show throws, the listener is skipped and
            // showState stays false.
            super.show(manager, tag);
            onDialogActionListener.onDialogShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With no activity or a finishing one, a plain dismiss runs in a try/catch; otherwise
     * dismissAllowingStateLoss avoids throwing when state was already saved.
     */
    public void dismissDialog() {
        if(getActivity()==null){
            try {
                this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                showLog("can not normal close");
            }
            return;
        }
        if (getActivity().isFinishing()) {
            try {
                this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                showLog("can not normal close");
            }
        } else {
            showLog("dismiss loading");
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reporting the dismissal clears BnLoadingDialog's showState, so the next show is allowed.
        super.onDismiss(dialog);
        if (onDialogActionListener != null) {
            onDialogActionListener.onDialogDismiss();
        }
    }

    public interface OnDialogActionListener {
        void onDialogShow();

        void onDialogDismiss();
    }

    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.onDialogActionListener = onDialogActionListener;
    }
}
