// Stand-in for com.google.android.exoplayer2.util.Util (ExoPlayer 2.11 is not served here): getUserAgent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // The real getUserAgent also puts in the app's versionName and the library version, which
        // this stub leaves out.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
