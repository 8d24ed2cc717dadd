/*
 * Shares a web page to a WeChat chat (type 0) or to Moments (type 1) and holds the result until
 * the user comes back. init registers the app ID and sets wxState; share builds the message,
 * fetches the thumbnail, sends the request and sets the WxShareHelper flag. The result then moves
 * through lazyWxState: 1 after share, 2 once toWxsendMessage presumes success, and 3 once
 * wxShareResult stores WeChat's real code. backWxsendMessage then calls the stored OnShareResult
 * and resets to 0.
 */
package com.jaltano.bnsmallsdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.share.entity.BnShareInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WxManager {

	private int wxState = 0; // 1 表示 已初始化
	private IWXAPI wxAPI;

	// 只在分享时使用的回调生命周期
	private int lazyWxState = 0;
	/**
	 * Result handed over by backWxsendMessage, where 1 means success and 0 failure; it is reset to
	 * 0 and the default failure text before each share.
	 */
	private int lazyCode = 0;
	private String lazyMessage = "微信分享失败";
	private OnShareResult onShareResult;
	private int type;
	
	public void init(){
		wxState = 0;
		InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
		if(initEntity == null
				|| TextUtils.isEmpty(initEntity.getWxshare_appid())){
		}else{
			String appID = initEntity.getWxshare_appid();
			SmallLog.show("WxManager","wx app id " + appID);
			wxAPI = WXAPIFactory.createWXAPI(BnSmallManager.getInstance().getContext(), appID, true);
			wxAPI.registerApp(appID);
			wxState = 1;
		}
	}

	public IWXAPI getWxAPI() {
		return wxAPI;
	}

	public void share(int type, BnShareInfoEntity bnShareInfoEntity, OnShareResult onShareResult){
		SmallLog.show("WxManager", "wx share type is "+ type);
		if(onShareResult == null){
			return;
		}
		if(wxState == 0){
			onShareResult.result(lazyCode, lazyMessage);
			return;
		}
		// A second share while one is pending is answered at once with the pending share's current
		// code and message, not with its own outcome.
		if(lazyWxState != 0){
			onShareResult.result(lazyCode, lazyMessage);
			return;
		}
		// The state is set before the asynchronous download, so a share started during the
		// download is rejected.
		lazyWxState = 1; // 等待
		cleanLazyData();
		this.onShareResult = onShareResult;
		this.type = type;

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = bnShareInfoEntity.getJump_url();
		final WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = bnShareInfoEntity.getTitle();
		msg.description = bnShareInfoEntity.getDescribe();

		downloadPicToBitmap(bnShareInfoEntity.getImg_url(), new DownloadPicCallBack() {
			@Override
			public void result(Bitmap bitmap) {
				// A failed or undecodable download still sends the message, just without a
				// thumbnail.
				if(bitmap != null){
					msg.setThumbImage(bitmap);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;

				// Here type is the method parameter, not the field; only 0 and 1 send a request.
				if (type == 0) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxAPI.sendReq(req);
					// Marks that the app has left for WeChat, so the entry activity's callback can
					// clear the mark.
					WxShareHelper.getInstance().ToWx();
				} else if (type == 1) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxAPI.sendReq(req);
					WxShareHelper.getInstance().ToWx();
				}
			}
		});

	}

	private void cleanLazyData(){
		lazyCode = 0;
		lazyMessage = "微信分享失败";
	}

	// 跳转 到微信
	public void toWxsendMessage(){
		SmallLog.show("WxManager", "toWxsendMessage");
		// With no share pending (state 0), this method, backWxsendMessage and wxShareResult all do
		// nothing.
		if(lazyWxState == 0){
			// 不处理
		}else{
			if(wxState == 1){
				// Reaching WeChat is taken as success for now; a later wxShareResult overwrites it
				// with WeChat's real code.
				lazyWxState = 2;
				lazyCode = 1;
				lazyMessage = "分享成功";
			}else{
			}
		}
	}
	// 返回 原页面refresh
	public void backWxsendMessage(){
		if(lazyWxState == 0){
			// 不处理
		}else{
			if(wxState == 1){
				// Reports first and resets afterwards, so the caller sees the stored result and
				// the next share starts from state 0 with default values.
				callBackResult();
				cleanLazyData();
				lazyWxState = 0;
			}else{

			}
		}
	}
	public void wxShareResult(int code, String msg){
		if(lazyWxState == 0){
			// 不处理
		}else{
			if(wxState == 1){
				lazyWxState = 3;
				lazyCode = code;
				lazyMessage = msg;
			}else{

			}
		}
	}
	private void callBackResult(){
		Map<String, String> extra = new HashMap<>();
		extra.put("id", BnSmallManager.getInstance().getInitEntity().getWxshare_appid());
		extra.put("type", "2");

		if(null != onShareResult){
			onShareResult.result(lazyCode, lazyMessage);
		}
	}

	private String buildTransaction(final String type) {
		// Yields "webpage" followed by the current time in milliseconds, so requests built in
		// different milliseconds get distinct transaction IDs.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void downloadPicToBitmap(String url, final DownloadPicCallBack downloadPicCallBack){
		if(downloadPicCallBack == null){
			return;
		}
		if(TextUtils.isEmpty(url)){
			downloadPicCallBack.result(null);
			return;
		}

		BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();

		// Network failure, any exception while reading and bytes that BitmapFactory cannot decode
		// all pass null on, so the share still goes out.
		bnHttpHelper.download(url, null, 0L, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				SmallLog.show("WxManager", "download pic error " + e.getMessage());
				downloadPicCallBack.result(null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				try{
					is = response.body().byteStream();
					Bitmap bmp = BitmapFactory.decodeStream(is);
					downloadPicCallBack.result(bmp);
				}catch(Exception e){
					e.printStackTrace();
					downloadPicCallBack.result(null);
				}finally {
					if(is!=null){
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	public interface DownloadPicCallBack{
		void result(Bitmap bitmap);
	}


}
