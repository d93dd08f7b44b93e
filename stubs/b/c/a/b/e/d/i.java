// Stands in for the Play billing client library's internal logger (decompiled short name).
package b.c.a.b.e.d;

import android.util.Log;

public class i {
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
