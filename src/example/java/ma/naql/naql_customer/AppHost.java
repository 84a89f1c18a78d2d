/*
 * The host's part of running the app under Robolectric: it builds MainActivity (create, start,
 * resume), sends calls on "ma.naql/location" as the Dart side does, answers permission requests as
 * the system dialog would, sets providers, fixes and geocoder answers, lets time pass, sends key
 * events, starts and stops NaqlTrackingService as Android would, and reports each notification
 * posted or replaced and each service started or stopped.
 */
package ma.naql.naql_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import channel.ResultCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's MainActivity under Robolectric and drives it the way the Dart side and the system
 * would. Calls go out on the channel, and the simulated permission dialog answers from the granted
 * set. Providers and fixes are pushed into every LocationManager in use, and time is advanced on
 * both the main looper and the real clock. After each step, settle and report drain queued work
 * and service start and stop requests. Anything that changed is printed through out, so a test or
 * script can read the outcome either from the printed lines or from the returned Answer.
 */
public final class AppHost {
    /** One call's answer, printed when it comes. */
    public final class Answer implements ResultCallback {
        /**
         * Channel method name; each printed answer line starts with it.
         */
        public final String method;
        /**
         * Stays null until the handler answers; settle treats a null kind as still waiting. Once
         * answered it is "success", "error" or "notImplemented".
         */
        public String kind;
        /**
         * Set only on success, and may be null when the handler succeeds with null.
         */
        public Object value;
        /**
         * Set only on error; tests compare it with codes such as permission_denied or
         * location_timeout.
         */
        public String code;

        Answer(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            // Setting kind is what lets settle drop this answer from waitingForTasks on its next
            // pass.
            this.kind = "success";
            this.value = result;
            out.accept(method + " -> success " + result);
        }

        @Override
        public void error(String errorCode, String message, Object details) {
            this.kind = "error";
            this.code = errorCode;
            // The message is printed but not kept; only the code is stored for checks.
            out.accept(method + " -> error " + errorCode + " " + message);
        }

        @Override
        public void notImplemented() {
            this.kind = "notImplemented";
            out.accept(method + " -> notImplemented");
        }
    }

    public final MainActivity activity;
    /**
     * Built by report the first time the app asks for the service, and set back to null when it is
     * stopped or stops itself. It is null whenever no service is running.
     */
    public ServiceController<NaqlTrackingService> service;
    /**
     * Receives every printed line: channel answers, service starts and stops, and notifications.
     */
    private final Consumer<String> out;
    /**
     * Permissions the simulated dialog grants; grant replaces the whole set, and every other
     * requested permission is denied.
     */
    private final Set<String> granted = new HashSet<>();
    /**
     * Counts denials per permission for the host's lifetime; the count decides whether a rationale
     * would be shown.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    /**
     * Last Notification object seen for each id; compared by identity, so a repost with a new
     * object prints again.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();
    /**
     * Answers for the three geocoding methods, which arrive only after background work posts back.
     * settle keeps polling until each has a kind or five seconds pass.
     */
    private final List<Answer> waitingForTasks = new ArrayList<>();
    /**
     * The last request already answered, compared by identity, so repeated settle passes do not
     * answer the same request twice.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * Incremented before each startCommand, so the first start gets id 1, the next 2, and so on.
     */
    private int startId;

    public AppHost(Consumer<String> out) {
        this.out = out;
        // The activity goes through create, start, resume and visible before any call, so channel
        // handlers run against a resumed activity.
        this.activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Location is on until a providers line says otherwise.
        providers(true, true);
    }

    /**
     * The returned Answer can still have a null kind after settle. For example, getCurrentLocation
     * waits for a later fix or its timeout and is not polled for here.
     */
    public Answer call(String method, Map<String, Object> arguments) {
        Answer answer = new Answer(method);
        // Only these three methods are polled for, because their answer depends on background
        // threads rather than on the main looper alone.
        if (method.equals("reverseGeocode") || method.equals("geocodeAddress") || method.equals("searchAddressSuggestions")) {
            this.waitingForTasks.add(answer);
        }
        this.activity.invokeMethod(this.activity.channelName, method, arguments, answer);
        settle();
        return answer;
    }

    /**
     * Sets the outcome of future permission dialogs only. Nothing is granted until the app
     * actually requests a permission and answerPermissionRequest answers it.
     */
    public void grant(List<String> permissions) {
        this.granted.clear();
        this.granted.addAll(permissions);
        settle();
    }

    /**
     * Applies to the activity's manager and, while the service runs with its own manager, to that
     * one too. This keeps both views of the providers consistent.
     */
    public void providers(boolean gps, boolean network) {
        for (LocationManager manager : locationManagers()) {
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        }
        settle();
    }

