/*
 * Drives each channel method through AppHost and checks the answer. Covered are the
 * reverse-geocoding label rules, argument refusals, the dialer intent and the permission flow.
 * Also covered are how live, cached and timed-out fixes are chosen, notification permission and
 * display, the tracking service, unknown methods and the back key. start builds a fresh host
 * before each test, so permissions, denial counts and the service begin empty. The geocoder's
 * addresses are set per test with host.addresses.
 */
package ma.naql.naql_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each method of the channel, sent as the Dart side sends it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ChannelJobsTest {
    /**
     * The only location permission these tests grant.
     */
    static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Collects every line the host prints.
     */
    final List<String> printed = new ArrayList<>();
    AppHost host;

    @Before
    public void start() {
        host = new AppHost(printed::add);
    }

    /**
     * Takes alternating key and value arguments and expects an even count.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Null parts are left unset, and the address line is set only when given.
     */
    static Address address(double latitude, double longitude, String number, String street, String feature, String district, String city, String line) {
        Address address = new Address(new Locale("ar", "MA"));
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setFeatureName(feature);
        address.setSubLocality(district);
        address.setLocality(city);
        if (line != null) {
            address.setAddressLine(0, line);
        }
        return address;
    }

    /**
     * Makes the given address the geocoder's only answer, then asks for it at 34.03, -5.0.
     */
    AppHost.Answer reverse(Address address) {
        host.addresses(Collections.singletonList(address));
        return host.call("reverseGeocode", args("latitude", 34.03, "longitude", -5.0));
    }

    @Test
    public void reverseGeocodeAnswersTheLabelledAddress() {
        AppHost.Answer answer = reverse(address(34.03, -5.0, "12", "Rue A", "12", "Atlas", "Fès", "12 Rue A, 30000, Maroc"));
        // 12 is all digits, so it gets the رقم prefix, and the parts are joined with the Arabic
        // comma. The feature name 12 does not appear, and the address line is not used because a
        // label was built.
        assertEquals("رقم 12، Rue A، Atlas، Fès", answer.value);
    }

    @Test
    public void reverseGeocodeLabelRules() {
        // A number that is not all digits keeps no prefix.
        assertEquals("12B، Rue A، Fès", reverse(address(34.03, -5.0, "12B", "Rue A", null, null, "Fès", null)).value);
        // A district or city already contained in a collected part is not repeated.
        assertEquals("رقم 5، Rue Fès", reverse(address(34.03, -5.0, "5", "Rue Fès", null, "Fès", "Fès", null)).value);
        // Without a label, a shortened address line longer than the city wins.
        assertEquals("Rue A", reverse(address(34.03, -5.0, null, null, null, null, "", "Rue A, 30000, Maroc")).value);
        // The bare generic city is refused.
        assertEquals("generic_city_only", reverse(address(34.03, -5.0, null, null, null, null, "فاس", null)).code);
        // No address at all.
        host.addresses(Collections.emptyList());
        // An empty geocoder answer fails with reverse_geocoding_failed rather than an empty label.
        assertEquals("reverse_geocoding_failed", host.call("reverseGeocode", args("latitude", 34.03, "longitude", -5.0)).code);
    }

    @Test
    public void geocodeAddressAnswersTheFirstAddressInTheBox() {
        // Paris comes first in the list, yet the Fès address is the one answered.
        host.addresses(Arrays.asList(address(48.85, 2.35, null, null, null, null, "Paris", null),
                address(34.03, -5.0, null, null, null, null, "Fès", null)));
        AppHost.Answer answer = host.call("geocodeAddress", args("address", "Fès centre"));
        assertEquals(34.03, ((Map<?, ?>) answer.value).get("latitude"));
        host.addresses(Collections.singletonList(address(48.85, 2.35, null, null, null, null, "Paris", null)));
        // With only the Paris address, the lookup finds nothing to answer.
        assertEquals("address_not_found", host.call("geocodeAddress", args("address", "Paris")).code);
    }

    @Test
    public void searchAddressSuggestionsMapsEachAddressInTheBox() {
        host.addresses(Arrays.asList(address(34.03, -5.0, null, null, "24", null, "Fès", null),
                address(34.04, -5.01, null, "Rue A", null, null, "Fès", "Rue A، 30000، المغرب"),
                address(48.85, 2.35, null, "Rue B", null, null, "Paris", null)));
        List<?> list = (List<?>) host.call("searchAddressSuggestions", args("query", "Fès", "biasLat", 34.0, "biasLon", -5.0)).value;
        // Three addresses were given, but only the two in Fès come back.
        assertEquals(2, list.size());
        // An all-digit feature gives way to the city, and name and city join once.
        assertEquals("Fès", ((Map<?, ?>) list.get(0)).get("name"));
        assertEquals("Fès", ((Map<?, ?>) list.get(0)).get("displayName"));
        // For the second address the street gives both name and displayName, with no city added.
        assertEquals("Rue A", ((Map<?, ?>) list.get(1)).get("name"));
        assertEquals("Rue A", ((Map<?, ?>) list.get(1)).get("displayName"));
    }

    @Test
    public void channelMethodsRefuseBadArguments() {
        // Missing coordinates are refused as invalid_coordinates.
        assertEquals("invalid_coordinates", host.call("reverseGeocode", args()).code);
        // A phone of only spaces is refused.
        assertEquals("invalid_phone", host.call("callPhone", args("phone", "  ")).code);
        // " ab " is refused as address_not_found rather than with an argument error.
        assertEquals("address_not_found", host.call("geocodeAddress", args("address", " ab ")).code);
        // A one-letter query answers an empty list, not an error.
        assertEquals(Collections.emptyList(), host.call("searchAddressSuggestions", args("query", "a")).value);
    }

    @Test
    public void callPhoneOpensTheDialer() {
        // The spaces around the number are trimmed before the tel: URI is built.
        host.call("callPhone", args("phone", " 0612345678 "));
        Intent dial = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0612345678", dial.getData().toString());
    }

    @Test
    public void getCurrentLocationAsksPermissionThenAnswersALiveFix() {
        host.grant(Collections.singletonList(FINE));
        AppHost.Answer answer = host.call("getCurrentLocation", args());
        // A null kind shows the call is still waiting after permission was granted.
        assertNull(answer.kind);
        // A live GPS fix of 20 m answers the waiting call.
        host.fix("gps", 34.03, -5.0, 20, 0);
        assertEquals(34.03, ((Map<?, ?>) answer.value).get("latitude"));
    }

    @Test
    public void getCurrentLocationRefusesWithoutProvidersOrPermission() {
        host.providers(false, false);
        assertEquals("location_disabled", host.call("getCurrentLocation", args()).code);
        host.providers(true, true);
        // Denied once the system would still ask; denied again it would not.
        assertEquals("permission_denied", host.call("getCurrentLocation", args()).code);
        assertEquals("permission_denied_forever", host.call("getCurrentLocation", args()).code);
    }

    @Test
    public void fixesAreChosenByProviderAndAccuracy() throws Exception {
        host.grant(Collections.singletonList(FINE));
        // A GPS fix of 25 m waits; one of 20 m is delivered.
        AppHost.Answer answer = host.call("getCurrentLocation", args());
        // A 25 m GPS fix leaves the call waiting.
        host.fix("gps", 34.0, -5.0, 25, 0);
        assertNull(answer.kind);
        // Time passes between the two fixes before the 20 m one arrives.
        host.waitFor(600);
        host.fix("gps", 34.1, -5.0, 20, 0);
        assertEquals(34.1, ((Map<?, ?>) answer.value).get("latitude"));
        // A network fix of 60 m is delivered only with GPS off (the cached GPS fix is too coarse).
        host.fix("gps", 34.1, -5.0, 30, 0);
        answer = host.call("getCurrentLocation", args());
        // While GPS is on, a 60 m network fix is held back.
        host.fix("network", 34.2, -5.0, 60, 0);
        assertNull(answer.kind);
        // With GPS turned off, the next 60 m network fix is accepted.
        host.providers(false, true);
        host.waitFor(600);
        host.fix("network", 34.3, -5.0, 60, 0);
        assertEquals(34.3, ((Map<?, ?>) answer.value).get("latitude"));
    }

    @Test
    public void aRecentAccurateGpsFixIsAnsweredFromTheCache() {
        host.grant(Collections.singletonList(FINE));
        // A 25 m GPS fix 44 s old is answered from the cache at once.
        host.fix("gps", 34.4, -5.0, 25, 44000);
        assertEquals(34.4, ((Map<?, ?>) host.call("getCurrentLocation", args()).value).get("latitude"));
        // The same fix 50 s old is not used, so the call waits with a null kind.
        host.fix("gps", 34.5, -5.0, 25, 50000);
        assertNull(host.call("getCurrentLocation", args()).kind);
    }

    @Test
    public void theTimeoutFallsBackToTheBestThenARecentFixElseFails() throws Exception {
        host.grant(Collections.singletonList(FINE));
        AppHost.Answer answer = host.call("getCurrentLocation", args());
        host.fix("gps", 34.0, -5.0, 40, 0);
        host.fix("network", 34.1, -5.0, 30, 0);
        // At the 7000 ms timeout the two live fixes are compared, and network at 30 m beats GPS at
        // 40 m, so 34.1 is answered.
        host.waitFor(7000);
        assertEquals(34.1, ((Map<?, ?>) answer.value).get("latitude"));

        // Both cached fixes are 100 s old and set before the call, within the 120 s limit used by
        // the timeout's fallback.
        host.fix("gps", 34.2, -5.0, 90, 100000);
        host.fix("network", 34.3, -5.0, 150, 100000);
        answer = host.call("getCurrentLocation", args());
        host.waitFor(7000);
        // Only the 90 m GPS fix passes the 100 m limit; the network fix at 150 m does not, so 34.2
        // is answered.
        assertEquals(34.2, ((Map<?, ?>) answer.value).get("latitude"));

        // At 150 m the GPS fix now fails the 100 m limit, and the network one already did.
        host.fix("gps", 34.2, -5.0, 150, 100000);
        answer = host.call("getCurrentLocation", args());
        host.waitFor(7000);
        assertEquals("location_timeout", answer.code);
        // The timeout also stops listening for updates.
        assertFalse(host.activity.listening);
    }

    @Test
    public void requestNotificationPermissionAnswersTheUsersChoice() {
        // With nothing granted, the dialog denies and the answer is false.
        assertEquals(false, host.call("requestNotificationPermission", args()).value);
        host.grant(Collections.singletonList("android.permission.POST_NOTIFICATIONS"));
        assertEquals(true, host.call("requestNotificationPermission", args()).value);
    }

    @Test
    public void requestStoragePermissionIsGrantedWhenAnyIs() {
        assertEquals(false, host.call("requestStoragePermission", args()).value);
        // Granting CAMERA alone is enough for requestStoragePermission to answer true.
        host.grant(Collections.singletonList("android.permission.CAMERA"));
        assertEquals(true, host.call("requestStoragePermission", args()).value);
    }

    @Test
    public void showPushNotificationShowsOnTheAlertsChannel() {
        // The title is trimmed of its spaces, and the body is set as the big text.
        assertEquals(true, host.call("showPushNotification", args("id", 5, "title", " Hi ", "body", "On the way")).value);
        Notification shown = shadowOf(host.activity.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals("naql_push_alerts", shown.getChannelId());
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("On the way", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void backgroundTrackingStartsAndStopsTheService() {
        // Starting tracking makes report build the service and send its first startCommand.
        host.call("startBackgroundTracking", args("role", "customer", "token", "t", "orderNumber", "N-1", "baseUrl", "http://127.0.0.1:9/"));
        NaqlTrackingService service = host.service.get();
        assertTrue(service.running);
        // The trailing slash of the given baseUrl is dropped.
        assertEquals("http://127.0.0.1:9", service.baseUrl);
        host.call("stopBackgroundTracking", args());
        // The stop is picked up by report, which destroys the service and clears host.service.
        assertNull(host.service);
        // The instance kept from before the stop reports that it is no longer running.
        assertFalse(service.running);
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method the handler does not know answers notImplemented, not an error.
        assertEquals("notImplemented", host.call("noSuchMethod", args()).kind);
    }

    @Test
    public void backFinishesOnlyWhenTheDartSideLeavesItUnhandled() {
        // A key the Dart side handles leaves the activity open; only an unhandled back press
        // finishes it.
        assertFalse(host.key(KeyEvent.KEYCODE_BACK, true));
        assertTrue(host.key(KeyEvent.KEYCODE_BACK, false));
    }
}
