/*
 * A form for entering a name and an ID number, with a clear icon for each field. It submits to
 * BnVerifyNameModel and forwards the model's result, or a cancel code, to a BnVerifyNameListener.
 * The title and cancel label can be stored before the view exists with the set methods, applied in
 * initView. They can also be changed afterwards with the update methods, which write to the views
 * at once. Validation only rejects input that is empty after trimming, and the same trimmed text
 * is what gets sent. A shared loading dialog covers the request and is dismissed before the result
 * is forwarded.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseFragment;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnLoadingDialog;

public class VerifiNameFragment extends BaseFragment {
    /**
     * Optional title text. When it is null or empty, initView shows the default prompt instead.
     */
    private CharSequence hintMessage;
    private String cancelText;
    /**
     * May be null. Submitting still sends the request, but the result and the cancel click are
     * then dropped.
     */
    private BnVerifyNameListener bnVerifyNameListener;
    private TextView tvUsername, bnTvHintName, bnTvHintCode, bnTvTitle;
    private EditText edtName, edtCode;
    private Button btnSure, btnClose;
    private ImageView ivNameClear, ivCodeClear;

    public static VerifiNameFragment newInstance() {
        Bundle args = new Bundle();
        VerifiNameFragment fragment = new VerifiNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String msg) {
        SmallLog.show("VerifiNameFragment", msg);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_fragment_float_verifiname);
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initListener();
    }

    /**
     * Views are looked up in mContentView through UIManager ids, so this must run after the layout
     * from getLayoutId has been inflated.
     */
    private void initView() {
        //设置实名认证信息
        tvUsername = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_username));
        edtName = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_edt_name));
        edtCode = (EditText) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_edt_code));
        btnSure = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_sure));
        btnClose = (Button) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));
        ivNameClear = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_name_clear));
        ivCodeClear = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_code_clear));
        bnTvHintName = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_hint_name));
        bnTvHintCode = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_hint_code));
        bnTvTitle = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_title));
        btnSure.setText("确认");
        // The two hint labels and the username line start hidden, and nothing in this class shows
        // them again.
        bnTvHintName.setVisibility(View.GONE);
        bnTvHintCode.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        // A hint message set before the view exists replaces the default title.
        if (!TextUtils.isEmpty(hintMessage)) {
            bnTvTitle.setText(hintMessage);
        } else {
            bnTvTitle.setText("完成实名认证后方可进行游戏。");
        }
        // A null or empty cancelText keeps the label defined in the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            btnClose.setText(cancelText);
        }
    }

    private void initListener() {
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifi();
            }
        });

        // Cancel reports code 2 with null data. BnVnController treats 2 as a cancelled
        // verification and ends the session.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bnVerifyNameListener != null) {
                    bnVerifyNameListener.result(2, "取消实名认证", null);
                }
            }
        });

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the field has text. Clearing the field
                // through the icon fires this watcher again, which hides the icon.
                if (edtName.getText().length() > 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtName.setText("");
            }
        });

        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The ID field's clear icon follows the same rule as the name field's.
                if (edtCode.getText().length() > 0) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }
            }
        });
        ivCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtCode.setText("");
            }
        });
    }

    private void requestVerifi() {
        showLog("click verify name");
        // The keyboard is hidden on every tap, even when validation then fails.
        hideInputMethod();
        // Input of only whitespace counts as empty. For example, "  " trims to "", which shows the
        // name prompt without sending a request.
        if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
            ToastUtils.show("请输入姓名");
            return;
        }

        // The name is checked first, so with both fields empty only the name toast appears.
        if (TextUtils.isEmpty(edtCode.getText().toString().trim())) {
            ToastUtils.show("请输入身份证号码");
            return;
        }
        // The loading dialog is dismissed in the callback for every outcome. That includes the
        // missing uid or app id failures, which arrive synchronously before verifyName returns.
        BnLoadingDialog.getInstance().show(getActivity(), "正在认证");
        BnVerifyNameModel bnVerifyNameModel = new BnVerifyNameModel();
        // The fields are read and trimmed again here, so the values sent match the ones just
        // checked. No format check is made on the ID number in this class.
        bnVerifyNameModel.verifyName(edtName.getText().toString().trim(), edtCode.getText().toString().trim(), new BnVerifyNameModel.OnVerifyNameCallBack() {
            @Override
            public void onResult(int result, String msg, BnVerifyNameEnitity bnVerifyNameEnitity) {
                BnLoadingDialog.getInstance().dismiss();
                showLog("the verify name result is " + result);
                if (bnVerifyNameListener != null) {
                    // Codes pass through unchanged: 1 on HTTP success, 0 on any failure. The data
                    // is null on the uid and app id failures.
                    bnVerifyNameListener.result(result, msg, bnVerifyNameEnitity);
                }
            }
        });

    }

    /**
     * Asks the system to hide the keyboard for both fields' windows. Any exception, such as
     * getActivity() returning null after detach, is caught and only printed.
     */
    private void hideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(edtCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard again on destroy, in case it is still open for one of the fields. The
        // catch covers the case where no activity is available at this point.
        hideInputMethod();
    }

    public void setCancelText(String message) {
        this.cancelText = message;
    }

    /**
     * Unlike setCancelText, this writes to btnClose directly, so initView must have run first.
     * Before that, btnClose is null.
     */
    public void updateCancelText(String message) {
        this.cancelText = message;
        if (!TextUtils.isEmpty(cancelText)) {
            btnClose.setText(cancelText);
        }
    }

    /**
     * Needs bnTvTitle from initView in the same way. An empty message is stored but leaves the
     * current title as it is.
     */
    public void updateHintMessage(CharSequence message) {
        this.hintMessage = message;
        if (!TextUtils.isEmpty(hintMessage)) {
            bnTvTitle.setText(hintMessage);
        }
    }

    /**
     * Only stores the value, which takes effect when initView runs.
     */
    public void setHintMessage(CharSequence hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setBnVerifyNameListener(BnVerifyNameListener bnVerifyNameListener) {
        this.bnVerifyNameListener = bnVerifyNameListener;
    }
}
