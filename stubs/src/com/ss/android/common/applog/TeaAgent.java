// Stand-in for Toutiao's (ss applog) TeaAgent reporting SDK: no network; it records what it receives in
// EVENTS, one line each: "init <aid> <appName> <channel>", "user <id>", "resume <activity class>",
// "pause <activity class>", and (from EventUtils) "register <type> <success>".
package com.ss.android.common.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeaAgent {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private TeaAgent() {
    }

    public static void init(TeaConfig config) {
        EVENTS.add("init " + config.aid + " " + config.appName + " " + config.channel);
    }

    public static void setUserUniqueID(String id) {
        EVENTS.add("user " + id);
    }

    public static void onResume(Context context) {
        EVENTS.add("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        EVENTS.add("pause " + context.getClass().getName());
    }
}
