/*
 * Runs the tracking service against a local HTTP server on a free loopback port and checks three
 * things: the server's JSON data file, the notifications that were posted, and whether
 * host.service is still set. Before each test, start seeds the temporary file with order 42 and
 * driver "dt" and only then starts the server, which re-reads the file on every request. The write
 * method replaces the whole file, so a test can change the order's status or latest message while
 * tracking runs. After each test, stop shuts the server down.
 */
package ma.naql.naql_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import backend.BackendServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NaqlTrackingService against the backend stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    final List<String> printed = new ArrayList<>();
    Path data;
    BackendServer backend;
    AppHost host;

    @Before
    public void start() throws Exception {
        // The file must hold valid data before the first request, or the server answers 400.
        data = Files.createTempFile("backend", ".json");
        write("on_the_way", 1, "customer");
        // Port 0 lets the system pick a free port, which baseUrl() then reports.
        backend = new BackendServer(0, data);
        backend.start();
        host = new AppHost(printed::add);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * The message text is "m" plus messageId, so write("on_the_way", 2, "customer") produces the
     * "m2" that the alert test expects.
     */
    void write(String status, int messageId, String sender) throws Exception {
        JSONObject order = new JSONObject().put("id", 42).put("order_number", "N-1").put("customer_phone", "0600")
                .put("customer_name", "Amina").put("driver_token", "dt").put("order_status", status)
                .put("latest_message", new JSONObject().put("id", messageId).put("sender_role", sender).put("message_text", "m" + messageId));
        JSONObject driver = new JSONObject().put("token", "dt").put("full_name", "Youssef");
        Files.write(data, new JSONObject().put("drivers", new org.json.JSONArray().put(driver))
                .put("orders", new org.json.JSONArray().put(order)).toString().getBytes(StandardCharsets.UTF_8));
    }

    JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
    }

    void track(String role, String token) {
        // The test appends "//" to the URL, yet startDefaultsAndTrimming expects the service's
        // baseUrl to equal backend.baseUrl(), so trailing slashes must be stripped.
        host.call("startBackgroundTracking", ChannelJobsTest.args("role", role, "token", token, "orderId", 42, "orderNumber", "N-1",
                "customerPhone", "0600", "dropoffLatitude", 34.0331, "dropoffLongitude", -5.0003, "baseUrl", backend.baseUrl() + "//"));
    }

    /**
     * Returns null while nothing with that id has been posted.
     */
    Notification shown(int id) {
        return shadowOf(host.activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void aDriversFixesReachTheBackendAndDeliverNearTheDropOff() throws Exception {
        host.grant(Collections.singletonList(ChannelJobsTest.FINE));
        host.call("getCurrentLocation", ChannelJobsTest.args());
        track("driver", "dt");
        // This first fix is about two kilometres from the drop-off at 34.0331, -5.0003, so the
        // server should only record the location.
        host.fix("gps", 34.05, -5.02, 8, 0);
        host.waitFor(1000);
        assertEquals(34.05, read().getJSONArray("drivers").getJSONObject(0).getJSONObject("location").getDouble("latitude"), 1e-9);
        assertNotNull(host.service);
        host.waitFor(10000);
        // This fix is 0.0001 degrees off the drop-off in each axis, about 14 m away, and should
        // make the service post to the deliver endpoint.
        host.fix("gps", 34.0332, -5.0004, 8, 0);
        host.waitFor(1000);
        assertEquals("delivered", read().getJSONArray("orders").getJSONObject(0).getString("order_status"));
        // A null service here means tracking stopped itself after delivery.
        assertNull(host.service);
    }

    @Test
    public void aDriverIsAlertedOfANewCustomerMessageAfterTheBaseline() throws Exception {
        track("driver", "dt");
        host.waitFor(500);
        // Message 1 is already present when tracking starts, so it only sets the baseline and must
        // not raise an alert.
        assertNull(shown(1142));
        write("on_the_way", 2, "customer");
        host.waitFor(6000);
        assertEquals("💬 رسالة جديدة من Amina", shown(1142).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("m2", shown(1142).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aCustomerIsAlertedOfDriverMessagesAndCancellationThenTrackingStops() throws Exception {
        // A driver message (id 3) already exists before tracking starts, so the customer must not
        // be alerted for it.
        write("on_the_way", 3, "driver");
        track("customer", "ct");
        host.waitFor(500);
        assertNull(shown(1042));
        // Cancelling the order and adding message 4 together should produce the message alert,
        // notification 8042 and the end of tracking.
        write("cancelled", 4, "driver");
        host.waitFor(6000);
        // The title ends with the assigned driver's full_name, which the track endpoint returns
        // under data.driver.
        assertTrue(shown(1042).extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("Youssef"));
        assertNotNull(shown(8042));
        assertNull(host.service);
    }

    @Test
    public void startDefaultsAndTrimming() {
        NaqlTrackingService service = Robolectric.buildService(NaqlTrackingService.class).create().get();
        // With a null intent, the service falls back to the "driver" role and an empty baseUrl.
        service.onStartCommand(null, 0, 1);
        assertEquals("driver", service.role);
        assertEquals("", service.baseUrl);
        // The hand-built service is destroyed before the host starts its own.
        service.onDestroy();
        track("customer", "ct");
        assertEquals(backend.baseUrl(), host.service.get().baseUrl);
        assertEquals("customer", host.service.get().role);
    }
}
