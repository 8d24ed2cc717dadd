// Stand-in for the MSA (MIIT device id) SDK's native-library loader; the stand-in has no native part.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
