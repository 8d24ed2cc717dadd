/*
 * Wraps a non-cancelable AlertDialog with a message and one or two buttons, and forwards button
 * taps to an OnClickListener. The layout is inflated and wired in the constructor, so setData can
 * be called before show. The two-argument setData hides the left button and the three-argument
 * form shows it again. Taps do not close the dialog; the caller closes it with dissmiss.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.DisplayUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnHintDialog {

    private AlertDialog alertDialog;

    private Context context;

    private View contentView;

    private TextView tvContent;

    private Button btnLeft;
    private Button btnRight;


    private OnClickListener onClickListener;

    public BnHintDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        initView();
        // Built around the inflated contentView; with setCancelable(false) the back key and
        // outside touches do not close it, so only dissmiss does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(contentView);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.bn_dialog_hint), null);
        tvContent = contentView.findViewById(UIManager.getID(context, BnR.id.yh_tv_content));
        btnLeft = contentView.findViewById(UIManager.getID(context, BnR.id.yh_btn_left));
        btnRight = contentView.findViewById(UIManager.getID(context, BnR.id.yh_btn_right));

        // The listener is read at tap time, so it may be set or replaced after construction; with
        // none set, taps do nothing.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.clickLeft();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.clickRight();
                }
            }
        });
    }

    public void setData(CharSequence content, String leftButton, String rightButton) {
        tvContent.setText(content);
        btnLeft.setText(leftButton);
        btnRight.setText(rightButton);
        // Makes the left button visible again in case an earlier two-argument call hid it.
        btnLeft.setVisibility(View.VISIBLE);
    }

    public void setData(CharSequence content, String rightButton) {
        tvContent.setText(content);
        btnRight.setText(rightButton);
        btnLeft.setVisibility(View.GONE);
    }

    public void show(){
        if(alertDialog!=null){
            alertDialog.show();
            // Sizing is applied after show(), once the window is set up; width is 360 dp in pixels
            // and height wraps the content.
            alertDialog.getWindow().setLayout((int) DisplayUtils.dp2px(context, 360), WindowManager.LayoutParams.WRAP_CONTENT);
            // Clearing this flag lets the dialog window take input-method focus, which AlertDialog
            // may otherwise block.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void dissmiss(){
        if(alertDialog!=null){
            alertDialog.dismiss();
        }
    }

    /**
     * Returns false when there is no dialog, otherwise whether it is on screen.
     */
    public boolean isShow(){
        if(alertDialog==null){
            return false;
        }
        return alertDialog.isShowing();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void clickLeft();
        void clickRight();
    }
}
