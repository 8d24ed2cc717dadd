// Stand-in for the WeChat OpenSDK's base response; errCode 0 means OK.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
