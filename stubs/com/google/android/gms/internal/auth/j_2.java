/*
 * Stand-in for AndroidX helpers: f checks a permission (0 = granted), s requests permissions from
 * an activity, g closes a resource after a failure.
 */
package com.google.android.gms.internal.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.io.Closeable;

public final class j_2 {
    private j_2() {
    }

    public static int f(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void s(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void g(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
