package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestSetupTest {
    @Test
    public void manifestAndResourcesReachTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("com.galtetec.lrbnchannel.BnLogicChannel", info.metaData.getString("LR_CHANNEL_CLASS"));
        assertNotEquals(0, context.getResources().getIdentifier("ad_content", "id", context.getPackageName()));
    }
}
