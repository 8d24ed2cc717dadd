/*
 * Shows a payment dialog that displays a product name and price from a BnPayRequestEntity and lets
 * the user choose between two payment types. It submits the order through BnPayModel, then passes
 * the returned pay URL to BnPayHelper, which routes it to WeChat, an in-app web dialog, an
 * external VIEW intent or an SDK-specific command. The caller learns the outcome through the
 * request's pay listener and the OnCloseListener: callBackError reports code 1, cancelPay code 4
 * and queryPayResult code 10. Each of those three clears payState, dismisses the shared loading
 * dialog and closes the fragment. The fields intentWxState and intentOutState record that the user
 * was sent outside the app, so that onResume can choose between querying the result and
 * cancelling. setData has to be called before the view is built, because setDataToView reads the
 * request during init.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.base.BnDialog;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.manager.BnPayHelper;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.utils.BnNativeDailyUtils;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnLoadingDialog;

import java.net.URLDecoder;
import java.util.List;

public class BnPayDialogFragment extends BaseDialogFragment {

    private TextView tvName, tvAmount, tvAliTxt, tvWxTxt;
    private ImageView ivAli, ivWx, ivClose;
    private Button bnBtnOk;

    private RelativeLayout rlAlipay, rlWx;

    // 1 = 支付宝, 2 = 微信
    private int payType = 2;
    /**
     * Supplied through setData; it carries the order info shown in the view, the pay listener and
     * the result entity handed back with every reported outcome. When it is null, setDataToView
     * only logs and the listener calls are skipped.
     */
    private BnPayRequestEntity bnPayRequestEntity;
    private OnCloseListener onCloseListener;

    /**
     * Set to 1 just before the WeChat intent is started; onResume, or onActivityResult with
     * request code 51, resets it to 0 and then queries the pay result.
     */
    private int intentWxState = 0;

    // 用户离开到外部的状态,根据该状态判断是否关闭弹窗
    private int intentOutState = 0;
    /**
     * 0 when idle and 1 from statrPay until callBackError, cancelPay or queryPayResult resets it;
     * pay refuses to submit another order while it is non-zero.
     */
    private int payState;
    /**
     * Copied from the order callback's doNativePay flag; queryPayResult asks BnPaySdk to query the
     * order only while this is true.
     */
    private boolean isNative = true;
    BnDialog bnDialog;

    public static BnPayDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnPayDialogFragment fragment = new BnPayDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String message) {
        SmallLog.show("BnPayDialogFragment", message);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_pay);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's back hook is routed to cancelPay, so leaving through it reports a
        // cancellation to the listeners instead of closing silently.
        bnDialog = new BnDialog(getActivity(), getTheme());
        bnDialog.setOnCloseListener(new BnDialog.OnBackCancelinterface() {
            @Override
            public void onBack() {
                cancelPay();
            }
        });
        return bnDialog;
    }


    @Override
    protected void init() {
        super.init();
        initView();
    }

    private void initView() {
        bnBtnOk = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_btn_ok));
        tvName = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_name));
        tvAmount = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_amount));

        tvAliTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_ali_text));
        tvWxTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_wx_text));

        ivAli = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_ali_buyment_select));
        ivWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_wx_buyment_select));
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_close));

        rlAlipay = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_alipay));
        rlWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_wx));

        tvAliTxt.setText("支付宝");
        tvWxTxt.setText("微信");
        bnBtnOk.setText("确认");

        // updatePayView runs first so the icons match the default payType 2 before any click.
        // setDataToView may call callBackError and close the dialog at once if the order info is
        // incomplete.
        updatePayView();
        setDataToView();

        bnBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click cancel pay");
                cancelPay();
            }
        });

        // Both the small selection icon and the whole row of each option call select, so tapping
        // either area switches the type.
        ivAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });

        ivWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });

        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });

        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });

    }

    /**
     * Must be called before the view is initialised, since setDataToView reads this entity only
     * once, from initView.
     */
    public void setData(BnPayRequestEntity bnPayRequestEntity) {
        this.bnPayRequestEntity = bnPayRequestEntity;
    }

    /**
     * Shared failure path. It resets payState so pay can run again and reports code 1 with the
     * message and the request's result entity. It then notifies the close listener, hides the
     * loading dialog and closes this fragment, in that order.
     */
    private void callBackError(String errorMsg) {
        payState = 0;
        if (bnPayRequestEntity != null && bnPayRequestEntity.getOnPayListener() != null) {
            bnPayRequestEntity.getOnPayListener().result(1, errorMsg, bnPayRequestEntity.getBnPayResultEntity());
        }
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }


    /**
     * Validates the order before showing it: a missing order or an empty product name goes
     * straight to callBackError, and nothing is written to the views.
     */
    public void setDataToView() {

        if (this.bnPayRequestEntity == null) {
            showLog("the pay request is null");
            return;
        }

        if (bnPayRequestEntity.getOrderInfo() == null) {
            callBackError("获取订单数据错误");
            return;
        }

        if (TextUtils.isEmpty(bnPayRequestEntity.getOrderInfo().getProductName())) {
            callBackError("获取商品名称失败");
            return;
        }

        // -1 doubles as the failure marker: a null or non-numeric amount leaves it at -1 through
        // the catch, and an amount string of "-1" is rejected the same way.
        int money = -1;
        try {
            money = Integer.parseInt(bnPayRequestEntity.getOrderInfo().getAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (money == -1) {
            callBackError("获取商品金额失败");
            return;
        }

        tvName.setText(this.bnPayRequestEntity.getOrderInfo().getProductName());

        // The integer amount is divided as a Double and shown as hundredths, so "1990" is
        // displayed as 19.9 and "100" as 1.0.
        Double yuan = Double.valueOf(money) / 100;
        tvAmount.setText("" + yuan);
    }

    /**
     * Being synchronized, together with the payState check, keeps a second tap from submitting
     * another order while one is running. payType 1 is sent to the model as "10" and 2 as "20";
     * any other value only shows a toast asking the user to choose.
     */
    private synchronized void pay() {
        int type;
        if (payType == 1) {
            type = 10;
        } else if (payType == 2) {
            type = 20;
        } else {
            ToastUtils.show("请选着支付类型");
            return;
        }

        if (payState != 0) {
            ToastUtils.show("当前正在支付，请勿重复支付");
            return;
        }

        showLog("will start request order");
        BnNativeDailyUtils.save("[BUY] start submit order");

        // statrPay shows the loading dialog and sets payState to 1 before the request. Each branch
        // of the callback below either ends in callBackError or hands off to payFromType, whose
        // handlers lead to a method that resets it.
        statrPay();
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.pay(type + "", bnPayRequestEntity, new BnPayModel.OnPayCallBack() {
            @Override
            public void result(int resultType, String errorMsg, boolean doNativePay, BnPayRequestEntity bnPayRequestEntity) {
                // With resultType 1 the response entity must supply the URL for payFromType. With
                // resultType 2 the error is shown in an alert and reported once the alert is
                // confirmed or cancelled. Any other value reports the failure immediately.
                if (resultType == 1) {
                    showLog("upload order success");
                    BnNativeDailyUtils.save("[BUY] submit order success");
                    isNative = doNativePay;
                    if (bnPayRequestEntity != null && bnPayRequestEntity.getBnOrderResultEntity() != null) {
                        BnNativeDailyUtils.save("[BUY] submit order check data success");
                        payFromType(bnPayRequestEntity.getBnOrderResultEntity().getUrl());
                    } else {
                        showLog("upload order result data is null");
                        BnNativeDailyUtils.save("[BUY] submit order check data error");
                        callBackError("请求订单数据失败，请稍后重试");
                    }
                } else if (resultType == 2) {
                    BnNativeDailyUtils.save("[BUY] submit order error " + errorMsg);
                    // If the alert cannot be built or shown, the catch still calls callBackError,
                    // so the loading dialog and payState are cleared either way.
                    try {
                        AlertDialog alerDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).
                                setTitle("支付提示").
                                setMessage(errorMsg).
                                setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callBackError(errorMsg);
                                    }
                                }).
                                setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        callBackError(errorMsg);
                                    }
                                }).
                                show();
                    } catch (Exception e) {
                        showLog("upload order show error dialog error: " + e.getMessage());
                        callBackError(errorMsg);
                        e.printStackTrace();
                    }
                } else {
                    showLog("upload order error");
                    BnNativeDailyUtils.save("[BUY] submit order error " + errorMsg);
                    callBackError(errorMsg);
                }
            }

        });
    }

    /**
     * BnPayHelper.switchPay inspects the URL and calls back into one of the handlers below, each
     * of which deals with one kind of target.
     */
    private void payFromType(String payurl) {
        showLog("switch channel to pay");

        BnPayHelper.switchPay(payurl, new BnPayHelper.OnSwitchPayCallBack() {


            @Override
            public void error(String errorMsg) {
                showLog("switch channel error");
                BnNativeDailyUtils.save("[BUY] check payurl error");
                callBackError("跳转支付渠道失败");
            }

            @Override
            public void onWxCallBack(String payurl) {

                BnPayDialogFragment.this.intentToWx(payurl);
            }

            @Override
            public void onHttpCallBack(String payurl) {
                try {

                    // An empty URL from the helper is treated as a failure instead of opening a
                    // blank web dialog.
                    if (!TextUtils.isEmpty(payurl)) {
                        openWebView(payurl);
                    } else {
                        callBackError("打开支付页面错误，请稍后重试");
                    }
                } catch (Exception e) {
                    showLog("switch http error " + e.getMessage());
                    callBackError("打开支付页面错误，请稍后重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onOtherCallBack(String payurl) {
                try {
                    // Set before leaving the app so that, when the user comes back, onResume
                    // treats the return as a cancellation via cancelPay.
                    intentOutState = 1;
                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");
                    it.setData(Uri.parse(payurl));
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("打开应用失败。");
                    callBackError("打开支付页面错误，请稍后重试");
                }
            }

            @Override
            public void onBnCallBack(String[] result) {
                // result[1] holds the command. For "fly", result[2] is a URL-encoded address that
                // is decoded as UTF-8 and opened with request code 53, so its return ends in
                // cancelPay through onActivityResult. "pclose" cancels at once. A missing address,
                // a failed decode or launch, or any other command falls through to the generic
                // channel error.
                switch (result[1]) {
                    case "fly":
                        showLog("switch channel bn fly");
                        if (result.length > 2) {
                            try {
                                String sUrl = URLDecoder.decode(result[2], "utf-8");

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                                startActivityForResult(intent, 53);

                                return;
                            } catch (Exception e) {
                                showLog("switch channel bn fly error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        showLog("switch channel bn fly error, size < 2");
                        break;
                    case "pclose":
                        showLog("switch channel bn pclose");
                        cancelPay();
                        return;
                }
                callBackError("跳转支付渠道失败");
            }
        });
    }

    /**
     * Sets intentWxState before launching so that the return to this fragment triggers
     * queryPayResult. If the launch throws, for example when no activity handles the URL, it
     * reports an error and shows a toast.
     */
    protected void intentToWx(String payurl) {

        BnNativeDailyUtils.save("[BUY] start into wx");

        try {
            intentWxState = 1;
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(Uri.parse(payurl));
            BnNativeDailyUtils.save("[BUY] start intent to wx");
            getActivity().startActivity(it);
            BnNativeDailyUtils.save("[BUY] end intent to wx");
        } catch (Exception e) {
            e.printStackTrace();
            BnNativeDailyUtils.save("[BUY] start into wx error " + e.getMessage());
            callBackError("请检查是否已安装微信APP");
            ToastUtils.show("打开微信App失败");
        }
    }

    // 判断是否有对应的包名
    private boolean isWxClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }

    //打开webview
    private void openWebView(String payUrl) {
        showLog("will open webview");
        BnWebPayDialogFragment bnWebPayDialogFragment = BnWebPayDialogFragment.newInstance();
        if (!bnWebPayDialogFragment.isAdded()) {
            bnWebPayDialogFragment.setData(payUrl);
            bnWebPayDialogFragment.setOnPayDialogResult(new BnWebPayDialogFragment.OnPayDialogResult() {
                @Override
                public void onResult(int result, String errorMsg) {
                    showLog("the pay from webview result is " + result);
                    queryPayResult();
                }
            });
            bnWebPayDialogFragment.show(getChildFragmentManager(), "payweb");
        } else {
            callBackError("打开支付页面失败，请重试");
        }
    }

    /**
     * Ends the flow as a completion. It closes first, then reports code 10 with the result entity,
     * and it queries through BnPaySdk only when isNative is set. Without a request entity it can
     * only show a toast.
     */
    private void queryPayResult() {
        payState = 0;
        showLog("query");
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }

        BnLoadingDialog.getInstance().dismiss();
        onClose();

        if (bnPayRequestEntity != null) {
            if (bnPayRequestEntity.getOnPayListener() != null) {
                bnPayRequestEntity.getOnPayListener().result(10, "支付完成", bnPayRequestEntity.getBnPayResultEntity());
            }

            // 判断是否需要主动同步orderQuery结果
            if (isNative) {
                BnPaySdk.getInstance().queryOrderAfterPay(bnPayRequestEntity);
            }

        } else {
            ToastUtils.show("查询支付结果异常，请尝试重新进入游戏。");
        }
    }

    /**
     * Re-renders the icons only when the choice actually changes.
     */
    private void select(int type) {
        if (type != payType) {
            payType = type;
            updatePayView();
        }
    }

    /**
     * Marks the chosen option's icon as selected; a payType other than 1 or 2 shows both options
     * as unselected.
     */
    private void updatePayView() {
        if (payType == 1) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_select));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
        } else if (payType == 2) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_select));

        } else {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(), BnR.drawable.bn_buy_unselect));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BnNativeDailyUtils.save("[BUY] return app");

        if (intentWxState == 1) {
            intentWxState = 0;
            showLog("wx pay finish");
            queryPayResult();
        } else if (intentOutState == 1) {
            intentOutState = 0;
            showLog("out back finish");
            cancelPay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 51 && intentWxState == 1) {
            intentWxState = 0;
            showLog("微信支付完成之后");
            queryPayResult();
        } else if (requestCode == 53) {
            cancelPay();
        }
    }

    /**
     * Same close sequence as callBackError but reports code 4. It is reached from the back hook,
     * the close icon, the "pclose" command and returns from external apps.
     */
    private void cancelPay() {
        payState = 0;

        if (bnPayRequestEntity != null && bnPayRequestEntity.getOnPayListener() != null) {
            bnPayRequestEntity.getOnPayListener().result(4, "取消支付", bnPayRequestEntity.getBnPayResultEntity());
        }

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }

        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }

    /**
     * Uses the shared BnLoadingDialog instance, which callBackError, cancelPay and queryPayResult
     * each dismiss again.
     */
    private void statrPay() {
        BnLoadingDialog.getInstance().show(getActivity(), "正在支付");
        payState = 1;
    }

    /**
     * The listener is notified by callBackError, cancelPay and queryPayResult just before the
     * fragment closes itself.
     */
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }


    /**
     * Lets the host react when the dialog ends, whether the payment failed, was cancelled or was
     * handed off for result querying.
     */
    public interface OnCloseListener {
        void onClose();
    }

}
