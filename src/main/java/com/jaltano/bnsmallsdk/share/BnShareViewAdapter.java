/*
 * Binds a list of share targets to rows. The adapter takes its list storage and row handling from
 * BnListAdapter and only supplies the row holder, built from the bn_item_share layout resolved
 * through UIManager.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BnListAdapter;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;

public class BnShareViewAdapter extends BnListAdapter<ShareViewEntity, BnShareViewHolder> {

	public BnShareViewAdapter(Context context) {
		super(context);
	}

	public BnShareViewAdapter(Context context, List<ShareViewEntity> datalist) {
		super(context, datalist);
	}

	public BnShareViewAdapter(Context context, List<ShareViewEntity> datalist, ViewGroup group){
		super(context, datalist, group);
	}


	/**
	 * Called by the base adapter for each new row; context and group are the base-class fields set
	 * by the constructors.
	 */
	@Override
	protected BnShareViewHolder onCreateViewHodel() {
		return new BnShareViewHolder(context,
				UIManager.getLayout(context, BnR.layout.bn_item_share), group);
	}

}
