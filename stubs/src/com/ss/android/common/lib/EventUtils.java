// Stand-in for Toutiao's (ss applog) EventUtils: records the registration in TeaAgent.EVENTS, no network.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    private EventUtils() {
    }

    public static void setRegister(String type, boolean isSuccess) {
        TeaAgent.EVENTS.add("register " + type + " " + isSuccess);
    }
}
