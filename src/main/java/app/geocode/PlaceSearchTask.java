/*
 * Forward-geocodes a free-text query into up to six candidates and hands the callback a list of
 * maps with name, displayName, latitude and longitude. call() queries the Geocoder in the Arabic
 * locale inside a fixed latitude/longitude box. When a bias point lies inside that box, the search
 * area is narrowed to a window around it. Results outside the fixed box are dropped, each
 * remaining address gets a short name and a display line, and the list is posted through
 * ResponseReporter on the UI thread. A failing lookup yields an empty list; only exceptions
 * outside the lookup post GeocodeFailureReporter with code 3.
 */
package app.geocode;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import channel.ResultCallback;
import ui.ResponseReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import ma.naql.naql_customer.MainActivity;
import tasks.Task;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class PlaceSearchTask implements Task {

    public final MainActivity activity;
    /**
     * Optional bias point; both values must be non-null and inside the fixed box for the narrowed
     * window to apply.
     */
    public final Double biasLatitude;
    public final Double biasLongitude;
    public final String query;
    public final ResultCallback callback;

    public PlaceSearchTask(MainActivity mainActivity, Double biasLatitude, Double biasLongitude, String query, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.biasLatitude = biasLatitude;
        this.biasLongitude = biasLongitude;
        this.query = query;
        this.callback = resultCallback;
    }

    @Override
    public final Object call() {
        List<Address> list;
        Activity activity = this.activity;
        ResultCallback resultCallback = this.callback;
        int requestCode = MainActivity.STABILITY;
        try {
            Geocoder geocoder = new Geocoder(activity, new Locale("ar", "MA"));
            Double biasLatitude = this.biasLatitude;
            Double biasLongitude = this.biasLongitude;
            String query = this.query;
            try {
                // e.g. bias (34.0, -5.0) gives latitude 33.55 to 34.45 and longitude -5.45 to
                // -4.55; near an edge the window is cut at the box limits, so a side can be
                // shorter than 0.9 degrees.
                if (biasLatitude != null && biasLongitude != null && 21.0d <= biasLatitude.doubleValue() && biasLatitude.doubleValue() <= 36.0d && -17.5d <= biasLongitude.doubleValue() && biasLongitude.doubleValue() <= -1.0d) {
                    // Search within 0.45 degrees of the bias point, clamped to the country bounds
                    double minLatitude = biasLatitude.doubleValue() - 0.45d;
                    if (minLatitude < 21.0d) {
                        minLatitude = 21.0d;
                    }
                    double maxLatitude = biasLatitude.doubleValue() + 0.45d;
                    if (maxLatitude > 36.0d) {
                        maxLatitude = 36.0d;
                    }
                    double minLongitude = biasLongitude.doubleValue() - 0.45d;
                    if (minLongitude < -17.5d) {
                        minLongitude = -17.5d;
                    }
                    double maxLongitude = biasLongitude.doubleValue() + 0.45d;
                    if (maxLongitude > -1.0d) {
                        maxLongitude = -1.0d;
                    }
                    // Corners are passed as lower-left latitude and longitude, then upper-right;
                    // results are checked again below against the fixed box, not this window.
                    list = geocoder.getFromLocationName(query, 6, minLatitude, minLongitude, maxLatitude, maxLongitude);
                } else {
                    list = geocoder.getFromLocationName(query, 6, 21.0d, -17.5d, 36.0d, -1.0d);
                }
            } catch (Exception unused) {
                list = null;
            }
            ArrayList arrayList = new ArrayList();
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Address address = (Address) it.next();
                    final double latitude = address.getLatitude();
                    final double longitude = address.getLongitude();
                    // Candidates outside the fixed box are skipped without adding anything, so the
                    // output can hold fewer than six entries.
                    if (21.0d <= latitude && latitude <= 36.0d && -17.5d <= longitude && longitude <= -1.0d) {
                        String featureName = address.getFeatureName();
                        if (featureName != null) {
                            featureName = StringsKt.trim(featureName).toString();
                        }
                        if (featureName == null) {
                            featureName = "";
                        }
                        String subLocality = address.getSubLocality();
                        if (subLocality != null) {
                            subLocality = StringsKt.trim(subLocality).toString();
                        }
                        if (subLocality == null) {
                            subLocality = "";
                        }
                        String thoroughfare = address.getThoroughfare();
                        if (thoroughfare != null) {
                            thoroughfare = StringsKt.trim(thoroughfare).toString();
                        }
                        if (thoroughfare == null) {
                            thoroughfare = "";
                        }
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                            if (locality == null) {
                                locality = "";
                            }
                        }
                        String city = StringsKt.trim(locality).toString();
                        // Name is the first non-blank of street, then district, then feature name
                        // unless it is all digits, then city, and finally the raw query; e.g.
                        // feature "24" with city X and no street or district gives X.
                        String name = !StringsKt.isBlank(thoroughfare) ? thoroughfare : !StringsKt.isBlank(subLocality) ? subLocality : (StringsKt.isBlank(featureName) || Pattern.matches("^\\d+$", featureName)) ? !StringsKt.isBlank(city) ? city : query : featureName;
                        String addressLine = address.getAddressLine(0);
                        if (addressLine != null) {
                            addressLine = StringsKt.trim(addressLine).toString();
                        }
                        if (addressLine == null) {
                            addressLine = "";
                        }
                        String displayName;
                        // With an address line, only the Arabic-comma suffix of country names or
                        // 4–5 digit codes is removed before use.
                        if (!StringsKt.isBlank(addressLine)) {
                            // Strip trailing country names and postal codes
                            Pattern compile = Pattern.compile("(،\\s*(المغرب|Morocco|Maroc|\\d{4,5}))+$", 66);
                            String replaceAll = compile.matcher(addressLine).replaceAll("");
                            displayName = StringsKt.trim(replaceAll).toString();
                        } else {
                            // Without a line, name and city are joined with blanks dropped, and
                            // the LinkedHashSet removes a duplicate while keeping order, so a name
                            // equal to the city yields that string once.
                            Iterable candidates = ArraysKt.asList(new String[]{name, city});
                            ArrayList parts = new ArrayList();
                            for (Object part : candidates) {
                                if (!StringsKt.isBlank((String) part)) {
                                    parts.add(part);
                                }
                            }
                            displayName = CollectionsKt.joinToString(CollectionsKt.toList(new LinkedHashSet(parts)), "، ", "", "", -1, "...", null);
                        }
                        // Each kept address becomes one four-entry map, appended in the geocoder's
                        // result order.
                        Pair[] entries = new Pair[4];
                        entries[0] = new Pair("name", name);
                        entries[1] = new Pair("displayName", displayName);
                        entries[2] = new Pair("latitude", Double.valueOf(latitude));
                        entries[3] = new Pair("longitude", Double.valueOf(longitude));
                        arrayList.add(MapsKt.mapOf(entries));
                    }
                }
            }
            // The list is posted even when empty, so no matches and a failed lookup reach the
            // callback the same way.
            activity.runOnUiThread(new ResponseReporter(2, resultCallback, arrayList));
        } catch (Exception unused2) {
            activity.runOnUiThread(new GeocodeFailureReporter(resultCallback, 3));
        }
        return Unit.INSTANCE;
    }
}
