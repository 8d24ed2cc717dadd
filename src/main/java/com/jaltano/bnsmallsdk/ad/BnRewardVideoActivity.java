/*
 * Plays one rewarded video ad full screen and reports each stage to BnVideoManager through
 * bnVideoResult. onCreate reads the ad from the intent bundle and inflates a playing view and an
 * end view into one frame. It fills both views with title, copy, icon and cover, then plays the
 * video from a disk cache keyed by the MD5 of the ad ID, downloading it first when no cached file
 * exists. VideoView callbacks feed one listener: the first prepare starts a countdown polled every
 * 100 ms, and completion swaps to the end view and reports completion and reward. The videoState
 * field gates the back key, pause and resume, and error reporting; network callbacks arrive off
 * the main thread and post their UI work to the main looper.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @explain 激励视频展示页面
 */
public class BnRewardVideoActivity extends Activity {
    ////////////////////////////////      日志打印      //////////////////////////////
    private void showLog(String msg) {
        SmallLog.show("BnRewardVideoActivity", msg);
    }

    ////////////////////////////////      控件      //////////////////////////////
    private FrameLayout parentView;// 父视图
    private View adView;// 广告视图
    private View finishView;// 广告结束视图
    private VideoView bnVideoView;// 视频
    private TextView bnTvTime;// 时间
    private ImageView bnIvVoice;// 声音按钮
    private RelativeLayout bnRlBanner;// 广告位
    private ImageView bnIvHead;// 头像
    private TextView bnTvName;// 应用名称
    private TextView bnTvContent;// 应用介绍
    private Button bnBtnClick;// 跳转按钮
    private ProgressBar bnPbLoad;// 加载框
    private ImageView bnEndIvHead;// 封面背景
    private ImageView bnEndIvClose;// 关闭按钮
    private ImageView bnEndIvIcon;// 头像
    private TextView bnEndTvName;// 名称
    private TextView bnEndTvContent;// 内容
    private Button bnEndBtnAction;// 安装按钮

    ////////////////////////////////      视频状态及参数信息      //////////////////////////////
    /**
     * @explain 0-播放前,1-播放中,2-播放暂停,3-页面销毁
     */
    private int videoState = 0;
    /**
     * Kept across prepares so that onPrepared can reapply the mute after the player is reopened on
     * resume.
     */
    private boolean isVoice = true;// 是否有声音
    private MediaPlayer mediaPlayer;// 播放器对象
    /**
     * Playback position in milliseconds, captured by onPause and read by onPrepared when
     * videoState is 2 to seek back.
     */
    private long stopProgress;// 暂停时的时间进度
    /**
     * Seconds left as shown on screen; timeRunnable stops rescheduling itself once this reaches 1
     * or less.
     */
    private int videoTime;// 视频时间
    /**
     * Video length in whole seconds, rounded up; also halved on older systems to decide whether a
     * resumed video seeks back.
     */
    private int totalTime;// 总时间
    /**
     * Cleared for 800 ms after each handled click so that a double tap reaches clickAdButton only
     * once.
     */
    private boolean canClick = true;// 点击控制

    ////////////////////////////////      数据      //////////////////////////////
    private String adId;// 广告位ID
    private BnVideoInfoEntity bnVideoInfoEntity;// 视频信息
    /**
     * Stays null until an icon decodes, so a click before that passes null to clickAdButton.
     */
    private Bitmap iconBitmap;// 保存图标对象用于点击跳转

