/*
 * Hosts the real-name form in a dialog the player cannot leave by closing it. The close icon is
 * hidden, the back key is swallowed, and the embedded VerifiNameFragment's cancel button is
 * relabelled to exit the game. The listener set here is passed unchanged to the child fragment, so
 * results from the form reach the caller with no handling in this class.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnVerifyNameDialogFragment extends BaseDialogFragment {
    private BnVerifyNameListener bnVerifyNameListener;
    private ImageView ivClose;
    private TextView tvTitle;
    private VerifiNameFragment verifiNameFragment;

    public static BnVerifyNameDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnVerifyNameDialogFragment fragment = new BnVerifyNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_fragment_verifiname);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the key-down of the back key is consumed, so back cannot cancel the dialog.
                // Every other key returns false and gets default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    private void initView() {
        ivClose = (ImageView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_close));
        tvTitle = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_title));
        tvTitle.setText("实名认证");
        ivClose.setVisibility(View.GONE);
        verifiNameFragment = VerifiNameFragment.newInstance();
        verifiNameFragment.setCancelText("退出游戏");
        // The listener is copied into the child when initView runs, so a listener set after that
        // point does not reach the form. BnVnController sets it before show.
        verifiNameFragment.setBnVerifyNameListener(bnVerifyNameListener);
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        // The form goes into the content container of the child manager under the tag
        // "verify_name", and the transaction is added to the child back stack.
        mTransaction.replace(UIManager.getID(getActivity(), BnR.id.yh_fl_content), verifiNameFragment, "verify_name")
                .addToBackStack(null).commit();
    }

    public void setBnVerifyNameListener(BnVerifyNameListener bnVerifyNameListener) {
        this.bnVerifyNameListener = bnVerifyNameListener;
    }
}
