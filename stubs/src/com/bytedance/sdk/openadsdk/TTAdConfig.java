// Stand-in for Pangle/CSJ's TTAdConfig: the app settings given to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    /**
     * Nothing reads these settings here, unlike the SDK, which needs appId at init.
     */
    String appId;
    String appName;
    boolean debug;
    boolean allowShowNotify;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
