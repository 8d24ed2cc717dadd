// Stand-in for GDT's user-action reporting SDK: no network; it records what it receives in EVENTS, one line
// each: "init <userActionSetId>", "<action>", or "<action> <params JSON>".
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private GDTAction() {
    }

    /**
     * appSecretKey is unused here, unlike the real SDK.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        EVENTS.add("init " + userActionSetId);
    }

    public static void logAction(String action) {
        EVENTS.add(action);
    }

    public static void logAction(String action, JSONObject params) {
        EVENTS.add(action + " " + params);
    }
}
