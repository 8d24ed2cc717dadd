/*
 * Runs the download of url through UpdateModel as soon as init runs, shows the progress in
 * megabytes, and lets the user pause and resume or close. Outcomes go to the DownloadResult on the
 * main thread, and the dialog then dismisses itself with state loss allowed. setData and
 * setDownloadResult must be called before showing, because init starts the download right away.
 * isDismiss stops progress and failure callbacks from touching the views once the dialog is gone,
 * and dismissal cancels the model.
 */
package com.jaltano.bnsmallsdk.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.small.download.DownloadResult;
import com.jaltano.bnsmallsdk.small.download.UpdateModel;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class UpdateDlDialogFragment extends BaseDialogFragment {

    private Button btnStop;
    private Button btnClose;
    private ProgressBar pbContent;
    private TextView tvProgress;
    /**
     * Total size in bytes, as given by the start callback.
     */
    private long maxLength;
    /**
     * True while paused; each stop button press flips it.
     */
    private boolean cancel;
    /**
     * Set in onDismiss and reset in init; read by the listener callbacks, which may run off the
     * main thread.
     */
    private boolean isDismiss;
    private UpdateModel updateModel;

    private String url;
    private DownloadResult downloadResult;

    public static UpdateDlDialogFragment newInstance() {
        Bundle args = new Bundle();
        UpdateDlDialogFragment fragment = new UpdateDlDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_update_download);
    }

    @Override
    protected void init() {
        super.init();
        updateModel = new UpdateModel(this.getActivity());
        isDismiss = false;
        initView();
        initListener();

        downLoad();
    }

    private void initView(){
        pbContent = (ProgressBar) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_pb_content));
        tvProgress = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_progress));
        btnStop = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_stop));
        btnClose = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_btn_close));
    }

    private void initListener(){
        // 暂停
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets the stop flag and then cancels the model. Resuming clears the flag
                // and calls downLoad again with a new listener, leaving any resume support to
                // UpdateModel.
                if (!cancel) {
                    cancel = true;
                    updateModel.setStop(cancel);
                    updateModel.cancel(); // 取消
                    btnStop.setText(UpdateDlDialogFragment.this.getActivity().getResources().getString(UIManager.getString(
                            UpdateDlDialogFragment.this.getActivity(), BnR.string.bn_start)));
                } else {
                    cancel = false;
                    updateModel.setStop(cancel);
                    downLoad();
                    btnStop.setText(UpdateDlDialogFragment.this.getActivity().getResources().getString(UIManager.getString(
                            UpdateDlDialogFragment.this.getActivity(), BnR.string.bn_stop)));
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(String url) {
        this.url = url;
    }

    private void downLoad() {
        // Only null is caught here; an empty url is passed on to UpdateModel.
        if (url == null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(UIManager.getString(getActivity(), BnR.string.bn_get_download_url_error)), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        updateModel.update(url, new DownloadListener() {
            @Override
            public void start(long max) {
                maxLength = max;
                // Integer division turns bytes into whole megabytes, for example 52,428,800 / 1024
                // / 1024 = 50. A file under 1 MB gives a maximum of 0.
                pbContent.setMax((int) (maxLength / 1024 / 1024));
            }

            @Override
            public void loading(final int progress) {
                // The dismiss check runs before posting, but a post already queued can still run
                // after dismissal.
                if (isDismiss) {
                    return;
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pbContent.setProgress(progress);
                        // Shows progress over the total in whole megabytes, for example "12/50MB".
                        tvProgress.setText(progress + "/" + maxLength / 1024 / 1024 + "MB"); // 转换单位
                    }
                });
            }

            @Override
            public void complete(final String path) {
                // Unlike the other callbacks, success is not checked against isDismiss, so
                // dlSuccess is still delivered after the dialog was closed.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlSuccess(path);
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public void fail(int code, final String message) {
                if (isDismiss) {
                    return;
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(message);
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }

            @Override
            public void loadfail(final String message) {
                if (isDismiss) {
                    return;
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadResult != null) {
                            downloadResult.dlFail(message);
                        }
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
    }

    public void setDownloadResult(DownloadResult downloadResult) {
        this.downloadResult = downloadResult;
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_dim_dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set before cancelling, so callbacks that arrive while the cancel is in progress return
        // early.
        isDismiss = true;
        updateModel.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure a dialog destroyed without being dismissed still goes through onDismiss.
        dismissAllowingStateLoss();
    }
}
