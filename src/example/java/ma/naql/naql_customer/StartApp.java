/*
 * Starts the app under Robolectric and plays a calls file, one JSON object a line (see README):
 * mvn test -Dtest=StartApp -Dcalls=FILE. The README's test command does not run it.
 */
package ma.naql.naql_customer;

import android.location.Address;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Host output goes to standard output, interleaved with each echoed input line.
        AppHost host = new AppHost(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            JSONObject input = new JSONObject(line);
            // The first key found in this order wins, so a line with both method and grant only
            // calls the method. A line with none of these keys is echoed and otherwise skipped.
            if (input.has("method")) {
                // A missing arguments object becomes an empty map through toMap.
                host.call(input.getString("method"), toMap(input.optJSONObject("arguments")));
            } else if (input.has("grant")) {
                List<String> permissions = new ArrayList<>();
                JSONArray given = input.getJSONArray("grant");
                for (int i = 0; i < given.length(); i++) {
                    permissions.add(given.getString(i));
                }
                host.grant(permissions);
            } else if (input.has("providers")) {
                JSONObject providers = input.getJSONObject("providers");
                // A missing flag reads as false, so {"providers":{"gps":true}} also turns the
                // network provider off.
                host.providers(providers.optBoolean("gps"), providers.optBoolean("network"));
            } else if (input.has("fix")) {
                JSONObject fix = input.getJSONObject("fix");
                host.fix(fix.getString("provider"), fix.getDouble("latitude"), fix.getDouble("longitude"),
                        (float) fix.optDouble("accuracy", 10), fix.optLong("ageMs"));
            } else if (input.has("addresses")) {
                List<Address> addresses = new ArrayList<>();
                JSONArray given = input.getJSONArray("addresses");
                for (int i = 0; i < given.length(); i++) {
                    addresses.add(toAddress(given.getJSONObject(i)));
                }
                host.addresses(addresses);
            } else if (input.has("wait")) {
                host.waitFor(input.getLong("wait"));
            } else if (input.has("key")) {
                // The key name is given without its prefix: "BACK" becomes KEYCODE_BACK.
                int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + input.getString("key"));
                // handled is read with getBoolean, so a key line must include it.
                System.out.println("key " + input.getString("key") + " -> finishing " + host.key(keyCode, input.getBoolean("handled")));
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject arguments) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null arguments object yields an empty map. JSONObject.NULL becomes Java null, while
        // nested objects and arrays stay as JSON types.
        for (Iterator<String> keys = arguments == null ? null : arguments.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object value = arguments.get(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    private static Address toAddress(JSONObject given) {
        // Every address gets the ar_MA locale, like the addresses built in ChannelJobsTest.
        Address address = new Address(new Locale("ar", "MA"));
        address.setLatitude(given.optDouble("latitude"));
        address.setLongitude(given.optDouble("longitude"));
        // Missing fields stay null rather than empty strings, so the app's label rules see them as
        // absent.
        address.setFeatureName(given.optString("featureName", null));
        address.setSubThoroughfare(given.optString("subThoroughfare", null));
        address.setThoroughfare(given.optString("thoroughfare", null));
        address.setSubLocality(given.optString("subLocality", null));
        address.setLocality(given.optString("locality", null));
        address.setAdminArea(given.optString("adminArea", null));
        address.setCountryName(given.optString("countryName", null));
        if (given.has("addressLine")) {
            address.setAddressLine(0, given.optString("addressLine"));
        }
        return address;
    }
}