    ////////////////////////////////      视频播放状态回调      //////////////////////////////
    private BnOnRewardVideoListener bnOnRewardVideoListener = new BnOnRewardVideoListener() {
        @Override
        public void create() {
            // Runs before the video is loaded: the banner, voice button and timer stay hidden and
            // the spinner shows until videoShow.
            videoState = 0;
            showLog("reward create");
            bnRlBanner.setVisibility(View.GONE);
            bnIvVoice.setVisibility(View.GONE);
            bnTvTime.setVisibility(View.GONE);
            bnPbLoad.setVisibility(View.VISIBLE);
        }

        @Override
        public void videoShow(MediaPlayer mp) {
            // Only the first prepare sends BN_VIDEO_SHOW and starts the timer; the resume path
            // sets videoState to 1 before calling here, so it is skipped.
            if (videoState < 1) {
                videoState = 1;
                showLog("reward show, video total time " + bnVideoView.getDuration());
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                bnRlBanner.setVisibility(View.VISIBLE);
                bnIvVoice.setVisibility(View.VISIBLE);
                bnPbLoad.setVisibility(View.GONE);
                // A 15300 ms video gives 15.3, rounded up to 16. An unknown duration of -1 gives
                // ceil(-0.001), which is 0, so the timer branch is skipped.
                int videoTemp = (int) Math.ceil(bnVideoView.getDuration() / 1000.0);
                videoTime = videoTemp;
                totalTime = videoTemp;
                if (videoTime > 0) {
                    timeHandler.postDelayed(timeRunnable, 100);
                    bnTvTime.setText(videoTime + "");
                    bnTvTime.setVisibility(View.VISIBLE);
                } else
                    showLog("reward show, get video time error " + videoTime);
            }
        }

        @Override
        public void videoError(MediaPlayer mp, int what, int extra) {
            showLog("play video error " + what);
            bnPbLoad.setVisibility(View.GONE);
            // The player's what code is prefixed to the message, e.g. what 1 gives "[1]" followed
            // by the error text, and the page then closes.
            getAdError("[" + what + "]" + UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }

        @Override
        public void videoCompletion(MediaPlayer mp) {
            showLog("play video completion ");
            // finishView was added to the frame after adView, so it draws on top; the video view
            // is also hidden.
            finishView.setVisibility(View.VISIBLE);
            bnVideoView.setVisibility(View.GONE);
            // Completion is reported before the reward event, and both are sent on every
            // completion callback.
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_COMPLE, UIManager.getText(BnR.string.bn_tips_ad_show_complete));
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_REWARDVERIFY, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
        }
    };
    private Handler timeHandler;
    /**
     * Countdown tick, run on timeHandler every 100 ms so that the shown second changes soon after
     * the real one.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 得到视频当前的播放位置
                int videoCurrentPosition = bnVideoView.getCurrentPosition();
                double position = (videoCurrentPosition / 1000.0);
                // With totalTime 16 and position 4500 ms, floor(4.5) is 4 and the count becomes
                // 12; the text is only touched when this number changes.
                int videoTemp = totalTime - ((int) Math.floor(position));
                if (videoTemp != videoTime) {
                    videoTime = videoTemp;
                    bnTvTime.setText(videoTime + "");
                }
            } catch (Exception e) {
                showLog("query video time error " + e.getMessage());
                e.printStackTrace();
            }
            // The loop ends once the count reaches 1, which then stays on screen until completion
            // swaps views. If reading the position throws, videoTime is unchanged and the loop
            // continues.
            if (videoTime > 1)
                timeHandler.postDelayed(this, 100);
        }
    };

    //////////////////////////////////////////////////////// Activity重载方法  ///////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system recreates with saved state is not restored; it reports a show
        // error and finishes.
        if (savedInstanceState != null) {
            showLog("onCreate and savedInstanceState is not null");
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
        } else {
            showLog("onCreate");
            setContentView(UIManager.getLayout(this, BnR.layout.bn_activity_reward_video));
            initData();
            // initData leaves the entity null when the intent, bundle or entity is missing, or
            // when anything in it throws.
            if (bnVideoInfoEntity == null)
                getAdError(UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            else {
                // Created only on the success path; onDestroy checks it for null before removing
                // callbacks.
                timeHandler = new Handler(Looper.getMainLooper());
                initView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused; the saved position is applied later in onPrepared.
        if (videoState == 1 && bnVideoView != null) {
            showLog("stop video on pause");
            stopProgress = bnVideoView.getCurrentPosition();
            bnVideoView.pause();
            videoState = 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No seek is done here; the seek and restart happen in onPrepared, which sees videoState
        // 2.
        if (videoState == 2 && bnVideoView != null) {
            showLog("start video on onResume");
            bnVideoView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that a getAdError triggered later by a pending callback finishes without
        // reporting an error.
        videoState = 3;
        // Removes any pending tick before both references are cleared.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler = null;
            timeRunnable = null;
        }
        // adView is non-null only after initView inflated it, which also means bnVideoView was
        // looked up.
        if (adView instanceof ViewGroup) {
            try {
                bnVideoView.stopPlayback();
                ((ViewGroup) adView).removeView(bnVideoView);
                bnVideoView = null;
                showLog("remove video");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @explain 监听硬件按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events for back are handled here; all other keys go to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 监听返回按钮
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back closes the page with BN_VIDEO_CLOSE only before the first prepare. Once
                // playback has begun the key is consumed and ignored, so the end view's close
                // button becomes the way out.
                if (videoState < 1) {
                    BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //////////////////////////////////////////////////////// 数据处理方法  ///////////////////////////////////////////////////////////
    private void initData() {
        // Reset on each data load so the first click after opening is accepted.
        canClick = true;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // 设置横竖屏
                try {
                    // Extra "0" selects landscape; any other value, a missing extra or an
                    // exception selects portrait.
                    String orientation = intent.getStringExtra("orientation");
                    if ("0".equals(orientation)) {
                        showLog("the orientation is LANDSCAPE");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Expects a bundle under "bn_bundle" holding a Serializable entity under
                // "ad_data"; a missing bundle throws and is caught below.
                Bundle bundle = intent.getBundleExtra("bn_bundle");
                AdObtainV2Entity adObtainV2Entity = (AdObtainV2Entity) bundle.getSerializable("ad_data");
                adId = adObtainV2Entity.getAdunion_adid();
                if (adObtainV2Entity != null)
                    bnVideoInfoEntity = adObtainV2Entity.getBn_adinfo();
            } else showLog("init data error, intent is null");
        } catch (Exception e) {
            showLog("init data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @explain 关闭页面,并给出错误信息
     */
    private void getAdError(String msg) {
        // Errors are reported only while the page is alive; finish runs in every case.
        if (videoState < 3)
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_ERROR, msg);
        finish();
    }

    //////////////////////////////////////////////////////// 视图处理方法  ///////////////////////////////////////////////////////////
    private void initView() {
        // START is reported before the views are looked up, so a layout failure reports START and
        // then ERROR.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_START, UIManager.getText(BnR.string.bn_tips_ad_show_start));
        parentView = findViewById(UIManager.getID(this, BnR.id.bn_fl_content));
        if (parentView == null) {
            showLog("parentView is null");
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_page_loading_error)));
        } else {
            // Inflated with the parent for layout params but not attached; it is added explicitly
            // below with MATCH_PARENT params.
            adView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_view_reward_video), parentView, false);
            if (adView != null) {
                bnVideoView = adView.findViewById(UIManager.getID(this, BnR.id.bn_vv));
                bnTvTime = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_time));
                bnRlBanner = adView.findViewById(UIManager.getID(this, BnR.id.bn_rl_banner));
                bnIvHead = adView.findViewById(UIManager.getID(this, BnR.id.bn_iv_head));
                bnTvName = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_name));
                bnBtnClick = adView.findViewById(UIManager.getID(this, BnR.id.bn_btn_click));
                bnTvContent = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_content));
                bnIvVoice = adView.findViewById(UIManager.getID(this, BnR.id.bn_iv_voice));
                bnPbLoad = adView.findViewById(UIManager.getID(this, BnR.id.bn_pb_load));

                // The end layout depends on the orientation requested in initData: in portrait,
                // screen_pattern "1" picks the horizontal layout and other values the vertical
                // one; in landscape the game layout is used.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if ("1".equals(bnVideoInfoEntity.getScreen_pattern()))
                        finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_horizontal), parentView, false);
                    else
                        finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_vertical), parentView, false);
                } else
                    finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_game_h), parentView, false);

                // Hidden until videoCompletion makes it visible.
                finishView.setVisibility(View.GONE);
                if (finishView != null) {
                    bnEndIvHead = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_head));
                    bnEndIvClose = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_close));
                    bnEndIvIcon = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_icon));
                    bnEndTvName = finishView.findViewById(UIManager.getID(this, BnR.id.bn_tv_name));
                    bnEndTvContent = finishView.findViewById(UIManager.getID(this, BnR.id.bn_tv_content));
                    bnEndBtnAction = finishView.findViewById(UIManager.getID(this, BnR.id.bn_btn_action));
                }

                adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Order matters: adView is added first and finishView second, so the end view lies
                // above the video.
                parentView.addView(adView);
                finishView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentView.addView(finishView);

                // create runs before setData so that the spinner is visible while the icon, cover
                // and video are loading.
                bnOnRewardVideoListener.create();
                setData();
            } else {
                showLog("adview is null");
                getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_start)));
            }
        }
    }

    /**
     * @explain 设置展示的数据
     */
    private void setData() {
        // Both the banner and the end view show the same title and copy.
        bnTvName.setText(bnVideoInfoEntity.getApp_title());
        bnEndTvName.setText(bnVideoInfoEntity.getApp_title());
        bnTvContent.setText(bnVideoInfoEntity.getApp_copywriting());
        bnEndTvContent.setText(bnVideoInfoEntity.getApp_copywriting());

        // Starts with the open icon, matching isVoice's initial true; the toggle does nothing
        // until onPrepared has stored mediaPlayer.
        bnIvVoice.setImageResource(UIManager.getDrawable(this, BnR.drawable.bn_voice_open));
        bnIvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (isVoice) {
                        showLog("close voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_close));
                        mediaPlayer.setVolume(0f, 0f);
                        isVoice = false;
                    } else {
                        showLog("open voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_open));
                        mediaPlayer.setVolume(1f, 1f);
                        isVoice = true;
                    }
                }
            }
        });
        // Closing from the end view always reports BN_VIDEO_CLOSE; no reward event is sent here.
        bnEndIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLog("close video activity");
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                finish();
            }
        });
        // Both buttons share clickAction and therefore its 800 ms click guard.
        bnBtnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction();
            }
        });
        bnEndBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction();
            }
        });
        // The icon and cover load asynchronously, so the video may start playing before they
        // appear.
        showAppIcon();
        showAppCover();

        // 根据跳转类型展示跳转按钮
        if ("1".equals(bnVideoInfoEntity.getJump_type())) {
            bnBtnClick.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_download_new)));
            bnEndBtnAction.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_download_new)));
        } else {
            bnBtnClick.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_look_new)));
            bnEndBtnAction.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_look_new)));
        }
        // Video loading comes last, after every view it touches has been set up.
        loadVideo();
    }

    /**
     * @explain 展示应用头像
     */
    private void showAppIcon() {
        // A cache hit only means the file exists; a file that fails to decode leaves the image
        // unset and is not fetched again.
        if (getExistsFromCache("icon")) {
            try {
                showLog("get icon form cache");
                // The icon cache path is the SD card path plus "/icon/" plus the MD5 of the ad ID.
                String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
                filepath += "/icon/" + HashUtils.md5(adId);
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                if (bitmap != null) {
                    iconBitmap = bitmap;
                    bnIvHead.setImageBitmap(bitmap);
                    bnEndIvIcon.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                showLog("get icon cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            showLog("will request icon form http");
            // clearCache empties the whole icon folder, not just this ad's file, so at most one
            // ad's icon stays cached at a time.
            clearCache("icon");
            getHttpPic(bnVideoInfoEntity.getApp_icon(), "icon", new OnDownloadPicCallback() {
                @Override
                public void finish(int code, Bitmap bitmap) {
                    // The download callback runs on the network thread, so the image views are
                    // updated from a main-looper post.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 1 with a bitmap is success; any other result only logs and
                            // leaves the image unset.
                            if (code == 1 && bitmap != null) {
                                iconBitmap = bitmap;
                                bnIvHead.setImageBitmap(bitmap);
                                bnEndIvIcon.setImageBitmap(bitmap);
                            } else
                                showLog("download icon error " + code);
                            handler.removeCallbacks(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * @explain 填充封面背景
     */
    private void showAppCover() {
        // Same cache-or-download flow as the icon, using the "cover" folder and feeding only the
        // end view's background image.
        if (getExistsFromCache("cover")) {
            try {
                showLog("get cover form cache");
                String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
                filepath += "/cover/" + HashUtils.md5(adId);
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                if (bitmap != null) {
                    bnEndIvHead.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                showLog("get cover cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            clearCache("cover");
            // The cover URL comes from the entity unchanged; only the video URL passes through
            // decodeUrl.
            getHttpPic(bnVideoInfoEntity.getCover(), "cover", new OnDownloadPicCallback() {
                @Override
                public void finish(int code, Bitmap bitmap) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1 && bitmap != null) {
                                bnEndIvHead.setImageBitmap(bitmap);
                            } else
                                showLog("download cover error " + code);
                            handler.removeCallbacks(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * @explain 拉取视频
     */
    private void loadVideo() {
        // LOAD is reported before the URL is checked, so an empty URL reports LOAD and then ERROR.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_start));
        String videoUrl = bnVideoInfoEntity.getVideo_url();
        // decodeUrl returns its input when decoding fails or yields an empty string, so the URL is
        // empty here only when the stored value is empty or null.
        String cacheUrl = decodeUrl(videoUrl);
        if (TextUtils.isEmpty(cacheUrl)) {
            showLog("load video error, url is null");
            getAdError(UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
        } else {
            // An existing file counts as a full video because the download path deletes partial or
            // size-mismatched files.
            if (getExistsFromCache("video")) {
                showLog("load video form cache");
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CACHE, UIManager.getText(BnR.string.bn_tips_get_ad_from_cache));
                playVideo();
            } else {
                showLog("will download video form http");
                // Empties the whole video folder before the new download, so only one video stays
                // cached at a time.
                clearCache("video");
                // Adapts download results to the main thread: start only logs, progress is
                // ignored, complete plays the video, and fail and loadfail close the page with an
                // error.
                DownloadListener downloadListener = new DownloadListener() {
                    @Override
                    public void start(long totalSize) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLog("start download video");
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void loading(int progress) {
                    }

                    @Override
                    public void complete(String filePath) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLog("complete download video");
                                playVideo();
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLog("fail download video " + code + " " + msg);
                                getAdError("[" + code + "]" + UIManager.getText(BnR.string.bn_tips_ad_loading_error));
                                handler.removeCallbacks(this);
                            }
                        });
                    }

                    @Override
                    public void loadfail(String text) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLog("loadfail download video " + text);
                                getAdError(UIManager.getText(BnR.string.bn_tips_ad_loading_error));
                                handler.removeCallbacks(this);
                            }
                        });
                    }
                };
                // The callback below writes the response body to disk itself and drives
                // downloadListener.
                BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
                bnHttpHelper.download(cacheUrl, downloadListener, 0, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        downloadListener.fail(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An error page is no video; it must not be cached.
                        if (!response.isSuccessful()) {
                            response.close();
                            downloadListener.fail(response.code(), response.message());
                            return;
                        }
                        // contentLength is -1 when the server sends no length.
                        long total = response.body().contentLength();
                        downloadListener.start(total);

                        InputStream is = null;
                        FileOutputStream fOut = null;
                        File myFile = null;
                        // The body is copied to the file in 2048-byte chunks.
                        byte[] buff = new byte[2048];
                        try {
                            is = response.body().byteStream();
                            String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
                            filepath += "/video";
                            File file = new File(filepath);
                            if (!file.exists()) file.mkdirs();
                            // Named by the MD5 of the ad ID, the same name that getExistsFromCache
                            // and playVideo look up.
                            myFile = new File(file, HashUtils.md5(adId));

                            fOut = new FileOutputStream(myFile);
                            int len = 0;
                            while ((len = is.read(buff)) != -1)
                                fOut.write(buff, 0, len);
                            long size = myFile.length();
                            // total is -1 when the length is unknown, e.g. a chunked response.
                            if (total >= 0 && total != size) {
                                // For example, an announced length of 1,000,000 bytes with 999,000
                                // written reports loadfail and removes the file.
                                downloadListener.loadfail("视频异常");
                                myFile.delete();
                            } else downloadListener.complete(String.valueOf(myFile.getAbsoluteFile()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A partial file would later be taken for a cached video.
                            if (myFile != null)
                                myFile.delete();
                            downloadListener.loadfail(e.getMessage());
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                                if (fOut != null)
                                    fOut.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * @explain 查询是否存在缓存文件
     */
    private boolean getExistsFromCache(String value) {
        // Builds the SD card path plus "/" + value + "/" + the MD5 of the ad ID and checks only
        // that the file exists, not its size; an exception counts as absent.
        try {
            String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
            filepath += "/" + value + "/" + HashUtils.md5(adId);
            File file = new File(filepath);
            if (file.exists())
                return true;
        } catch (Exception e) {
            showLog("get exists error " + value + " " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @explain 播放视频
     */
    private void playVideo() {
        try {
            String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
            filepath += "/video/" + HashUtils.md5(adId);
            // A plain file path is parsed as the URI, so it carries no scheme.
            Uri uri = Uri.parse(filepath);
            bnVideoView.setVideoURI(uri);
            bnVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    showLog("onPrepared");
                    // Stored so that the voice button can change volume; it stays null until the
                    // first prepare.
                    mediaPlayer = mp;
                    // A re-prepared player starts with sound; keep the user's mute.
                    if (!isVoice)
                        mp.setVolume(0f, 0f);
                    // State 2 means this prepare follows onPause and onResume, so playback is
                    // restored at the saved position.
                    if (videoState == 2) {
                        if (bnVideoView != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        bnVideoView.seekTo((int) stopProgress);
                                        mediaPlayer.seekTo((int) stopProgress, MediaPlayer.SEEK_CLOSEST);
                                    } else {
                                        // On older systems the saved position is used only past
                                        // half the length; with totalTime 16 the threshold is
                                        // (16/2)*1000 = 8000 ms, so a pause at 5000 ms replays
                                        // from the start and one at 9000 ms seeks back. totalTime
                                        // 15 gives 7000 ms through integer division.
                                        if ((int) stopProgress >= ((totalTime / 2) * 1000))
                                            bnVideoView.seekTo((int) stopProgress);
                                    }
                                    bnVideoView.start();

                                }
                            });
                            // Set before videoShow runs, so its state guard skips the show event
                            // and the second timer start.
                            videoState = 1;
                        }
                    }
                    // 视频准备完毕并开始播放
                    bnOnRewardVideoListener.videoShow(mp);
                }
            });
            bnVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showLog("onError");
                    bnOnRewardVideoListener.videoError(mp, what, extra);
                    // Returning true marks the error as handled, so the completion listener is not
                    // called for it.
                    return true;
                }
            });
            bnVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showLog("onCompletion");
                    bnOnRewardVideoListener.videoCompletion(mp);
                }
            });
            // Requested before preparation ends; the VideoView starts playback once it is
            // prepared.
            bnVideoView.start();
        } catch (Exception e) {
            showLog("play video error " + e.getMessage());
            e.printStackTrace();
            // Any exception while setting up playback closes the page with a show error.
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
        }
    }

    /**
     * @param tag                  icon-头像,cover-封面
     * @explain 拉取网络图片
     */
    public void getHttpPic(String url, String tag, OnDownloadPicCallback onDownloadPicCallback) {
        // With no callback, no request is made at all.
        if (onDownloadPicCallback == null)
            return;

        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        bnHttpHelper.httpget(url, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadPicCallback.finish(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is read; any other code closes the response and reports failure.
                if (response.code() == 200) {
                    long len = 0;
                    if (response.body() == null)
                        len = 0;
                    else
                        len = response.body().contentLength();
                    // A missing body or zero length counts as failure; a length of -1 (unknown)
                    // still goes on to decode.
                    if (len == 0) {
                        response.close();
                        onDownloadPicCallback.finish(0, null);
                        return;
                    }
                    InputStream is = null;
                    FileOutputStream fOut = null;
                    try {
                        is = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            // The caller gets the bitmap before the file is written; if writing
                            // then throws, the catch also calls finish(0, null), so the caller can
                            // receive both calls.
                            onDownloadPicCallback.finish(1, bitmap);
                            String filepath = FileUtils.getSDCardPath("richeer/Ad/reward");
                            filepath += "/" + tag;
                            File file = new File(filepath);
                            if (!file.exists()) file.mkdirs();
                            File myFile = new File(file, HashUtils.md5(adId));
                            fOut = new FileOutputStream(myFile);
                            // Saved as JPEG at quality 100 whatever the source format, named by
                            // the MD5 of the ad ID in the tag's folder.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        } else
                            onDownloadPicCallback.finish(0, null);
                    } catch (Exception e) {
                        onDownloadPicCallback.finish(0, null);
                        showLog("load pic error " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (is != null)
                            is.close();
                        if (fOut != null)
                            fOut.close();
                    }
                } else {
                    response.close();
                    onDownloadPicCallback.finish(0, null);
                }
            }
        });
    }

    /**
     * @param tag icon-图标,cover-封面,video-视频
     * @explain 删除不同的缓存
     */
    private void clearCache(String tag) {
        try {
            // Deletes every file in the tag's folder, whichever ad it belonged to; an exception is
            // only logged.
            String filepath = FileUtils.getSDCardPath("richeer/Ad/reward") + "/" + tag;
            File file = new File(filepath);
            File[] filelist = file.listFiles();
            if (filelist.length >= 1) {
                for (int i = 0; i < filelist.length; i++)
                    filelist[i].delete();
            }
        } catch (Exception e) {
            showLog("clear cache from " + tag + " error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @explain 点击事件处理
     */
    private void clickAction() {
        // Clicks during the 800 ms window after a handled click are only logged.
        if (!canClick)
            SmallLog.show("BnRewardVideoActivity", "is click now");
        else {
            try {
                // canClick is cleared only after clickAdButton returns without throwing.
                BnVideoManager.getInstance().clickAdButton(iconBitmap, bnVideoInfoEntity.getApp_title(), bnVideoInfoEntity.getJump_url(), bnVideoInfoEntity.getPackage_name());
                canClick = false;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 800);
            } catch (Exception e) {
                e.printStackTrace();
                // If clickAdButton throws, the jump URL is opened directly instead and no click
                // guard is set.
                intentToWeb(bnVideoInfoEntity.getJump_url());
            }
        }
    }

    /**
     * @explain web界面跳转
     */
    private void intentToWeb(String url) {
        try {
            Intent intent = new Intent();
            // A plain VIEW intent on the URL; a failure to start it is only logged.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            showLog("into web error: " + e.getMessage());
        }
    }

    /**
     * @return 解密后字符串,解密失败时返回原字符串
     * @explain 解密加密字符串
     */
    private String decodeUrl(String value) {
        try {
            // 解码
            byte[] pwd_64 = Base64.decode(value, Base64.DEFAULT);
            // The Base64-decoded bytes and the secret from BnSmallManager are passed to
            // RC4.decry_RC4.
            String secret = BnSmallManager.getInstance().getSecret();
            String decodeUrl = RC4.decry_RC4(pwd_64, secret);
            // An empty result falls through to return the input unchanged, the same as an
            // exception.
            if (!TextUtils.isEmpty(decodeUrl)) {
                showLog("decode url success ");
                return decodeUrl;
            }
        } catch (Exception e) {
            showLog("decode url error " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Code 1 comes with a decoded bitmap; code 0 comes with null for any failure.
     */
    public interface OnDownloadPicCallback {
        void finish(int code, Bitmap bitmap);
    }

}
