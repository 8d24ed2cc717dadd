/*
 * Base Fragment that inflates the subclass's getLayoutId layout and runs init only on the first
 * onCreateView. Later calls return the same cached mContentView. Subclasses find their child views
 * in mContentView.
 */
package com.jaltano.bnsmallsdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 视图只加载一次，init()也只执行一次
        if (mContentView == null) {
            // attachToRoot is false because the Fragment framework adds the returned view to
            // container itself.
            mContentView = inflater.inflate(getLayoutId(), container, false);
            init();
        }
        return mContentView;
    }

    /** 获取布局id */
    protected abstract int getLayoutId();

    /** 执行初始化操作 */
    protected void init() {

    }
}
