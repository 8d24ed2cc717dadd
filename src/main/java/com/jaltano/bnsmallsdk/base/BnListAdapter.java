/*
 * Generic list-view adapter that keeps items in a list and hands each row's view to a
 * BnListViewHolder subclass made by onCreateViewHodel. getView creates a holder only when there is
 * no view to recycle and stores it as the view's tag. On every call it passes that holder the
 * row's position and item.
 */
package com.jaltano.bnsmallsdk.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BnListAdapter<T, V extends BnListViewHolder> extends BaseAdapter {

    protected Context context;
    protected List<T> datalist = new ArrayList<>();

    protected ViewGroup group;

    public BnListAdapter(Context context) {
        this.context = context;
    }

    public BnListAdapter(Context context, List<T> datalist) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes to it show up in getCount
        // and getView.
        this.datalist = datalist;
    }

    public BnListAdapter(Context context, List<T> datalist, ViewGroup group) {
        this.context = context;
        this.datalist = datalist;
        this.group = group;
    }

    /**
     * Swaps the reference only; no observers are notified here.
     */
    public void setData(List<T> datalist) {
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public T getItem(int position) {
        // An index out of range is caught and yields null instead of an exception.
        try {
            return datalist.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder;
        if (convertView == null) {
            holder = onCreateViewHodel();
            convertView = holder.getItemView();

            holder.setPosition(position);
            holder.setData(datalist.get(position));

            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder stored as its tag when this method first created
            // it.
            holder = (V) convertView.getTag();
            holder.setPosition(position);
            holder.setData(datalist.get(position));
        }

        return convertView;
    }

    public List<T> getDatas(){
        return datalist;
    }

    protected abstract V onCreateViewHodel();
}
