/*
 * Shares a link card to QQ or Qzone through the Tencent SDK. init must run first: it creates the
 * Tencent instance only when the init entity carries a QQ share app ID, and until then share
 * refuses to send. share validates the entity, builds a Bundle for type 2 (QQ) or type 3 (Qzone)
 * and launches the share from the stored context. The outcome arrives later through
 * setActivityResult, which forwards it to the one shared listener. That listener reports to the
 * OnShareResult stored by the latest share call.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QQManager {

	private Tencent tencent;
	/**
	 * Starts at 0 and becomes 1 once init finds an app ID; a re-init without an ID sets it back to
	 * 0 but keeps any earlier Tencent instance.
	 */
	private int initState = 0;

	private OnShareResult onShareResult;

	public void init(){
		initState = 0;
		if(BnSmallManager.getInstance().getInitEntity() == null
				|| TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getQqshare_appid())){
		}else{
			String appID = BnSmallManager.getInstance().getInitEntity().getQqshare_appid();
			tencent = Tencent.createInstance(appID,
					BnSmallManager.getInstance().getContext().getApplicationContext());
			initState = 1;
		}
	}

	public void share(int type, BnShareInfoEntity data, OnShareResult onShareResult){
		if(onShareResult == null){
			return;
		}
		if(initState == 0){
			onShareResult.result(0,"未进行初始化，无法分享");
			return;
		}
		// The callback is stored before validation, so the shared listener reports to the latest
		// caller; a second share overwrites the first caller's callback.
		this.onShareResult = onShareResult;
		if(!judgeData(data)){
			onShareResult.result(0,"分享数据不合理。");
			return;
		}
		// Types 2 and 3 get their own keys, and the title, summary and target URL below are added
		// for every type, using the QQShare key names for Qzone as well. Any other type builds the
		// bundle but sends nothing and reports no result.
		Bundle params = new Bundle();
		if(type == 2){
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, data.getImg_url());
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  data.getTitle());
		}else if(type == 3){
			params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);//类型.
			ArrayList<String> imageUrls = new ArrayList<>();
			imageUrls.add(data.getImg_url());
			params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imageUrls);
		}
		params.putString(QQShare.SHARE_TO_QQ_TITLE,		 data.getTitle());//分享的标题
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY,	 data.getDescribe());//分享的摘要
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, data.getJump_url());//分享的跳转url

		if(tencent == null){
			onShareResult.result(0,"分享失败，识别QQ错误");
			return;
		}
		if(type == 2){
			// The cast throws ClassCastException if the context stored by BnSmallManager is not an
			// Activity.
			tencent.shareToQQ((Activity) BnSmallManager.getInstance().getContext(), params, iUiListener);
		}else if(type == 3){
			tencent.shareToQzone((Activity) BnSmallManager.getInstance().getContext(), params, iUiListener);
		}
	}

	private boolean judgeData(BnShareInfoEntity data){
		if(TextUtils.isEmpty(data.getTitle())){
			SmallLog.show("QQManager", "judge share data, title is null");
			return false;
		}
		if(TextUtils.isEmpty(data.getDescribe())){
			SmallLog.show("QQManager", "judge share data, Describe is null");
			return false;
		}
		if(TextUtils.isEmpty(data.getJump_url())){
			SmallLog.show("QQManager", "judge share data, Jump_url is null");
			return false;
		}else{
			String[] jumpUrlParts = data.getJump_url().split(":");
			if(jumpUrlParts.length <= 1){
				SmallLog.show("QQManager", "judge share data, Jump_url is not url");
				return false;
			}
		}
		if(TextUtils.isEmpty(data.getImg_url())){
			SmallLog.show("QQManager", "judge share data, Img_url is null");
			return false;
		}else{
			String[] imgUrlParts = data.getImg_url().split(":");
			if(imgUrlParts.length <= 1){
				SmallLog.show("QQManager", "judge share data, Img_url is not url");
				return false;
			}
		}
		return true;
	}

	/**
	 * Must be called from the host Activity's onActivityResult; only the QQ and Qzone share
	 * request codes are forwarded, and nothing is forwarded before a successful init.
	 */
	public void setActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
			if(initState != 0){
				Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
			}
		}
	}

	private IUiListener iUiListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			SmallLog.show("QQManager", "qqshare back onComplete " + response.toString());
			Map<String, String> extra = new HashMap<>();
			extra.put("id", BnSmallManager.getInstance().getInitEntity().getQqshare_appid());
			extra.put("type", "3");
			if(null != onShareResult){
				onShareResult.result(1," 分享成功");
			}
		}

		@Override
		public void onError(UiError uiError) {
			SmallLog.show("QQManager", "qqshare back onError " + uiError.errorMessage);
			if(null != onShareResult){
				// Error text comes from BaseModel.getHttpErrorMsg applied to the SDK's code and
				// message; errors and cancels both report code 0.
				onShareResult.result(0, BaseModel.getHttpErrorMsg(uiError.errorCode, uiError.errorMessage));
			}
		}

		@Override
		public void onCancel() {
			SmallLog.show("QQManager", "qqshare back onCancel ");
			if(null != onShareResult){
				onShareResult.result(0,"分享取消");
			}
		}
	};

}
