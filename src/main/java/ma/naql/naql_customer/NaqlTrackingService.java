/*
 * Background service that keeps an ongoing trip notification, reports driver location and polls
 * the backend for order messages and status. onStartCommand copies order and auth details from the
 * intent extras into fields and posts the ongoing notification. For the driver role with
 * fine-location access it also registers GPS updates. It starts a TrackingLoop on a worker thread
 * once per service lifetime. onLocationChanged hands each driver fix to a LocationReporter on the
 * background executor. checkOrderStatus and checkCustomerMessages call requestJson, compare the
 * latest message id with the last one seen, and raise alerts through showNotification. onDestroy
 * clears running, interrupts the worker and unregisters the listener.
 */
package ma.naql.naql_customer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import app.geocode.LocationReporter;
import app.geocode.NotificationSupport;
import app.geocode.TrackingLoop;

import background.BackgroundExecutor;

import worker.WorkerThread;

import com.google.android.gms.internal.auth.j_2;

import platform.TextStyle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import compat.NotificationBuilder;
import compat.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class NaqlTrackingService extends Service implements LocationListener {
    public static final int STABILITY = 0;
    public WorkerThread workerThread;
    public LocationManager locationManager;
    /**
     * Guards against starting a second TrackingLoop when onStartCommand is called again.
     */
    public boolean running;
    /**
     * These defaults apply until the first start; every later onStartCommand overwrites them.
     */
    public String token = "";
    public String baseUrl = "";
    public String role = "driver";
    public int orderId;
    public String orderNumber = "";
    public String customerPhone = "";
    public double dropoffLatitude;
    public double dropoffLongitude;
    /**
     * Last message ids seen per sender. A value of 0 means no baseline yet, so the first message
     * seen only sets the id and raises no alert.
     */
    public long lastDriverMessageId;
    public long lastCustomerMessageId;
    public final String alertChannelId = "naql_push_alerts";
    public final String trackingChannelId = "naql_tracking";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 26 and later both channels are created here, because notifications posted to a
     * missing channel are not shown on those versions.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Object obj = this.getSystemService("location");
        this.locationManager = (LocationManager) obj;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) this.getSystemService(NotificationManager.class);

            NotificationSupport.doNothing();
            NotificationChannel trackingChannel = NotificationSupport.createTrackingChannel(this.trackingChannelId);
            NotificationSupport.setTrackingDescription(trackingChannel);
            manager.createNotificationChannel(trackingChannel);

            NotificationSupport.doNothing();
            NotificationChannel alertsChannel = NotificationSupport.createAlertsChannel(this.alertChannelId);
            NotificationSupport.setMessagesDescription(alertsChannel);
            NotificationSupport.enableVibration(alertsChannel);
            NotificationSupport.enableLights(alertsChannel);
            manager.createNotificationChannel(alertsChannel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String roleExtra;
        String orderNumberExtra;
        String tokenExtra;
        String text;
        String phoneExtra;
        // A null intent sets every field to its default: empty token, base URL, order number and
        // phone, role "driver", order id 0 and coordinates 0.0.
        if (intent == null) {
            tokenExtra = null;
        } else {
            tokenExtra = intent.getStringExtra("token");
        }
        String emptyText = "";
        if (tokenExtra == null) {
            tokenExtra = "";
        }
        this.token = tokenExtra;
        String baseUrlExtra = intent == null ? null : intent.getStringExtra("baseUrl");
        if (baseUrlExtra == null) {
            baseUrlExtra = "";
        }
        // Strip trailing slashes so endpoints can be appended directly
        int end = baseUrlExtra.length();
        // For example, a value ending in "//" moves end back by two; a value made only of slashes
        // becomes empty and later falls back to the default host.
        while (end > 0 && baseUrlExtra.charAt(end - 1) == '/') {
            end--;
        }
        this.baseUrl = baseUrlExtra.substring(0, end);
        if (intent == null) {
            roleExtra = null;
        } else {
            roleExtra = intent.getStringExtra("role");
        }
        if (roleExtra == null) {
            roleExtra = "driver";
        }
        this.role = roleExtra;
        int orderIdExtra = intent == null ? 0 : intent.getIntExtra("orderId", 0);
        this.orderId = orderIdExtra;
        if (intent == null) {
            orderNumberExtra = null;
        } else {
            orderNumberExtra = intent.getStringExtra("orderNumber");
        }
        if (orderNumberExtra == null) {
            orderNumberExtra = "";
        }
        this.orderNumber = orderNumberExtra;
        if (intent == null) {
            phoneExtra = null;
        } else {
            phoneExtra = intent.getStringExtra("customerPhone");
        }
        // The phone falls back to the shared empty string when the extra is missing.
        if (phoneExtra != null) {
            emptyText = phoneExtra;
        }
        this.customerPhone = emptyText;
        double latitude = intent == null ? 0.0 : intent.getDoubleExtra("dropoffLatitude", 0.0);
        this.dropoffLatitude = latitude;
        double longitude = 0.0;
        if (intent != null) {
            longitude = intent.getDoubleExtra("dropoffLongitude", 0.0);
        }
        this.dropoffLongitude = longitude;
        // Only the exact role "customer" gets customer wording; any other role gets the driver
        // wording.
        String title = Intrinsics.areEqual(this.role, "customer") ? "نقل — متابعة الطلب" : "نقل — رحلة جارية";
        if (Intrinsics.areEqual(this.role, "customer")) {
            text = "تطبيق نقل نشط لاستقبال رسائل وتنبيهات الرحلة في الخلفية";
        } else {
            text = "يتم تحديث موقعك واستقبال رسائل وتنبيهات الرحلة في الخلفية";
        }
        // The ongoing, low-priority notification always uses id 7102, so each restart replaces it
        // instead of adding another.
        NotificationBuilder builder = new NotificationBuilder(this, this.trackingChannelId);
        builder.notification.icon = android.R.drawable.ic_menu_mylocation;
        builder.contentTitle = NotificationBuilder.safeText(title);
        builder.contentText = NotificationBuilder.safeText(text);
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        builder.priority = -1;
        Notification notification = builder.build();
        Object obj = this.getSystemService("notification");
        NotificationManager manager = (NotificationManager) obj;
        manager.notify(7102, notification);
        boolean bl = Intrinsics.areEqual(this.role, "driver");
        // Registration needs both the driver role and a 0 result from j_2.f. Existing updates are
        // removed first so that repeated starts do not stack listeners. GPS then reports every 10
        // s or 10 m, on the main thread that calls onStartCommand.
        if (bl && j_2.f(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            LocationManager locationManager = this.locationManager;
            if (locationManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            locationManager.removeUpdates((LocationListener) this);

            LocationManager locationManager2 = this.locationManager;
            if (locationManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            locationManager2.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    10000L, // الوقت
                    10.0f, // المسافة
                    this
            );
        }
        // Later starts only refresh the fields; the existing worker keeps running.
        if (!this.running) {
            this.running = true;
            this.workerThread = BackgroundExecutor.execute(new TrackingLoop(this), 28);
        }
        // After the process is killed, the system restarts the service with the last intent, so
        // these fields are restored from its extras.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onDestroy() {
        // running is cleared before the interrupt, so a loop that checks it stops even if the
        // interrupt is missed.
        this.running = false;
        WorkerThread workerThread = this.workerThread;
        if (workerThread != null) workerThread.interrupt();
        this.workerThread = null;
        LocationManager manager = this.locationManager;
        // locationManager is set in onCreate, so it is non-null here unless the lookup failed.
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
        manager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Customer-role fixes are ignored. Driver fixes go to the executor so the network report
        // stays off the main thread.
        boolean isDriver = Intrinsics.areEqual(this.role, "driver");
        if (!isDriver) return;

        BackgroundExecutor.execute(new LocationReporter(this, location), 31);
    }

    /**
     * POSTs the order number and phone to the track endpoint without a token. A driver message
     * raises an alert only when a baseline exists and the id has grown. Example: last 0 and server
     * id 12 records 12 silently; a later id 15 alerts with id + 1000 and records 15. Status
     * delivered or cancelled stops the service, and cancelled also posts an alert with id + 8000.
     */
    public final void checkOrderStatus() throws JSONException {
        JSONObject request = new JSONObject();
        request.put("order_number", this.orderNumber);
        request.put("customer_phone", this.customerPhone);
        String body = request.toString();
        String response = this.requestJson("POST", "/api/orders/track", body, null);
        if (response == null) return;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success", false)) return;
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;

            int id = data.optInt("id", 0);
            JSONObject driver = data.optJSONObject("driver");
            String driverName;
            // The fallback name is used when the response has no driver object or no driver name.
            if (driver == null || driver.isNull("full_name") || (driverName = driver.optString("full_name")).isEmpty()) {
                driverName = "\u0627\u0644\u0646\u0627\u0642\u0644";
            }
            JSONObject latest = data.optJSONObject("latest_message");
            if (latest != null) {
                long messageId = latest.optLong("id", 0L);
                String senderRole = latest.optString("sender_role");
                String message = latest.optString("message_text");
                if (Intrinsics.areEqual(senderRole, "driver")) {
                    if (message.length() > 0) {
                        if (this.lastDriverMessageId > 0L && messageId > this.lastDriverMessageId) {
                            // Notification ids are offset by the order id, giving each order its
                            // own slots: 1000 for driver messages, 1100 for customer messages,
                            // 8000 for cancellation.
                            this.showNotification(id + 1000,
                                    "\ud83d\udcac \u0631\u0633\u0627\u0644\u0629 \u062c\u062f\u064a\u062f\u0629 \u0645\u0646 ".concat(driverName),
                                    message);
                        }
                        // The id only moves forward, so an older message returned later cannot
                        // reset the baseline and cause a repeat alert.
                        if (messageId > this.lastDriverMessageId) {
                            this.lastDriverMessageId = messageId;
                        }
                    }
                }
            }
            String status = data.optString("order_status");
            // stopSelf leads to onDestroy, which ends the loop and location updates.
            if (Intrinsics.areEqual(status, "delivered") || Intrinsics.areEqual(status, "cancelled")) {
                if (Intrinsics.areEqual(status, "cancelled")) {
                    this.showNotification(id + 8000,
                            "\u26a0\ufe0f \u062a\u0645 \u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u0631\u062d\u0644\u0629",
                            "\u062a\u0645 \u0625\u0644\u063a\u0627\u0621 \u0637\u0644\u0628 \u0627\u0644\u0646\u0642\u0644 \u0645\u0646 \u0642\u0628\u0644 \u0627\u0644\u0625\u062f\u0627\u0631\u0629 \u0623\u0648 \u0627\u0644\u0646\u0627\u0642\u0644.");
                }
                stopSelf();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * GETs the driver's current order with the bearer token. It uses the same baseline rule as
     * checkOrderStatus, but for messages from the customer. It returns early when there is no
     * active order or no latest message.
     */
    public final void checkCustomerMessages() {
        String response = this.requestJson("GET", "/api/drivers/orders/current", null, this.token);
        if (response == null) return;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success", false)) return;
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;
            JSONObject active = data.optJSONObject("active_order");
            if (active == null) return;

            int id = active.optInt("id", 0);
            // A missing or null customer name falls back to the given default text.
            String customerName = active.isNull("customer_name") ? "العميل" : active.optString("customer_name");
            JSONObject latest = active.optJSONObject("latest_message");
            if (latest == null) return;

            long messageId = latest.optLong("id", 0L);
            String senderRole = latest.optString("sender_role");
            String message = latest.optString("message_text");
            boolean cond1 = Intrinsics.areEqual(senderRole, "customer");
            if (cond1) {
                boolean cond2 = message != null && message.length() > 0;
                if (cond2) {
                    if (this.lastCustomerMessageId > 0L && messageId > this.lastCustomerMessageId) {
                        String title = "💬 رسالة جديدة من " + customerName;
                        this.showNotification(id + 1100, title, message);
                    }
                    if (messageId > this.lastCustomerMessageId) {
                        this.lastCustomerMessageId = messageId;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always writes a JSON body and sends the bearer header, even when the token is empty, and
     * returns true only for a 2xx code. A null body throws inside the try, and the catch turns
     * this into false.
     */
    public final boolean sendRequestSucceeded(String method, String endpoint, String body) {
        try {
            // An empty base URL falls back to a fixed default host, with the endpoint appended.
            URLConnection connection = new URL(this.baseUrl.length() > 0 ? this.baseUrl + endpoint : "https://transport.example".concat(endpoint)).openConnection();
            HttpURLConnection connection2 = (HttpURLConnection) connection;
            connection2.setRequestMethod(method);
            connection2.setConnectTimeout(8000);
            connection2.setReadTimeout(10000);
            connection2.setRequestProperty("Authorization", "Bearer " + this.token);
            connection2.setRequestProperty("Content-Type", "application/json");
            connection2.setDoOutput(true);
            OutputStream stream = connection2.getOutputStream();
            try {
                OutputStream output = stream;
                byte[] bytes = body.getBytes(Charsets.UTF_8);
                output.write(bytes);
            } catch (Throwable ex) {
                j_2.g(stream, ex);
                return false;
            }
            stream.close();
            int code = connection2.getResponseCode();
            // Example: 204 gives true, while 301 or 500 give false.
            boolean success = 200 <= code && code < 300;
            connection2.disconnect();
            return success;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Returns the response text for a 2xx code, and null for any other code or any exception. The
     * Authorization header is sent only for a non-empty token. A body is written only when it is
     * non-null, so GET requests send none.
     */
    public final String requestJson(String method, String endpoint, String body, String token) {
        HttpURLConnection connection;
        try {
            URLConnection connection2 = new URL(this.baseUrl.length() > 0 ? this.baseUrl + endpoint : "https://transport.example".concat(endpoint)).openConnection();
            connection = (HttpURLConnection) connection2;
            connection.setRequestMethod(method);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(10000);
            if (token != null && token.length() != 0) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream stream = connection.getOutputStream();
                try {
                    OutputStream output = stream;
                    byte[] bytes = body.getBytes(Charsets.UTF_8);
                    output.write(bytes);
                } catch (Throwable ex) {
                    j_2.g(stream, ex);
                    return null;
                }
                stream.close();
            }
            int code = connection.getResponseCode();
            if (200 <= code && code < 300) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String result;
                try {
                    BufferedReader input = reader;
                    StringWriter sw = new StringWriter();
                    // Reads in 8192-char chunks until read returns -1, gathering the whole body in
                    // the StringWriter.
                    char[] buffer = new char[8192];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        sw.write(buffer, 0, read);
                    }
                    result = sw.toString();
                } catch (Throwable ex) {
                    j_2.g(reader, ex);
                    return null;
                }
                reader.close();
                return result;
            }
            // A non-2xx code disconnects and falls through to the final null.
            connection.disconnect();
        } catch (Exception exc) {
            return null;
        }
        return null;
    }

    /**
     * Tapping the alert opens MainActivity, reusing an existing instance through CLEAR_TOP and
     * SINGLE_TOP. The notification id doubles as the PendingIntent request code, so each id keeps
     * its own intent. FLAG_IMMUTABLE is required when targeting API 31 and later.
     */
    public final void showNotification(int notificationId, String title, String message) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            NotificationBuilder builder = new NotificationBuilder(this, this.alertChannelId);
            Notification notification = builder.notification;
            notification.icon = R.mipmap.ic_launcher;
            builder.contentTitle = NotificationBuilder.safeText(title);
            builder.contentText = NotificationBuilder.safeText(message);
            // The big-text style shows the full message when the notification is expanded, since
            // the plain content text is cut to one line.
            TextStyle style = new TextStyle(16, false);
            style.bigText = NotificationBuilder.safeText(message);
            builder.setStyle(style);
            builder.priority = 1;
            // -1 is DEFAULT_ALL, turning on default sound, vibration and lights for this alert.
            notification.defaults = -1;
            notification.flags = Notification.FLAG_SHOW_LIGHTS | notification.flags;
            // Auto-cancel dismisses the alert once the user taps it.
            builder.addFlag(Notification.FLAG_AUTO_CANCEL);
            builder.contentIntent = pendingIntent;

            NotificationHelper appManager = new NotificationHelper(this);
            // Any failure while building or posting is swallowed, so a notification error never
            // breaks the calling poll.
            appManager.notify(notificationId, builder.build());
        } catch (Exception ignored) {
        }
    }

}
