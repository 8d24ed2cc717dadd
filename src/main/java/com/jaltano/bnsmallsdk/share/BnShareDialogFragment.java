/*
 * Shows a full-width dialog fixed to the bottom of the screen, with a grid of share targets built
 * from the list given to setData, and starts a share for the tapped row. The caller must call
 * setData, and should set the listener, before the fragment is shown. onCreateView builds the grid
 * only when data is present, and onStart closes the sheet otherwise. A tap takes a 500 ms lock
 * through a main-looper Handler, so further taps in that window are ignored. onDestroy cancels any
 * pending unlock.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

/**
 * Bottom-sheet dialog listing share targets; the tapped row's type is passed to BnShareSdk.share and
 * the dialog then closes.
 */
public class BnShareDialogFragment extends DialogFragment {

    /**
     * Inflated only once; if the view is requested again, the same layout and grid are reused.
     */
    protected View contentView;
    private GridView gridView;
    private List<ShareViewEntity> datas;
    private String extra;
    /**
     * Stays true from an accepted tap until the 500 ms unlock runs; while it is set, further taps
     * are only logged.
     */
    private boolean isClick = false;
    /**
     * Created fresh on each accepted tap and cleared in endClick and onDestroy, so it is null
     * whenever no unlock is pending.
     */
    private Handler handler;
    // Releases the click lock once the debounce delay has passed
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isClick = false;
            endClick();
        }
    };
    /**
     * Stays null if setOnShareLitsener is never called; it is passed to BnShareSdk.share as is.
     */
    private OnShareLitsener onShareLitsener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_share_main), container, false);
            gridView = (GridView) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_gv));
        }

        // setData must be called before this, because initView builds the adapter from datas and
        // extra. Recreated by the system (e.g. after a rotation) it was never called, and onStart
        // closes the sheet.
        if (datas != null) {
            initView();
        }

        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Holo fullscreen theme with no title. With the window settings below, the dialog fills
        // the width, wraps its content height and sits at the bottom over a dimmed background,
        // with a transparent window background.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // A dim amount of 0.5 darkens the content behind the sheet by half.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getWindow().setDimAmount(0.5f);
            }
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window animations are applied here because the dialog window exists by now; the
            // style id is resolved through UIManager.
            getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), BnR.style.bn_animate_dialog_vertical));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Recreated by the system without setData and the listener, the sheet has nothing to show
        // or answer to, so it closes.
        if (datas == null) {
            dismissAllowingStateLoss();
            return;
        }
        initDialog();
    }

    private void initDialog() {
        // Tapping outside the sheet cancels it; this runs on every onStart and only sets a flag.
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Only stores the references; a grid that is already built keeps its old rows until the view
     * is created again.
     */
    public void setData(String extra, List<ShareViewEntity> datas) {
        this.datas = datas;
        this.extra = extra;
    }

    private void initView() {
        // The click handler below uses positions reported by the grid directly as indices into
        // datas.
        BnShareViewAdapter bnShareViewAdapter = new BnShareViewAdapter(getActivity(), datas);
        gridView.setAdapter(bnShareViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap within 500 ms of the last accepted one is dropped, so a double tap cannot
                // start two shares.
                if (isClick) {
                    SmallLog.show("BnShareDialogFragment", "Prevent quick clicks");
                    return;
                }
                startClick();
                SmallLog.show("BnShareDialogFragment", "select share " + position);
                // The row's type is the share type: 0 and 1 are WeChat targets, 2 and 3 are QQ in
                // BnShareSdk.
                BnShareSdk.getInstance().share(datas.get(position).type, extra, onShareLitsener);
                // The share request has already started before the sheet closes; its result goes
                // to onShareLitsener, not to this fragment.
                dismiss();
            }
        });
    }

    private void startClick() {
        isClick = true;
        // A main-looper handler, so the unlock runs on the UI thread, where taps are handled.
        handler = new Handler(Looper.getMainLooper());
        // Example: a tap at 0 ms takes the lock, a tap at 300 ms is ignored, and at 500 ms the
        // runnable clears isClick and endClick drops the handler.
        handler.postDelayed(runnable, 500);
    }

    private void endClick() {
        try {
            // Removes any queued copy of the runnable; when called from the runnable itself,
            // nothing is left to remove.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // handler is null when no unlock is pending; the catch then lets teardown continue.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = null;
        runnable = null;
    }

    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }
}
