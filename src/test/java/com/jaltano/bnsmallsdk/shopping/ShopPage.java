package com.jaltano.bnsmallsdk.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game and the shop page around the shop tests. Under Robolectric a WebView loads nothing, so the page's
 * part (navigating to the SDK's f23ed13e:// scheme) is played through the SDK's own BnWebViewClient.
 */
final class ShopPage {

    /**
     * These are the fragment tags the SDK gives its shop and login dialogs.
     */
    static final String SHOP = "shopping_web_dialog";
    static final String LOGIN = "shopping_login_web_dialog";

    private ShopPage() {
    }

    /** The game's Activity, with external storage mounted; the first time, permissions are asked and BnQdSDK inited. */
    static Activity game(boolean init) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // A new Activity each time, so no dialogs are left in its fragment manager from earlier
        // tests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pass false when the SDK is already inited; the new Activity then reuses that init.
        if (init) {
            Backend.initBn(activity);
        }
        return activity;
    }

    /** Waits until the SDK shows its shop dialog under tag and returns the page's WebView. */
    static WebView page(Activity activity, String tag) {
        // The view is awaited as well, since the WebView only exists once the fragment's view has
        // been created.
        Results.until(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null);
        return find(dialog(activity, tag).getView());
    }

    static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The page navigates to url, e.g. f23ed13e://login/token or f23ed13e://pclose. */
    static void go(WebView page, String url) {
        // Calls the client the SDK set on the WebView directly, as a page navigation would. The
        // return value is ignored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** The login cache the SDK keeps in its app's private files. */
    static String cache() throws Exception {
        // This is under the SDK context's private files directory, not external storage.
        return read(new File(BnSmallManager.getInstance().getContext().getFilesDir(), "richeer/user/login"));
    }

    /** What is at the login cache's old place on shared external storage, which other apps can read. */
    static String sharedCache() throws Exception {
        return read(new File(Environment.getExternalStorageDirectory(), "richeer/user/login"));
    }

    private static String read(File file) throws Exception {
        // A missing file reads as "", so contains checks fail instead of throwing.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
