/*
 * Runnable that MainActivity arms as its 7000 ms location timeout (kind 3). When it fires it
 * delivers the more accurate of the best GPS and network fixes; with neither, a recent fix from
 * all providers; with none, it stops listening and answers the pending location callback with
 * location_timeout.
 */
package androidx.lifecycle;

import android.location.Location;
import android.location.LocationListener;

import channel.ResultCallback;

import ma.naql.naql_customer.MainActivity;

public final class d0_2 implements Runnable {
    public final int kind;
    public final Object target;

    public d0_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.target;
        Location gps = activity.bestGpsLocation;
        Location network = activity.bestNetworkLocation;
        Location best = gps == null ? network : network == null || gps.getAccuracy() <= network.getAccuracy() ? gps : network;
        if (best == null) {
            best = activity.findRecentLocation(120000L, 100.0f, true);
        }
        if (best != null) {
            activity.deliverLocation(best);
            return;
        }
        activity.timeoutTask = null;
        if (activity.listening) {
            try {
                activity.locationManager.removeUpdates((LocationListener) activity);
            } catch (Exception ignored) {
            }
            activity.listening = false;
        }
        ResultCallback callback = activity.locationCallback;
        if (callback != null) {
            callback.error("location_timeout", "Location timed out", null);
        }
        activity.locationCallback = null;
    }
}
