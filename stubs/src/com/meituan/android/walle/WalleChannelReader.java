// Stand-in for Walle (Meituan's APK channel reader). The installed package carries no Walle channel here
// (as under Robolectric), so the given default channel is returned.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
