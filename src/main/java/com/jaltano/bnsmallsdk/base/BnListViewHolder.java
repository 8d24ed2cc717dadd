/*
 * Row holder that inflates its layout once and receives the position and item on each bind.
 */
package com.jaltano.bnsmallsdk.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BnListViewHolder<T> {


    protected View itemView;

    protected Context context;

    protected int position;

    public BnListViewHolder(Context context, int layoutId, ViewGroup group) {
        this.context = context;
        this.itemView = LayoutInflater.from(context)
                .inflate(layoutId, group, false);
        // Runs inside this constructor, before subclass field initializers and constructor bodies,
        // so overrides may rely only on itemView and context.
        initView();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    //每个Item对应的View
    public View getItemView() {
        return itemView;
    }

    public abstract void setData(final T data);


    public abstract void initView();


}
