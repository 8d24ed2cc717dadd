/*
 * Runs a per-ad-position pipeline on one Looper: fetch the position's ad source list from the
 * server, load an ad from that list with fallback, cache loaded ads, and give them to show
 * requests. Callers post WHAT_PREPARE to preload or WHAT_SHOW to display. Network and loader
 * results come back as WHAT_ADINFOED and WHAT_ADLOADED messages, so each AdLoaderInfo's queues are
 * changed from handleMessage on this handler's thread. Each position keeps FIFO queues for
 * requests awaiting the source list, loads in flight, loads awaiting a concurrency slot and shows
 * awaiting an ad, plus a buffer of loaded ads ordered by load time. Display itself is posted to
 * the main looper.
 */
package com.jaltano.bnsmallsdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BaseAdEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能：新广告的处理器
 * 详细：
 */
public class BnAdHandler extends Handler {

    /**
     * 300000 ms. cleanTimeoutCache drops buffered ads older than this before every show and every
     * load.
     */
    public static final int CACHE_TIMEOUT = 5 * 60 * 1000; // 缓存的超时时间
    /**
     * 120000 ms. A fetched source list is reused for this long; after that, load fetches it again.
     */
    public static final int REQUEST_TIMEOUT = 2 * 60 * 1000; // 请求的超时时间
    /**
     * Caps the loads running at once per position; load puts extra requests in pending.
     */
    public static final int ADLOAD_CONCURRENCY = 2; // 允许并发加载的广告数量

    public final static int WHAT_PREPARE = 1; // 准备加载广告
    public final static int WHAT_SHOW = 2; // 准备展示广告
    public final static int WHAT_ADLOADED = 3; // 广告加载结果的回调
    public final static int WHAT_ADINFOED = 4; // 请求小包广告service的回调

    /**
     * Keyed by adposId. getInfo creates entries lazily, and nothing here removes them.
     */
    private Map<String, AdLoaderInfo> infos = new HashMap<>();

    public BnAdHandler(Looper looper) {
        super(looper);
    }

    private void showLog(String msg) {
        SmallLog.show("BnAdHandler", msg);
    }

