/*
 * Stand-in for the AndroidX notification manager helper: posts through NotificationManager.
 */
package compat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.manager = context.getSystemService(NotificationManager.class);
    }

    public void notify(int id, Notification notification) {
        this.manager.notify(id, notification);
    }
}
