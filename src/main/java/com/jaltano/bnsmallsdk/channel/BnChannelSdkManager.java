/*
 * Loads an optional channel implementation by reflection through a lazily created singleton and
 * records whether it succeeded, so callers check isChannel before using getQdChannelApI.
 */
package com.jaltano.bnsmallsdk.channel;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.sdk.QDChannelApI;

import java.lang.reflect.Method;

public class BnChannelSdkManager {

    private QDChannelApI qdChannelApI;

    /**
     * Set to 1 only after init obtains a non-null channel API; isChannel reads this flag.
     */
    private int hasChannel = 0;

    private String channelVersion = "1.0.0.0";

    private static BnChannelSdkManager bnChannelSdkManager = null;

    public static BnChannelSdkManager getInstance(){
        if (bnChannelSdkManager == null){
            synchronized (BnChannelSdkManager.class){
                if (bnChannelSdkManager == null){
                    bnChannelSdkManager = new BnChannelSdkManager();
                }
            }
        }
        return bnChannelSdkManager;
    }

    /**
     * Synchronized and skipped once the API is set, so a successful load happens at most once; the
     * static getChannelApI is invoked with a null receiver. A missing class or method is caught
     * and logged, leaving hasChannel at 0, and a null return lets a later call try again.
     */
    public synchronized void init() {
        if (qdChannelApI == null) {

            try {
                Class channelClass = Class.forName("com.jaltano.channel.ChannelSdkManager");
                Method channelMethod = channelClass.getMethod("getChannelApI");

                qdChannelApI = (QDChannelApI) channelMethod.invoke(null);
                if (qdChannelApI != null) {
                    SmallLog.show("BnChannelSdkManager", "get channelAPI success");

                    hasChannel = 1;
                }
            } catch (Exception e) {
                SmallLog.show("BnChannelSdkManager",
                        "get channelAPI error " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    public QDChannelApI getQdChannelApI() {
        return qdChannelApI;
    }

    private String channelName;

    public boolean isChannel() {
        return hasChannel == 1;
    }

}
