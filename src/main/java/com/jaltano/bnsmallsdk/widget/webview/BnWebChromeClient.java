/*
 * WebChromeClient that passes page progress, console output and file-chooser requests to listeners
 * set from outside. Any progress report above 60 is passed on as onPageRealFinish. Console
 * messages are written to the log with their level, source and line. Both openFileChooser
 * overloads and onShowFileChooser hand their callback to the chooser listener, which must deliver
 * the result.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.basecompose.utils.SmallLog;

/**
 * 选择上传文件
 */
public class BnWebChromeClient extends WebChromeClient {

    private BnWebFileChoseListener bnWebFileChoseListener;
    private BnOnProgressListener bnOnProgressListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The test is strict and runs on every report. A load that reports 50, 70 and 100 fires
        // onPageRealFinish twice, at 70 and at 100.
        if (newProgress > 60) {
            if (bnOnProgressListener != null) {
                bnOnProgressListener.onPageRealFinish(view);
            }
        }
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        SmallLog.show("WebView-Log", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        return super.onConsoleMessage(consoleMessage);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(uploadMsg);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(uploadMsg);
        }
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(filePathCallback);
        }
        // Returning true tells the WebView that the chooser is being handled and that
        // filePathCallback will be answered later.
        return true;
    }

    public void setBnWebFileChoseListener(BnWebFileChoseListener bnWebFileChoseListener) {
        this.bnWebFileChoseListener = bnWebFileChoseListener;
    }

}
