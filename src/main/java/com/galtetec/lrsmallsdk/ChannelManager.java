package com.galtetec.lrsmallsdk;

import android.util.Log;

import com.galtetec.lrsmallsdk.inter.ChannelInterface;

class ChannelManager {

    private ChannelManager(){
    }
    private static ChannelManager _manager;
    /**
     * Lazy singleton with double-checked locking; the field is not volatile, so the check relies
     * on the lock for the first creation.
     */
    public static ChannelManager getInstance(){
        if(_manager == null){
            synchronized (ChannelManager.class){
                if(_manager == null){
                    _manager = new  ChannelManager();
                }
            }
        }
        return _manager;
    }

    /**
     * 加载所选渠道对接类
     * @param ChannelName 包括包名+类名
     */
    ChannelInterface loadChannelAPI(String ChannelName){
        // Returns null when the class can't be found, can't be created or doesn't implement
        // ChannelInterface; callers must treat null as "no channel".
        ChannelInterface mChannelInterface = null;
        try {
            Class<?> channel = Class.forName(ChannelName);
            mChannelInterface = (ChannelInterface) channel.newInstance();
        } catch (Exception e) {
            Log.e("ChannelManager", "寻找渠道对接类失败,如果不是母包请忽略这个错误");
        }
        return mChannelInterface;
    }

}
