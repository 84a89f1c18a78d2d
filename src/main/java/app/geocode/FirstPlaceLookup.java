/*
 * Resolves a query to the first Geocoder result lying inside the fixed latitude/longitude box and
 * posts that single Address through ResponseReporter on the UI thread. Five candidates are
 * requested in the Arabic locale. A lookup that throws and a result list with no in-box candidate
 * both post null. Any other exception posts GeocodeFailureReporter with code 2.
 */
package app.geocode;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import channel.ResultCallback;
import ui.ResponseReporter;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ma.naql.naql_customer.MainActivity;
import tasks.Task;
import kotlin.Unit;

public final class FirstPlaceLookup implements Task {

    public final MainActivity activity;
    public final String query;
    public final ResultCallback callback;

    public FirstPlaceLookup(MainActivity mainActivity, String query, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.query = query;
        this.callback = resultCallback;
    }

    @Override
    public final Object call() {
        List<Address> list;
        Activity activity = this.activity;
        String query = this.query;
        ResultCallback resultCallback = this.callback;
        int requestCode = MainActivity.STABILITY;
        try {
            Geocoder geocoder = new Geocoder(activity, new Locale("ar", "MA"));
            try {
                list = geocoder.getFromLocationName(query, 5, 21.0d, -17.5d, 36.0d, -1.0d);
            } catch (Exception unused) {
                list = null;
            }
            Address address = null;
            if (list != null) {
                Iterator it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Address candidate = (Address) it.next();
                        double latitude = candidate.getLatitude();
                        // Latitude is checked before longitude is read; the first candidate
                        // passing both wins and ends the scan, so later in-box results are
                        // ignored.
                        if (21.0d <= latitude && latitude <= 36.0d) {
                            double longitude = candidate.getLongitude();
                            if (-17.5d <= longitude && longitude <= -1.0d) {
                                address = candidate;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            activity.runOnUiThread(new ResponseReporter(1, address, resultCallback));
        } catch (Exception unused2) {
            activity.runOnUiThread(new GeocodeFailureReporter(resultCallback, 2));
        }
        return Unit.INSTANCE;
    }
}
