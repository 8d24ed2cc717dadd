// Stand-in for the Android support library's FileProvider: getUriForFile gives content://<authority>/<file name>.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    private FileProvider() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        // No path check; the library maps configured roots and throws for files outside them.
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }
}
