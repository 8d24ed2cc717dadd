// Stand-in for the MSA (MIIT device id) SDK: InitSdk answers the listener at once with OnSupport(true, supplier)
// and returns 0. The OAID is a UUID derived from the device's Settings.Secure.ANDROID_ID, or, when that is
// empty, a random UUID kept for the life of the process.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no ANDROID_ID readable: the process id below is used
        }
        // A name-based UUID, so one ANDROID_ID always gives the same OAID.
        final String oaid = TextUtils.isEmpty(androidId) ? PROCESS_ID
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return 0;
    }
}
