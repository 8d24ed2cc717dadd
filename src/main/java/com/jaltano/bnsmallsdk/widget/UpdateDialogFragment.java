/*
 * Shows an update prompt whose body is HTML in a BnWebView, with an update button and a close
 * button whose behaviour depends on type. Update checks the network and then either opens url
 * outside the app when it is not an apk link, or clears old files from the "update" folder and
 * opens UpdateDlDialogFragment, which reports back through dlSuccess or dlFail. Success starts a
 * package-install intent, and install or download failures offer a retry or the browser. initView
 * reads type and initWeb reads msg, so setData must run before init. Dismissal destroys every web
 * view and passes type to the listener.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.download.DownloadResult;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the download result callbacks and the web view intercept callbacks; among the
 * intercepts only interceptClos and interceptGo do anything.
 */
public class UpdateDialogFragment extends BaseDialogFragment implements DownloadResult, BnWebView.OnHttpInterceptListener, BnWebView.OnBnInterceptListener {

    private FrameLayout flWeb;
    private Button btnUpdate;
    private Button btnClose;
    private BnWebView bnWebView;
    /**
     * Every web view created by interceptGo is kept here so onDismiss can destroy it; none of them
     * is added to flWeb.
     */
    private List<BnWebView> goWebViews = new ArrayList<>();
    private String url;
    private String msg;
    private String type; // 为"1"时关闭按钮退出游戏
    /**
     * Holds the latest download dialog, replaced on each showProgressDialog call, so onDestroy can
     * close it.
     */
    private UpdateDlDialogFragment updateDlDialogFragment;
    private OnDismissListener onDismissListener;

