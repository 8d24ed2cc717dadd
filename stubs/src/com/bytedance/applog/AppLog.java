// Stand-in for ByteDance AppLog (Toutiao media reporting): no network; it records what it receives in EVENTS,
// one line each, and hands each line to the configured ILogger: "init <appId> <channel>", "user <id>",
// "event <name>", "event <name> <params JSON>", "resume <context class>", "pause <context class>", and
// (from GameReportHelper) "register <method> <success>",
// "purchase <type> <name> <id> <num> <payChannel> <currency> <success> <amount>".
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static volatile ILogger logger;

    private AppLog() {
    }

    static void record(String line) {
        EVENTS.add(line);
        ILogger l = logger;
        if (l != null) {
            l.log(line, null);
        }
    }

    public static void init(Context context, InitConfig config) {
        logger = config.logger;
        record("init " + config.appId + " " + config.channel);
    }

    public static void setUserUniqueID(String id) {
        record("user " + id);
    }

    public static void onEventV3(String event) {
        record("event " + event);
    }

    public static void onEventV3(String event, JSONObject params) {
        record("event " + event + " " + params);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }
}