    private AdLoaderInfo getInfo(String adposId) {
        AdLoaderInfo info = infos.get(adposId);
        if (info == null) {
            info = new AdLoaderInfo(adposId);
            infos.put(adposId, info);
        }
        return info;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A preload goes through load. Its result reaches the load callback, and a successful
            // ad stays in the buffer for a later show.
            case WHAT_PREPARE: {
                if (msg.obj instanceof BnAdV3Request) {
                    BnAdV3Request bnAdV3Request = (BnAdV3Request) msg.obj;
                    AdLoaderInfo info = getInfo(bnAdV3Request.getAdposId());
                    this.load(info, bnAdV3Request);
                }
                break;
            }
            case WHAT_SHOW: {
                if (msg.obj instanceof BnAdV3Request) {
                    BnAdV3Request bnAdV3Request = (BnAdV3Request) msg.obj;
                    AdLoaderInfo info = getInfo(bnAdV3Request.getAdposId());
                    cleanTimeoutCache(info); // 清理过期的缓存
                    // A cached ad, if any survived pruning, is used at once, so the request never
                    // enters shows.
                    if (!info.buffer.isEmpty()) { // 可以展示广告
                        this.showAdFromCache(info, bnAdV3Request); // 展示广告
                    } else { // 不能展示广告
                        info.shows.add(bnAdV3Request); // 记录这次展示行为
                        // 检查加载节奏，保证每个展示都可得到广告数据
                        if (info.shows.size() > info.loads.size() + info.pending.size() + info.requests.size()) {
                            this.load(info, bnAdV3Request); // 调用开始加载，这里直接调用，保证时效性
                        }
                    }
                }
                break;
            }
            case WHAT_ADLOADED: {
                if (msg.obj instanceof AdEdEntity) {
                    AdEdEntity adEdEntity = (AdEdEntity) msg.obj;
                    // 获取当前广告位的信息
                    AdLoaderInfo info = getInfo(adEdEntity.adposId);

                    // 处理广告数据
                    if (adEdEntity.code == BN_Constant.AD_ERROR) { // 广告加载失败
                        // Only a code equal to AD_ERROR counts as failure here. loadAd sends
                        // AD_LOAD on success and AD_ERROR once every source has failed.
                        this.loadAdError(info, adEdEntity); // 广告加载失败的处理
                    } else { // 广告加载成功
                        this.loadAdSuccess(info, adEdEntity); // 广告加载成功的处理
                    }

                    // 检查pending
                    if (!info.pending.isEmpty()) { // 有等待中的广告
                        BnAdV3Request bnAdV3Request = info.pending.get(0);
                        info.pending.remove(0);
                        this.load(info, bnAdV3Request);
                    }
                }
                break;
            }
            case WHAT_ADINFOED: {
                if (msg.obj instanceof AdHttpEntity) {
                    AdHttpEntity adHttpEntity = (AdHttpEntity) msg.obj;
                    // 获取当前广告位的信息
                    AdLoaderInfo info = getInfo(adHttpEntity.adposId);

                    // 处理广告数据
                    if (adHttpEntity.code != Constant.CODE_SUCCESS) { // 广告信息请求失败
                        this.requestAdError(info, adHttpEntity);// 请求失败的处理
                    } else { // 广告请求成功
                        this.requestAdSuccess(info, adHttpEntity);// 请求成功的处理
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 开始加载广告
     *
     * @param info 该广告位的信息
     * @param bnAdV3Request 展示广告的信息
     */
    private void load(AdLoaderInfo info, BnAdV3Request bnAdV3Request) {
        // The buffer holds at most 10 ads after pruning. A request beyond that fails through its
        // load callback and is not queued anywhere.
        this.cleanTimeoutCache(info); // 清理过期的缓存
        if (info.buffer.size() >= 10) {
            // 不再允许展示广告
            this.showLog("the buffer greater than 10");
            if (bnAdV3Request.getLoadCb() != null) {
                bnAdV3Request.getLoadCb().onResult(BN_Constant.AD_ERROR, "\u77ed\u65f6\u95f4\u52a0\u8f7d\u5e7f\u544a\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", null);
            }
            return;
        }
        // 没有请求过 亦或者 上次请求已过期
        long nowTime = System.currentTimeMillis();
        // The list is fetched again when none has been fetched yet or the last one is older than
        // REQUEST_TIMEOUT.
        if (info.adinfo == null || nowTime - info.requestTime > REQUEST_TIMEOUT) { // 请求广告数据
            info.requests.add(bnAdV3Request); // 记录这次请求行为
            this.showLog("wait to request");
            // Only the first queued request starts a network call. Later ones wait in requests
            // until requestAdSuccess replays them, or until requestAdError issues the next call.
            if (info.requests.size() == 1) { // 表示有新的请求
                this.requestAd(info.adposId); // 开始请求广告的具体数据
            }
        } else { // 已经请求过
            if (info.loads.size() >= ADLOAD_CONCURRENCY) { // 超过了并发数
                // 放入待加载广告列表，等待有广告完成加载时重新调用load()方法启动加载
                info.pending.add(bnAdV3Request);
                this.showLog("add ad to pending");
            } else {
                info.loads.add(bnAdV3Request); // 记录这次加载行为
                // Loading always starts at index 0 of the sorted source list and falls back down
                // it.
                this.loadAd(info.adposId, info.adinfo, bnAdV3Request.getParams(), 0); // 开始加载广告
            }
        }
    }

    /**
     * 从服务器获取广告的具体内容
     *
     * @param adposId 广告位的唯一标识
     */
    private void requestAd(final String adposId) {
        // 使用请求广告的接口
        MainModel mainModel = new MainModel();
        // The result is posted back as WHAT_ADINFOED, whatever thread the callback runs on, so the
        // queues are touched only from handleMessage. On failure, the entity carries null data.
        mainModel.showAd(adposId, new MainModel.ShowAdCallBack() {
            @Override
            public void result(int code, String message, List<AdObtainV2Entity> data) {
                showLog("request service result " + code);
                if (code == Constant.CODE_SUCCESS) {
                    AdHttpEntity adHttpEntity = new AdHttpEntity(adposId, data, code, message);
                    BnAdHandler.this.sendMessage(BnAdHandler.this.obtainMessage(WHAT_ADINFOED, adHttpEntity));
                } else {
                    // 请求失败
                    AdHttpEntity adHttpEntity = new AdHttpEntity(adposId, null, code, message);
                    BnAdHandler.this.sendMessage(BnAdHandler.this.obtainMessage(WHAT_ADINFOED, adHttpEntity));
                }

            }
        });
    }

    /**
     * 请求广告信息失败的处理
     *
     * @param info 该广告位的信息
     * @param adHttpEntity 从网络获取的广告信息
     */
    private void requestAdError(AdLoaderInfo info, AdHttpEntity adHttpEntity) {
        // The request is paired with a waiting show when shows are at least as many as all
        // outstanding requests, loads and pending. For example, requests 1, loads 0, pending 0 and
        // shows 1 gives 1 <= 1, so the oldest request and the oldest show both fail. Otherwise
        // only the oldest request fails.
        if (info.requests.size() + info.loads.size() + info.pending.size() <= info.shows.size()) { // 检查展示是否多于加载
            this.showLog("request error, show size > load");
            BnAdV3Request loadRequest = info.requests.get(0);
            info.requests.remove(0);
            if (loadRequest.getLoadCb() != null) {
                loadRequest.getLoadCb().onResult(BN_Constant.AD_ERROR, "\u8bf7\u6c42\u670d\u52a1\u5668\u6570\u636e\u5931\u8d25", null);
            }
            // 但、要回调展示行为
            BnAdV3Request showRequest = info.shows.get(0);
            info.shows.remove(0);
            if (showRequest.getShowCb() != null) {
                showRequest.getShowCb().onResult(BN_Constant.AD_ERROR, "\u8bf7\u6c42\u670d\u52a1\u5668\u6570\u636e\u5931\u8d25", null);
            }
        } else {
            // 有广告加载行为，回调要与加载对应
            this.showLog("request error, show size < load");
            BnAdV3Request bnAdV3Request = info.requests.get(0);
            info.requests.remove(0);
            if (bnAdV3Request.getLoadCb() != null) {
                bnAdV3Request.getLoadCb().onResult(BN_Constant.AD_ERROR, "\u8bf7\u6c42\u670d\u52a1\u5668\u6570\u636e\u5931\u8d25", null);
            }
        }
        // Requests still queued get one new network call. Each failure pops one request, so the
        // retries end once the queue is empty.
        if (!info.requests.isEmpty()) { // 还有未满足的请求，立即调用请求广告的方法
            this.showLog("start next request");
            this.requestAd(info.adposId);
        }
    }

    /**
     * 请求广告信息成功的处理
     *
     * @param info 该广告位的信息
     * @param adHttpEntity 从网络获取的广告信息
     */
    private void requestAdSuccess(AdLoaderInfo info, AdHttpEntity adHttpEntity) {
        // 记录广告的内容
        List<AdObtainV2Entity> sortList = this.sortDatas(adHttpEntity.adinfo);
        // adinfo and requestTime are set before the replay below, so load sees a fresh list for
        // each replayed request.
        info.adinfo = sortList;
        info.requestTime = System.currentTimeMillis();
        if (!sortList.isEmpty()) {
            info.adtype = sortList.get(0).getType();
        }
        // 遍历触发广告加载行为
        for (int i = 0; i < info.requests.size(); i++) {
            BnAdV3Request bnAdV3Request = info.requests.get(i);
            this.load(info, bnAdV3Request);
        }
        // 清理请求
        info.requests = new ArrayList<>();
        this.showLog("clean all request");
    }

    /**
     * 开始加载广告
     *
     * @param adposId 广告位的唯一标识
     * @param requestData 数据表
     * @param params 其他参数
     * @param index 当前加载是从requestData哪个下标加载
     */
    private void loadAd(final String adposId, final List<AdObtainV2Entity> requestData, final Map<String, Object> params, final int index) {
        this.showLog("start load ad");
        // index walks the sorted source list, and each attempt wraps one source in a new
        // BnLoadEntity.
        AdObtainV2Entity adObtainV2Entity = requestData.get(index);
        BnLoadEntity bnLoadEntity = new BnLoadEntity(adposId, adObtainV2Entity, params);
        BnAdV3Helper bnAdV3Helper = new BnAdV3Helper();
        bnAdV3Helper.loadAdFromType(bnLoadEntity, new BnAdV3Helper.OnLoadAdListener() {
            @Override
            public void onResult(int code, String msg, BnLoadEntity bnLoadEntity) {
                showLog("load ad result " + code + "  " + msg);
                // Success is a code equal to AD_LOAD. The result is handed back to the handler
                // thread rather than changing state here.
                if (code == BN_Constant.AD_LOAD) { // 加载成功
                    AdEdEntity adEdEntity = new AdEdEntity(code, msg, adposId, bnLoadEntity);
                    BnAdHandler.this.sendMessage(BnAdHandler.this.obtainMessage(WHAT_ADLOADED, adEdEntity));
                } else { // 加载失败
                    bnLoadEntity.setErrorExtra(code, msg);// 记录错误信息以便后续调用
                    // On failure, the entity records its error, and the next source is tried. For
                    // example, with 3 sources, failures at 0 and 1 try 1 and then 2, and a failure
                    // at 2 sends AD_ERROR with the last entity.
                    if (index + 1 < requestData.size()) {
                        loadAd(adposId, requestData, params, index + 1);
                    } else {
                        // 在所有可加载的广告中无法获得，返回失败的广告加载信息
                        AdEdEntity adEdEntity = new AdEdEntity(BN_Constant.AD_ERROR, "\u672c\u6b21\u8bf7\u6c42\u7684\u6240\u6709\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25", adposId, bnLoadEntity);
                        BnAdHandler.this.sendMessage(BnAdHandler.this.obtainMessage(WHAT_ADLOADED, adEdEntity));
                    }
                }
            }
        });
    }

    /**
     * 加载广告失败
     *
     * @param info 该广告位的信息
     * @param adEdEntity 加载广告后返回的结果
     */
    private void loadAdError(AdLoaderInfo info, AdEdEntity adEdEntity) {
        // 检查是否有展示行为
        if (info.requests.size() + info.loads.size() + info.pending.size() <= info.shows.size()) {
            // 认为有展示行为，回调信息与之对应
            this.showLog("load error, show size > load");
            // The oldest in-flight load is failed. Loads in the sum above still include the one
            // just finished, so loads 1 and shows 1 gives 1 <= 1, and the oldest show is failed as
            // well.
            BnAdV3Request loadRequest = info.loads.get(0);
            info.loads.remove(0);
            if (loadRequest.getLoadCb() != null) {
                loadRequest.getLoadCb().onResult(adEdEntity.code, adEdEntity.msg, adEdEntity.bnLoadEntity);
            }
            // 但、要回调展示行为
            BnAdV3Request showRequest = info.shows.get(0);
            info.shows.remove(0);
            if (showRequest.getShowCb() != null) {
                AdObtainV2Entity adObtainV2Entity = adEdEntity.bnLoadEntity.getAdObtainV2Entity();
                // The show callback gets the failed source with a null ad object, since nothing
                // was loaded.
                BnShowEntity bnShowEntity = new BnShowEntity(info.adposId, adObtainV2Entity, showRequest.getParams(), null);
                showRequest.getShowCb().onResult(adEdEntity.code, adEdEntity.msg, bnShowEntity);
            }
        } else { // 否则认为没有展示行为
            this.showLog("load error, show size < load");
            BnAdV3Request bnAdV3Request = info.loads.get(0);
            info.loads.remove(0);
            if (bnAdV3Request.getLoadCb() != null) {
                bnAdV3Request.getLoadCb().onResult(adEdEntity.code, adEdEntity.msg, adEdEntity.bnLoadEntity);
            }
        }
    }

    /**
     * 加载广告成功
     *
     * @param info 该广告位的信息
     * @param adEdEntity 加载广告后返回的结果
     */
    private void loadAdSuccess(AdLoaderInfo info, AdEdEntity adEdEntity) {
        if (!info.loads.isEmpty()) {
            // Results arrive in completion order, so the load callback fires for the oldest entry
            // in loads, which may not be the request that produced this ad.
            BnAdV3Request bnAdV3Request = info.loads.get(0);
            info.loads.remove(0);
            this.showLog("load callback");
            if (bnAdV3Request.getLoadCb() != null) {
                bnAdV3Request.getLoadCb().onResult(adEdEntity.code, adEdEntity.msg, adEdEntity.bnLoadEntity);
            }
        }
        // 记录加载的结果
        long nowTime = System.currentTimeMillis();
        // Stamping with the current time keeps the buffer in load-time order, which lets
        // cleanTimeoutCache stop at the first fresh entry.
        CacheEntity cacheEntity = new CacheEntity(adEdEntity.bnLoadEntity.adObject, nowTime, adEdEntity.bnLoadEntity.getAdObtainV2Entity());
        info.buffer.add(cacheEntity);
        this.showLog("load result add to buffer");
        // A waiting show takes the oldest buffered ad through showAdFromCache, not necessarily the
        // one just added.
        if (!info.shows.isEmpty()) { // 有要展示的广告
            BnAdV3Request bnAdV3Request = info.shows.get(0);
            info.shows.remove(0);
            this.showLog("has wait show so showing");
            this.showAdFromCache(info, bnAdV3Request);
        }
    }

    /**
     * 展示缓存池里的广告
     *
     * @param info 该广告位的信息
     * @param bnAdV3Request 当前要展示广告时返回的信息
     */
    private void showAdFromCache(AdLoaderInfo info, BnAdV3Request bnAdV3Request) {
        // Removes the oldest entry. Both callers reach this only when the buffer is non-empty.
        CacheEntity cacheEntity = info.buffer.pollFirst();
        this.showAd(cacheEntity.adObtainV2Entity, bnAdV3Request, cacheEntity.adObject);
    }

    /**
     * 展示广告
     *
     * @param adObtainV2Entity 该广告的信息
     * @param bnAdV3Request 当前要展示广告时返回的信息
     */
    private void showAd(AdObtainV2Entity adObtainV2Entity, BnAdV3Request bnAdV3Request, Object adObject) {
        this.showLog("start showing");
        BnShowEntity bnShowEntity = new BnShowEntity(bnAdV3Request.getAdposId(), adObtainV2Entity, bnAdV3Request.getParams(), adObject);
        try {
            // Display is posted to the main thread. The catch covers only creating the Handler and
            // posting; anything thrown later inside run is not caught here.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BnAdShowHelper bnAdShowHelper = BnAdShowHelper.getInstance();
                    bnAdShowHelper.showAd(bnShowEntity, new BnAdShowHelper.OnShowAdListener() {
                        @Override
                        public void onResult(int code, String msg, BnShowEntity bnShowEntity) {
                            BnAdHandler.this.showLog("showing result " + code + "  " + msg);
                            // uploadShowAction records the helper's raw code before it is mapped
                            // for the caller.
                            BnAdHandler.this.uploadShowAction(code, msg, bnShowEntity);
                            if (bnAdV3Request.getShowCb() != null) {
                                int callerCode = code;
                                // Codes of 20000 and above reach the caller as AD_ERROR, with the
                                // original message kept.
                                if (callerCode >= 20000) { callerCode = BN_Constant.AD_ERROR; }
                                bnAdV3Request.getShowCb().onResult(callerCode, msg, bnShowEntity);
                            }
                        }
                    });
                }
            });


        } catch (Throwable t) {
            if (bnAdV3Request.getShowCb() != null) {
                bnAdV3Request.getShowCb().onResult(BN_Constant.AD_ERROR, "\u5e7f\u544a\u5c55\u793a\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef", bnShowEntity);
            }
            t.printStackTrace();
        }
    }

    /**
     * 根据展示结果记录错误信息
     *
     * @param code 填写的code
     * @param msg 填写的message
     * @param baseAdEntity 记录的对象
     */
    private void uploadShowAction(int code, String msg, BaseAdEntity baseAdEntity) {
        // These codes are BnAdEntityInterface values. AD_NORMAL, AD_SKIP and 20000 itself fall to
        // the default branch and record nothing, because only codes strictly above 20000 are
        // stored there.
        switch (code) {
            case BnAdEntityInterface.AD_LOAD: // 加载
            case BnAdEntityInterface.AD_ERROR: // 失败
            case BnAdEntityInterface.AD_LOAD_SUCCESS: // 成功
            case BnAdEntityInterface.AD_SHOW: // 展示
            case BnAdEntityInterface.AD_FINISH: // 完成
            case BnAdEntityInterface.AD_REWARD: // 奖励
                // 以上事件不记录
                break;
            case BnAdEntityInterface.AD_CLOSE: // 关闭
                // A close event stores a fixed error code and message on the entity instead of the
                // incoming ones.
                baseAdEntity.setErrorExtra(20033, "\u6fc0\u52b1\u5931\u8d25");
                break;
            default:
                if (code > 20000) {
                    baseAdEntity.setErrorExtra(code, msg);
                }
                break;
        }
    }

    /**
     * 清理过期的缓存
     *
     * @param info 该广告位的信息
     */
    private void cleanTimeoutCache(AdLoaderInfo info) {
        long nowTime = System.currentTimeMillis();
        // Entries are in load-time order, so removal stops at the first one still within
        // CACHE_TIMEOUT.
        while (!info.buffer.isEmpty()) {
            CacheEntity cacheEntity = info.buffer.peekFirst();
            if (nowTime - cacheEntity.loadedTime > CACHE_TIMEOUT) { // 这个缓存已过期
                this.showLog("clean top cache");
                info.buffer.pop(); // 删除最前的一个缓存
            } else {
                break; // 第一个未过期，说明后面都没过期
            }
        }
    }

    /**
     * 按price_attribute分组，组内按sort从大到小排列
     *
     */
    private List<AdObtainV2Entity> sortDatas(List<AdObtainV2Entity> datas) {
        // The result keeps price_attribute 2 first, then 1, then every other value, each group
        // sorted by sort from high to low.
        List<AdObtainV2Entity> adList = new ArrayList<>();             //接收price_attribute为2的对象，最终结果
        List<AdObtainV2Entity> priceOneList = new ArrayList<>();            //接收price_attribute为1的对象
        List<AdObtainV2Entity> otherList = new ArrayList<>();            //接收其他的对象

        // 将集合的数据第一次分类
        for (int i = 0; i < datas.size(); i++) {
            final AdObtainV2Entity data = datas.get(i);
            if (data.getPrice_attribute() == 2) {
                if (adList.size() == 0) {
                    adList.add(data);
                } else {
                    // This is an insertion sort into the group. For example, a group with sorts
                    // [5, 3] gets a new 4 at index 1, giving [5, 4, 3].
                    int position = this.seekPosition(adList, data.getSort());
                    adList.add(position, data);
                }
            } else if (data.getPrice_attribute() == 1) {
                if (priceOneList.size() == 0) {
                    priceOneList.add(data);
                } else {
                    int position = this.seekPosition(priceOneList, data.getSort());
                    priceOneList.add(position, data);
                }

            } else {
                if (otherList.size() == 0) {
                    otherList.add(data);
                } else {
                    int position = this.seekPosition(otherList, data.getSort());
                    otherList.add(position, data);
                }
            }
        }

        adList.addAll(priceOneList);
        adList.addAll(otherList);
        return adList;
    }

    /**
     * 根据sort查找对象要插入排序集合的角标
     *
     * @param adList 集合
     * @param sort   插入对象的sort
     * @return 插入的位置
     */
    private int seekPosition(List<AdObtainV2Entity> adList, int sort) {
        // The insertion point starts at the end. The first element whose sort is not above the new
        // one gives the index, so ties go before existing equal entries. For example, [5, 3] with
        // a new 3 gives index 1, and with 1 gives 2.
        int position = adList.size();
        for (int i = 0; i < adList.size(); i++) {
            if (sort >= adList.get(i).getSort()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 记录同一个广告位的信息
     */
    private static class AdLoaderInfo {
        public String adposId; // 此广告位的唯一标识
        /**
         * The sorted list from sortDatas. A non-null value means a fetch has succeeded at least
         * once.
         */
        public List<AdObtainV2Entity> adinfo; // 此广告位的具体信息
        /**
         * Taken from the first sorted entry; it is not read in this class.
         */
        public int adtype; // 此广告位具体支持的加载类型
        /**
         * Time of the last successful fetch, compared with REQUEST_TIMEOUT in load.
         */
        public long requestTime; // 缓存此广告位具体信息时的时间戳
        /**
         * Requests waiting for the source list. They are replayed on success, and on failure the
         * oldest is failed.
         */
        public List<BnAdV3Request> requests = new ArrayList<>(); // 请求广告时的状态
        /**
         * Loads in flight, at most ADLOAD_CONCURRENCY when added through load, and removed oldest
         * first as results arrive.
         */
        public List<BnAdV3Request> loads = new ArrayList<>(); // 加载广告时的状态
        /**
         * Show requests waiting for a loaded ad. A show may also sit in one of the other queues as
         * the request driving a load.
         */
        public List<BnAdV3Request> shows = new ArrayList<>(); // 展示广告时的状态
        /**
         * Requests waiting for a load slot, started one per finished load.
         */
        public List<BnAdV3Request> pending = new ArrayList<>(); // 等待广告时的状态
        /**
         * Loaded ads waiting to be shown, oldest first, capped in practice by the limit of 10 in
         * load.
         */
        public LinkedList<CacheEntity> buffer = new LinkedList<>(); // 等待展示的缓存广告

        public AdLoaderInfo(String adposId) {
            this.adposId = adposId;
        }
    }

    /**
     * 记录一则缓存
     */
    private static class CacheEntity {
        public Object adObject; // 加载好的广告对象
        /**
         * Milliseconds from System.currentTimeMillis, compared against CACHE_TIMEOUT.
         */
        public long loadedTime;
        public AdObtainV2Entity adObtainV2Entity;

        public CacheEntity(Object adObject, long loadedTime, AdObtainV2Entity adObtainV2Entity) {
            this.adObject = adObject;
            this.loadedTime = loadedTime;
            this.adObtainV2Entity = adObtainV2Entity;
        }
    }

    /**
     * Carries a fetch result from the network callback back to the handler. adinfo is null when
     * code is not CODE_SUCCESS.
     */
    private static class AdHttpEntity {
        public String adposId; // 此广告位的唯一标识
        public List<AdObtainV2Entity> adinfo; // 此广告位的具体信息
        public int code; // 错误码
        public String message; // 错误信息

        public AdHttpEntity(String adposId, List<AdObtainV2Entity> adinfo, int code, String message) {
            this.adposId = adposId;
            this.adinfo = adinfo;
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Carries a load result to the handler: AD_LOAD on success, or AD_ERROR after every source has
     * failed.
     */
    private static class AdEdEntity {
        public int code; // 错误码
        public String msg; // 错误信息
        public String adposId; // 此广告位的唯一标识
        public BnLoadEntity bnLoadEntity;

        public AdEdEntity(int code, String msg, String adposId, BnLoadEntity bnLoadEntity) {
            this.code = code;
            this.msg = msg;
            this.adposId = adposId;
            this.bnLoadEntity = bnLoadEntity;
        }
    }


    /**
     * Same shape as the load callbacks invoked here: a result code, a message and the entity of
     * the attempt.
     */
    public interface LoadCallBack {

        void onResult(int code, String msg, BnLoadEntity bnLoadEntity);
    }

    /**
     * Same shape as the show callbacks invoked here. Codes of 20000 and above arrive as AD_ERROR.
     */
    public interface ShowCallBack {

        void onResult(int code, String msg, BnShowEntity bnShowEntity);
    }
}
