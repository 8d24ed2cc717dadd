/*
 * Pairs an ad-platform callback interface with that platform's own ad object, which is kept as a
 * plain Object so any platform type fits; the constructor only routes both values through the
 * setters.
 */
package com.galtetec.lradsdk.bean;

import com.galtetec.lradsdk.adinterface.base.ILibAdInterface;

public class AdInfo{
    //广告平台回调接口
    private ILibAdInterface adInterface;
    //平台广告对象
    private Object adObj;
    public AdInfo(ILibAdInterface adInterface,Object adObj){
        setAdInterface(adInterface);
        setAdObj(adObj);
    }
    //广告平台对象
    public Object getAdObj() {
        return adObj;
    }
    public void setAdObj(Object adObj) {
        this.adObj = adObj;
    }

    //广告平台回调接口
    public ILibAdInterface getAdInterface() {
        return adInterface;
    }
    public void setAdInterface(ILibAdInterface adInterface) {
        this.adInterface = adInterface;
    }

}
