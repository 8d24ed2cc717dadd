/*
 * Row holder for one share target: initView looks up the icon and label views once, and setData
 * then fills them from a ShareViewEntity.
 */
package com.jaltano.bnsmallsdk.share;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BnListViewHolder;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnShareViewHolder extends BnListViewHolder<ShareViewEntity>{

	private ImageView icon;
	private TextView name;

	public BnShareViewHolder(Context context, int layoutId, ViewGroup group) {
		super(context, layoutId, group);
	}

	@Override
	public void initView() {
		// Both IDs are resolved at runtime through UIManager, so the inflated layout must contain
		// views for bn_iv and bn_tv or setData fails on a null view.
		icon = (ImageView) itemView.findViewById(UIManager.getID(context, BnR.id.bn_iv));
		name = (TextView) itemView.findViewById(UIManager.getID(context, BnR.id.bn_tv));
	}

	@Override
	public void setData(ShareViewEntity data) {
		name.setText(data.name);
		// Types 0 to 3 pick the icon for the codes that WxManager handles as 0 and 1 and QQManager
		// handles as 2 and 3; any other value sets no image, so the icon keeps whatever it showed
		// before.
		if(data.type == 0){
			icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_wx));
		}else if(data.type == 1){
			icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_pyq));
		}else if(data.type == 2){
			icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_qq));
		}else if(data.type == 3){
			icon.setImageResource(UIManager.getDrawable(context,BnR.drawable.bn_share_qzone));
		}
	}

}
