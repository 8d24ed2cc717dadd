/*
 * Callback interface in which every method takes one String result, one per engine event: init,
 * game data save, load and forced upload, server data and time, network state, repair, ads,
 * loading ads, pay, download, offline, share and home selection.
 */
package com.jaltano.bnsmallsdk.sdk;

public interface BnEngineCallBack {
    public void sdkInitCallBack(String result);

    public void sdkForceUpDataCallBack(String result);

    public void sdkSaveDataCallBack(String result);

    public void sdkGetDataCallBack(String result);

    public void sdkGetSerivceGameDataCallBack(String result);

    public void sdkNetworkStateCallBack(String result);

    public void setOnRepairListenerCallBack(String result);

    public void sdkAdCallBack(String result);

    public void sdkPayCallBack(String result);

    public void sdkDownloadCallBack(String result);

    public void sdkOnOfflineListenerCallBack(String result);

    public void sdkShareCallBack(String result);

    public void sdkSetSelectHomeListener(String result);

    public void sdkGetServiceTimeCallBack(String result);

    public void sdkLoadingAdCallBack(String result);


}