    public static UpdateDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update);
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initWeb();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * type, msg and url are only stored here; whatever is set when init runs decides the close
     * button text and the page content.
     */
    public void setData(String type, String msg, String url) {
        this.type = type;
        this.msg = msg;
        this.url = url;
    }

    private void initView(){
        flWeb = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_web));
        btnUpdate = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_update));
        btnClose = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));
        // Any value other than "1", including null, gives the "next time" label.
        if("1".equals(type)){
            btnClose.setText(UIManager.getText(BnR.string.bn_exit_game));
        } else {
            btnClose.setText(UIManager.getText(BnR.string.bn_next_time));
        }
    }

    private void initWeb() {
        // 加载网页
        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setScrollShow(false);
        bnWebView.setOnHttpInterceptListener(this);
        flWeb.addView(bnWebView.getWebView());

        // An empty or null msg falls back to a red paragraph with the stock "need update" text.
        if (!TextUtils.isEmpty(msg)) {
            bnWebView.loadData(msg);
        } else {
            bnWebView.loadData("<p style='color:#FF0000'>" + UIManager.getText(BnR.string.bn_need_update) + "</p>");
        }

        // 立即更新
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });

        // 关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(type)){
                    exitGame();
                }else{
                    onClose();
                }
            }
        });


        // Returning true for a back-key ACTION_DOWN consumes the press, so the back key cannot
        // dismiss the prompt; other keys return false and keep their normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
    }

    private void update() {
        // The network is checked first, so without a connection nothing is deleted and no dialog
        // opens.
        boolean isHaveNetwork = DeviceInfoManager.getInstance().isHaveNetwork();
        if (!isHaveNetwork) {
            ToastUtils.show(UIManager.getText(BnR.string.bn_no_network_now));
            return;
        }
        // An empty or null url shows the download-address error toast instead.
        if (!TextUtils.isEmpty(url)) {
            // A url that FileUtils.judgeFormat does not accept as an apk goes to an outside viewer
            // instead of the in-app download.
            if (!FileUtils.judgeFormat(url, "apk")) {
                // 跳转浏览器进行下载
                intentToWeb();
                return;
            }
            // 自动更新
            // 删除之前下载的包
            deleteOldApks();
            // 弹出进度框
            showProgressDialog();
        } else {
            // 更新地址有误
            ToastUtils.show(UIManager.getText(BnR.string.bn_get_download_url_error));
        }
    }

    private void showProgressDialog() {
        // A new instance is made on each call, so the isAdded check below sees a fragment that has
        // not been added yet.
        updateDlDialogFragment = UpdateDlDialogFragment.newInstance();
        if (!updateDlDialogFragment.isAdded()) {
            updateDlDialogFragment.setData(url);
            updateDlDialogFragment.setDownloadResult(this);
            // The progress dialog is shown through the activity's fragment manager, next to this
            // dialog rather than inside it.
            updateDlDialogFragment.show(getActivity().getFragmentManager(), "update_loading_dialog");
        }
    }

    /**
     * 从头下载,需要删除以前的包
     */
    private void deleteOldApks() {
        try {
            // Every entry in the "update" folder is deleted except one whose name equals the md5
            // hash of url. If listFiles returns null because the folder is missing, reading length
            // throws, the catch logs it and nothing is deleted.
            String path = FileUtils.getOutsideFilePath(getActivity(), "update");
            File file = new File(path);
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    SmallLog.show("UpdateDialogFragment", "get native apk file name: " + f);
                    if (!f.getName().equals(HashUtils.md5(url))) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "delete native apk old file error: " + e.getMessage());
        }
    }


    @Override
    public void dlSuccess(String path) {
        // Called from UpdateDlDialogFragment on the main thread once the file is stored at path.
        installApk(path);
    }

    @Override
    public void dlFail(String message) {
        // The failure message is ignored. The user gets the stock error text with the choice to
        // continue downloading or to open the browser.
        showDialogFromDownload(UIManager.getText(BnR.string.bn_update_error));
    }

    /**
     * 引导用户安装程序安装新版本
     */
    private void installApk(String path) {
        SmallLog.show("UpdateDialogFragment", "installApk intent to install APK");
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Two tries in a row. The first uses a fixed FileProvider authority, and if anything
        // throws, such as getUriForFile with an authority the app does not declare, the second
        // builds the authority from the package name plus ".fileProvider". Below API 24 both tries
        // use a plain file Uri.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sdkVersion >= Build.VERSION_CODES.N) {
                // setFlags replaces the flags set earlier, so on API 24 and above the intent
                // carries only FLAG_GRANT_READ_URI_PERMISSION.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = "com.jaltano.demo.fileProvider";
                Uri fileUri = FileProvider.getUriForFile(getActivity(), authority, file);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                SmallLog.show("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Request code 50 is the one onActivityResult checks.
            startActivityForResult(intent, 50);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into install error：" + e.toString());
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String authority = this.getActivity().getPackageName() + ".fileProvider";
                    Uri fileUri = FileProvider.getUriForFile(this.getActivity().getApplicationContext(), authority, file);
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                } else {
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setDataAndType(Uri.parse("file://" + path),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                startActivityForResult(intent, 50);
            } catch (Exception e1) {
                e1.printStackTrace();
                SmallLog.show("UpdateDialogFragment", "install apk error");
                // Both install tries failed, so the user is offered the browser or a clean
                // re-download.
                showDialogFromAnalysis(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_cannot_install_unknown)));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SmallLog.show("UpdateDialogFragment", "installApk The result of install APK:" + resultCode);

        if (requestCode == 50) {
            // Only resultCode 1 (Activity.RESULT_FIRST_USER) is treated as a damaged package.
            // Other codes, including cancel, are only logged.
            if (resultCode == 1) {
                // 解析问题
                showDialogFromAnalysis(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_install_pack_damage)));
            }
        }
    }

    /**
     * Re-download removes the whole "update" folder first, unlike update(), which keeps the file
     * named after the url hash, so the next download starts from nothing. The delete runs before
     * the network check, so the files are gone even when the toast stops the retry.
     */
    private void showDialogFromAnalysis(String content) {
        new AlertDialog.Builder(getActivity())
                .setMessage(content)
                .setPositiveButton(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_goto_web)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 进浏览器下载
                        intentToWeb();
                    }
                })
                .setNegativeButton(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_re_download)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 先检查网络是否能用，再进行下载
                        deleteOldFile();
                        boolean isHaveNetwork = DeviceInfoManager.getInstance().isHaveNetwork();
                        if (!isHaveNetwork) {
                            String noNetworkText = getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_no_network_now));
                            ToastUtils.show(noNetworkText);
                            return;
                        }
                        showProgressDialog();
                    }
                })
                .show();
    }

    /**
     * 安装失败删除旧文件
     */
    private void deleteOldFile() {
        SmallLog.show("UpdateDialogFragment", "remove old apk");
        // An empty path from FileUtils skips the delete.
        String path = FileUtils.getOutsideFilePath(getActivity(), "update");
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteFiles(path);
        }
    }

    /**
     * 更新失败弹窗
     */
    private void showDialogFromDownload(String content) {
        // Continue keeps the files already on disk and only opens a new progress dialog after the
        // network check passes.
        new AlertDialog.Builder(getActivity())
                .setMessage(content)
                .setPositiveButton(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_continue_download)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isHaveNetwork = DeviceInfoManager.getInstance().isHaveNetwork();
                        if (!isHaveNetwork) {
                            String noNetworkText = getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_no_network_now));
                            ToastUtils.show(noNetworkText);
                            return;
                        }
                        // 继续下载，不删除旧文件
                        showProgressDialog();
                    }
                })
                .setNegativeButton(this.getActivity().getResources().getString(UIManager.getString(this.getActivity(), BnR.string.bn_goto_web)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 进浏览器下载
                        intentToWeb();
                    }
                })
                .show();
    }

    private void intentToWeb() {
        try {
            // 配置下载的地址
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The browser paths here do not check url. A null url makes Uri.parse throw, and that,
            // like having no activity to handle the intent, ends in the catch with only a log
            // entry.
            Uri contentUri = Uri.parse(url);
            intent.setData(contentUri);
            startActivity(intent);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into web error: " + e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Destroys the main page and every page opened through interceptGo, then reports type so
        // the caller can tell an exit-game prompt from an optional one.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        for (BnWebView goWebView : goWebViews) {
            goWebView.getWebView().destroy();
        }
        if (onDismissListener != null) {
            onDismissListener.dismiss(type);
        }
    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void interceptLogin(String token) {

    }

    @Override
    public void interceptChgpwd(String newPasword) {

    }

    @Override
    public void interceptClos(int code) {
        // A close request from the page acts like the close button; code is ignored.
        if("1".equals(type)){
            exitGame();
        }else{
            onClose();
        }
    }

    private void exitGame() {
        try {
            // System.exit runs on the main looper 300 ms later and ends the whole process.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    System.exit(0);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interceptGo(String url, String referer) {
        // Each request builds another BnWebView with this fragment as its listeners, so pages
        // opened this way can themselves ask to close or open more pages. url and referer arrive
        // URL-encoded and are decoded as UTF-8, and a non-empty referer is sent as the Referer
        // header. An empty url still creates and keeps a view but loads nothing.
        BnWebView goWebView = new BnWebView(getActivity());
        goWebView.setOnBnInterceptListener(this);
        goWebView.setScrollShow(false);
        goWebView.setOnHttpInterceptListener(this);
        goWebViews.add(goWebView);
        if (!TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    goWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), extraHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                try {
                    goWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptFromWxMini(String[] results) {

    }

    @Override
    public void onDestroy() {
        // Closes a download dialog still tracked when this prompt is destroyed; any exception
        // there is only printed.
        super.onDestroy();
        try {
            if (null != updateDlDialogFragment) {
                updateDlDialogFragment.onClose();
                updateDlDialogFragment = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
