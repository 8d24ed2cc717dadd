/*
 * Lazily creates a single manager and uses it to build the channel adapter by reflection from a
 * fully qualified class name. A failed lookup or construction yields null instead of an exception.
 */
package com.galtetec.lrsmallsdk;

import android.util.Log;

import com.galtetec.lrsmallsdk.inter.ChannelInterface;

class ChannelManager {

    private ChannelManager(){
    }
    private static ChannelManager manager;
    public static ChannelManager getInstance(){
        if(manager == null){
            synchronized (ChannelManager.class){
                if(manager == null){
                    manager = new  ChannelManager();
                }
            }
        }
        return manager;
    }

    /**
     * 加载所选渠道对接类
     * @param channelClassName 包括包名+类名
     */
    ChannelInterface loadChannelAPI(String channelClassName){
        ChannelInterface channelInterface = null;
        try {
            // The class needs a public no-argument constructor and must implement
            // ChannelInterface. A missing class, a null name, a failing constructor or a wrong
            // type all land in the catch and give null.
            Class<?> channel = Class.forName(channelClassName);
            channelInterface = (ChannelInterface) channel.newInstance();
        } catch (Exception e) {
            Log.e("ChannelManager", "寻找渠道对接类失败,如果不是母包请忽略这个错误");
        }
        return channelInterface;
    }

}
