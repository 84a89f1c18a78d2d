/*
 * Stand-in for the AndroidX notification builder. The fields are set directly, and build() makes
 * the notification through the platform's Notification.Builder on the given channel, keeping the
 * icon, defaults and flags set on notification.
 */
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import platform.TextStyle;

public final class NotificationBuilder {
    private static final int MAX_TEXT_LENGTH = 5120;

    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public PendingIntent contentIntent;
    private final Context context;
    private final String channelId;
    private TextStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        this.notification.when = System.currentTimeMillis();
    }

    /** Text longer than a notification keeps is cut. */
    public static CharSequence safeText(CharSequence text) {
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public void addFlag(int flag) {
        this.notification.flags |= flag;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
                .setWhen(this.notification.when)
                .setSmallIcon(this.notification.icon)
                .setContentTitle(this.contentTitle)
                .setContentText(this.contentText)
                .setContentIntent(this.contentIntent)
                .setPriority(this.priority)
                .setDefaults(this.notification.defaults);
        if (this.style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(this.style.bigText));
        }
        Notification built = builder.build();
        built.flags |= this.notification.flags;
        return built;
    }
}