    /**
     * ageMs back-dates both clocks. For example, ageMs 44000 yields a fix 44 s old by wall time
     * and by elapsed realtime, which is what the app's recency checks compare against.
     */
    public void fix(String provider, double latitude, double longitude, float accuracy, long ageMs) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMs);
        // Multiplying by 1,000,000 turns milliseconds into nanoseconds, so 44000 ms becomes
        // 44,000,000,000 ns.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMs * 1000000L);
        for (LocationManager manager : locationManagers()) {
            // Stored as the last known location first, so cache lookups see it. Simulating it
            // afterwards then feeds any registered listener.
            shadowOf(manager).setLastKnownLocation(provider, location);
            shadowOf(manager).simulateLocation(location);
        }
        settle();
    }

    public void addresses(List<Address> addresses) {
        // The list is static on the shadow, so it stays in place for every later geocoding call
        // until replaced.
        DeviceGeocoder.setAddresses(addresses);
    }

    /** Lets the time pass on the main looper and in real time. */
    public void waitFor(long ms) throws InterruptedException {
        // Time moves in 100 ms steps with a shorter last step; 250 ms runs as 100, 100 and 50.
        // Each step sleeps in real time for background threads, advances the looper clock for
        // scheduled runnables such as the 7000 ms timeout, then reports.
        for (long passed = 0; passed < ms; passed += 100) {
            Thread.sleep(Math.min(100, ms - passed));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - passed)));
            report();
        }
        settle();
    }

    /** A key event that the Dart side answers with {"handled": handled}; true when the activity is finishing. */
    public boolean key(int keyCode, boolean handled) {
        // Replaces the activity's dartSide so every message it forwards is answered at once with
        // the given handled flag.
        this.activity.dartSide = (channel, message, reply) -> {
            try {
                reply.t(new JSONObject().put("handled", handled));
            } catch (org.json.JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        };
        // Down and up are both sent as one full key press; whether the activity is finishing is
        // read only after settle.
        this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
        return this.activity.isFinishing();
    }

    /** Runs the main looper and waits, up to a few seconds, for background tasks to post back. */
    public void settle() {
        // Five-second cap on waiting for geocoding answers; with nothing waiting, the loop makes a
        // single pass.
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Permission dialogs are answered inside the loop, because the looper work just run
            // may have issued a request.
            answerPermissionRequest();
            report();
            this.waitingForTasks.removeIf(answer -> answer.kind != null);
            if (this.waitingForTasks.isEmpty()) {
                return;
            }
            try {
                // The short real-time sleep gives background threads time to post their result
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                // Restores the interrupt flag and stops waiting, leaving any pending answers with
                // a null kind.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < deadline);
    }

    private void answerPermissionRequest() {
        // Only the most recent request is seen, so a request replaced by a newer one before this
        // runs is never answered.
        ShadowActivity.PermissionsRequest request = shadowOf(this.activity).getLastRequestedPermission();
        if (request == null || request == this.answeredRequest) {
            return;
        }
        this.answeredRequest = request;
        // Entries start at 0, PackageManager.PERMISSION_GRANTED, so granted permissions need no
        // write; denied ones get -1, PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (this.granted.contains(permission)) {
                shadowOf(this.activity.getApplication()).grantPermissions(permission);
            } else {
                // Once denied, the system shows a rationale; denied again, it stops asking.
                int times = this.denials.merge(permission, 1, Integer::sum);
                // The first denial sets the rationale flag to true, and the second and later ones
                // set it to false. Tests rely on this to see permission_denied and then
                // permission_denied_forever.
                shadowOf(this.activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, times == 1);
                results[i] = -1;
            }
        }
        // As the activity's dispatch of the dialog's result does, the request is over before it is answered.
        ReflectionHelpers.setField(Activity.class, this.activity, "mHasCurrentPermissionsRequest", false);
        // Delivered straight to the activity's callback with the same code and permission order as
        // the request.
        this.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the result handler posted, such as a location request that starts after
        // permission is granted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LocationManager> locationManagers() {
        List<LocationManager> managers = new ArrayList<>();
        managers.add(this.activity.locationManager);
        // Compared by identity, so a manager the service shares with the activity is updated, and
        // fed each fix, only once.
        if (this.service != null && this.service.get().locationManager != this.activity.locationManager) {
            managers.add(this.service.get().locationManager);
        }
        return managers;
    }

    /** Starts and stops the service as Android would, and prints what changed on the device. */
    private void report() {
        ShadowApplication application = shadowOf(this.activity.getApplication());
        Intent started;
        // Drains every queued start. The first builds and creates the service, and each start, the
        // first included, gets its own startCommand with the next id.
        while ((started = application.getNextStartedService()) != null) {
            if (this.service == null) {
                this.service = Robolectric.buildService(NaqlTrackingService.class, started).create();
                this.out.accept("service started " + started.getComponent().getShortClassName());
            }
            this.service.withIntent(started).startCommand(0, ++this.startId);
        }
        Intent stopped;
        // A stop that arrives with no service running is drained and ignored.
        while ((stopped = application.getNextStoppedService()) != null) {
            if (this.service != null) {
                this.service.destroy();
                this.service = null;
                this.out.accept("service stopped " + stopped.getComponent().getShortClassName());
            }
        }
        // Catches stopSelf, which queues no stop intent; the service is destroyed here so later
        // reports start from null.
        if (this.service != null && shadowOf(this.service.get()).isStoppedBySelf()) {
            this.service.destroy();
            this.service = null;
            this.out.accept("service stopped itself");
        }
        NotificationManager manager = this.activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // put returns the previous object for that id, so a new id or a replacement
            // Notification prints.
            if (this.shown.put(posted.getId(), notification) != notification) {
                this.out.accept("notification " + posted.getId() + " " + notification.getChannelId() + " "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
