/*
 * Obtains a single device location for a pending result callback and settles permission requests.
 * requestLocation first looks for a fresh cached fix through findRecentLocation. If none
 * qualifies, it registers this activity as listener on the enabled providers and posts a timeout
 * task on the main handler. onLocationChanged keeps the best GPS and network fixes and calls
 * deliverLocation once an accuracy threshold is met. deliverLocation cancels the timeout,
 * unregisters, clears the best fixes and sends latitude and longitude to locationCallback.
 * onRequestPermissionsResult routes grant results by request code to the three callbacks;
 * locationManager must be assigned before any of this runs.
 */
package ma.naql.naql_customer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.d0_2;

import app.geocode.NotificationSupport;
import app.geocode.PlatformCallHandler;

import com.google.android.gms.internal.auth.j_2;

import platform.BaseActivity;

import java.util.ArrayList;

import channel.ResultCallback;

import compat.RationaleApi31;
import compat.RationaleApi32;
import compat.RationaleLegacy;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends BaseActivity implements LocationListener {
    public static final int STABILITY = 0;
    public final String channelId;
    public final String channelName;
    /**
     * The three request codes are set in the constructor and are compared in
     * onRequestPermissionsResult to choose which callback gets the answer.
     */
    public final int backgroundRequestCode;
    public final int locationRequestCode;
    public final int notificationRequestCode;
    public final Handler mainHandler;
    /**
     * Each callback is used once: whichever path answers it sets the field back to null, so a
     * later result with no caller is dropped.
     */
    public ResultCallback backgroundCallback;
    public ResultCallback locationCallback;
    public ResultCallback permissionCallback;
    /**
     * Non-null only while a listen is armed; it is removed from mainHandler before re-arming and
     * on delivery, so at most one timeout stays pending.
     */
    public d0_2 timeoutTask;
    public LocationManager locationManager;
    /**
     * True only between a successful listener registration and the next deliverLocation, which
     * uses it to decide whether removeUpdates is needed.
     */
    public boolean listening;
    /**
     * Best fixes are reset at the start of each request and on delivery, so fixes from an earlier
     * request never compete with new ones.
     */
    public Location bestGpsLocation;
    public Location bestNetworkLocation;

    public MainActivity() {
        this.channelName = "ma.naql/location";
        this.locationRequestCode = 7101;
        this.backgroundRequestCode = 7102;
        this.notificationRequestCode = 7103;
        this.channelId = "naql_push_alerts";
        // The handler is bound to the main looper, so the timeout runs on the same thread as the
        // listener callbacks, which are registered with getMainLooper.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locationManager = (LocationManager) this.getSystemService("location");
        // The alerts channel exists before tracking ever ran, so showPushNotification shows.
        NotificationChannel alertsChannel = NotificationSupport.createAlertsChannel(this.channelId);
        NotificationSupport.setMessagesDescription(alertsChannel);
        NotificationSupport.enableVibration(alertsChannel);
        NotificationSupport.enableLights(alertsChannel);
        this.getSystemService(NotificationManager.class).createNotificationChannel(alertsChannel);
        this.setMethodCallHandler(this.channelName, new PlatformCallHandler(this));
    }

    /**
     * Scans last-known fixes and returns the most accurate one whose age is at most maxAge ms and
     * whose accuracy is at most maxAccuracy metres. It returns null without permission or when
     * nothing qualifies. Example with 45000 and 25: a GPS fix 30 s old at 18 m is kept, while one
     * 50 s old or at 30 m is skipped.
     */
    public final Location findRecentLocation(long maxAge, float maxAccuracy, boolean allProviders) {
        if (!this.hasLocationPermission()) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        // GPS is always queried; allProviders adds fused (API 31 and later only), network and
        // passive.
        String[] elements = new String[]{"gps"};
        ArrayList mutableList = new ArrayList(ArraysKt.asList(elements));
        if (allProviders) {
            if (Build.VERSION.SDK_INT >= 31) {
                mutableList.add("fused");
            }
            mutableList.add("network");
            mutableList.add("passive");
        }
        Location bestLocation = null;
        for (Object item : mutableList) {
            String provider2 = (String) item;
            // A provider that throws is skipped without aborting the loop, so the other providers
            // are still checked.
            try {
                LocationManager locationManager = this.locationManager;
                if (locationManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                    throw null;
                }
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider2);
                if (lastKnownLocation == null) {
                    continue;
                }
                // Age is wall-clock time minus the fix time, so a fix stamped in the future gets a
                // negative age and passes this test.
                if (currentTime - lastKnownLocation.getTime() > maxAge) {
                    continue;
                }
                if (lastKnownLocation.getAccuracy() > maxAccuracy) {
                    continue;
                }
                // The comparison is strict, so when two fixes have equal accuracy the provider
                // earlier in the list wins.
                if (bestLocation == null || lastKnownLocation.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = lastKnownLocation;
                }
            } catch (Exception ignored) {
            }
        }
        return bestLocation;
    }

    public final void deliverLocation(Location location) {
        // The timeout is cancelled first so it cannot fire after a result has already been
        // delivered.
        d0_2 timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            this.mainHandler.removeCallbacks((Runnable) timeoutTask);
        }
        this.timeoutTask = null;
        this.bestGpsLocation = null;
        this.bestNetworkLocation = null;
        // Unregistration errors are ignored, but listening is still cleared so the next request
        // starts fresh.
        if (this.listening) {
            try {
                LocationManager locationManager = this.locationManager;
                if (locationManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                    throw null;
                }
                locationManager.removeUpdates((LocationListener) this);
            } catch (Exception ignored) {
            }
            this.listening = false;
        }
        // With no callback the location is discarded, yet all state above has already been reset.
        ResultCallback callback = this.locationCallback;
        if (callback != null) {
            Pair[] coords = new Pair[2];
            Double latitude = location.getLatitude();
            coords[0] = new Pair("latitude", latitude);
            Double longitude = location.getLongitude();
            coords[1] = new Pair("longitude", longitude);
            callback.success(MapsKt.mapOf(coords));
        }
        this.locationCallback = null;
    }

    /**
     * A GPS fix is delivered as soon as the incoming fix itself reaches 20 m or better; the stored
     * best only records it. Fixes from other providers are delivered only when GPS is disabled and
     * accuracy is 60 m or better. For example, a 45 m network fix is kept as best while GPS is on,
     * but is delivered at once when GPS is off.
     */
    @Override
    public final void onLocationChanged(Location location) {
        String string = location.getProvider();
        if (Intrinsics.areEqual(string, "gps")) {
            Location bestLocation = this.bestGpsLocation;
            if (bestLocation == null) {
                this.bestGpsLocation = location;
            } else {
                float accuracy = location.getAccuracy();
                if (accuracy < bestLocation.getAccuracy()) {
                    this.bestGpsLocation = location;
                }
            }
            bestLocation = location;
            if (bestLocation.getAccuracy() <= 20.0f) {
                this.deliverLocation(location);
            }
            return;
        }
        Location bestLocation2 = this.bestNetworkLocation;
        if (bestLocation2 == null) {
            this.bestNetworkLocation = location;
        } else {
            float accuracy2 = location.getAccuracy();
            if (accuracy2 < bestLocation2.getAccuracy()) {
                this.bestNetworkLocation = location;
            }
        }
        // If isProviderEnabled throws, bl stays false and GPS is treated as disabled, which allows
        // network delivery.
        boolean bl = false;
        try {
            LocationManager locationManager = this.locationManager;
            if (locationManager != null) {
                bl = locationManager.isProviderEnabled("gps");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                throw null;
            }
        }
        catch (Exception ignored) {
        }
        if (!bl && location.getAccuracy() <= 60.0f) {
            this.deliverLocation(location);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i3;
        int count;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean bl = true;
        ResultCallback callback2;
        if (requestCode == this.notificationRequestCode) {
            // Granted only if at least one result exists and the first is 0 (granted); an empty
            // array, as from a cancelled dialog, counts as denied.
            bl = grantResults.length == 0 || grantResults[0] != 0 ? false : true;
            callback2 = this.permissionCallback;
            if (callback2 != null) {
                callback2.success(bl);
            }
            this.permissionCallback = null;
            return;
        }
        if (requestCode == this.backgroundRequestCode) {
            // For the background request, any granted entry counts as success.
            bl = false;
            count = grantResults.length;
            for (i3 = 0; i3 < count; ++i3) {
                if (grantResults[i3] != 0) continue;
                bl = true;
                break;
            }
            callback2 = this.backgroundCallback;
            if (callback2 != null) {
                callback2.success(bl);
            }
            this.backgroundCallback = null;
            return;
        }
        // Request codes other than the three known ones are ignored.
        if (requestCode != this.locationRequestCode) return;
        count = grantResults.length;
        i3 = 0;
        // Any granted location entry restarts requestLocation, which still answers the same
        // pending locationCallback.
        while (i3 < count) {
            if (grantResults[i3] == 0) {
                this.requestLocation();
                return;
            }
            ++i3;
        }
        // When every entry is denied, the rationale check decides the error code:
        // "permission_denied" while a rationale can still be shown, otherwise
        // "permission_denied_forever".
        boolean shouldShowRequestPermissionRationale = false;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_FINE_LOCATION")) {
            if (sdkInt >= 32) {
                shouldShowRequestPermissionRationale = RationaleApi32.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION");
            } else if (sdkInt == 31) {
                shouldShowRequestPermissionRationale = RationaleApi31.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION");
            } else {
                shouldShowRequestPermissionRationale = RationaleLegacy.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION");
            }
        }
        ResultCallback callback3 = this.locationCallback;
        if (callback3 != null) {
            callback3.error(shouldShowRequestPermissionRationale ? "permission_denied" : "permission_denied_forever", "Location permission denied", null);
        }
        this.locationCallback = null;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * True when j_2.f returns 0 for either the fine or the coarse location permission.
     */
    public final boolean hasLocationPermission() {
        if (j_2.f(this, "android.permission.ACCESS_FINE_LOCATION") == 0) return true;
        if (j_2.f(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) return true;
        return false;
    }

    /**
     * Without permission it returns silently and leaves locationCallback pending.
     */
    public final void requestLocation() {
        if (!this.hasLocationPermission()) {
            return;
        }
        this.bestGpsLocation = null;
        this.bestNetworkLocation = null;
        // The cache is accepted only from GPS, at most 45 s old and at most 25 m.
        Location recent = this.findRecentLocation(45000L, 25.0f, false);
        if (recent != null) {
            this.deliverLocation(recent);
            return;
        }
        // Any earlier timeout is removed before re-registering so two timers never race.
        d0_2 timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            this.mainHandler.removeCallbacks((Runnable) timeoutTask);
        }
        // Each enabled provider among gps, network and fused (API 31 and later) is registered with
        // 500 ms and 0 m, and callbacks go to the main looper.
        String[] elements = new String[]{"gps", "network"};
        ArrayList mutableList = new ArrayList(ArraysKt.asList(elements));
        if (Build.VERSION.SDK_INT >= 31) {
            mutableList.add("fused");
        }
        boolean bl = false;

        for (Object item : mutableList) {
            String provider2 = (String) item;
            try {
                LocationManager locationManager = this.locationManager;
                if (locationManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                    throw null;
                }
                if (!locationManager.isProviderEnabled(provider2)) continue;
                LocationManager locationManager2 = this.locationManager;
                if (locationManager2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("locationManager");
                    throw null;
                }
                locationManager2.requestLocationUpdates(provider2, 500L, 0.0f, (LocationListener) this, this.getMainLooper());
                bl = true;
            } catch (Exception ignored) {
            }
        }

        // If at least one registration succeeded, a 7000 ms timeout is armed; otherwise the caller
        // gets the "location_disabled" error at once.
        if (bl) {
            this.listening = true;
            d0_2 locationTimeout = new d0_2(3, this);
            this.timeoutTask = locationTimeout;
            this.mainHandler.postDelayed((Runnable) this.timeoutTask, 7000L);
        } else {
            ResultCallback callback = this.locationCallback;
            if (callback != null) {
                callback.error("location_disabled", "الرجاء تفعيل خدمة تحديد الموقع (GPS)", null);
            }
            this.locationCallback = null;
        }
    }

}
