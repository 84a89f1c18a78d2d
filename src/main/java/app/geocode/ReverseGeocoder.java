/*
 * Turns one coordinate pair into a short Arabic-locale place text and delivers it to a callback
 * through runOnUiThread. call() asks the platform Geocoder for up to five addresses but uses only
 * the first. It normalises each address part to a trimmed string, with "" when the part is
 * missing. It then builds a number-and-street label and appends district and locality only where
 * they don't overlap text already collected. The result is either that joined list, a shortened
 * full address line or the bare locality, posted with a coarse flag through CityResolutionReporter;
 * a missing address or any exception posts GeocodeFailureReporter instead.
 */
package app.geocode;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import channel.ResultCallback;
import ma.naql.naql_customer.MainActivity;
import tasks.Task;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ReverseGeocoder implements Task {

    /**
     * Inputs fixed at construction; call() copies them into locals and reads nothing else from
     * this object.
     */
    public final MainActivity activity;
    public final double latitude;
    public final double longitude;
    public final ResultCallback callback;

    public ReverseGeocoder(MainActivity mainActivity, double latitude, double longitude, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = resultCallback;
    }

    @Override
    public final Object call() {
        String number;
        String street;
        String feature;
        String district;
        String line;
        String shortAddress;
        Activity activity = this.activity;
        double latitude = this.latitude;
        double longitude = this.longitude;
        ResultCallback resultCallback = this.callback;
        int requestCode = MainActivity.STABILITY;
        try {
            // A lookup that throws is swallowed just below, so it ends in the same no-address path
            // as an empty result.
            Geocoder geocoder = new Geocoder(activity, new Locale("ar", "MA"));
            List<Address> list = null;
            try {
                list = geocoder.getFromLocation(latitude, longitude, 5);
            } catch (Exception unused) {
            }
            // Only the first candidate is used even though five are requested; a null or empty
            // list gives null here.
            final Address address = list != null && !list.isEmpty() ? list.get(0) : null;
            if (address == null) {
                // Code 0 marks the no-address case, kept apart from code 1, which the outer catch
                // posts for exceptions.
                activity.runOnUiThread(new GeocodeFailureReporter(resultCallback, 0));
                return Unit.INSTANCE;
            }
            // Each part is trimmed and mapped to "" when absent, so the later isBlank and equals
            // checks never see null.
            String streetNumber = address.getSubThoroughfare();
            if (streetNumber != null) {
                number = StringsKt.trim(streetNumber).toString();
            } else {
                number = null;
            }
            if (number == null) {
                number = "";
            }
            String thoroughfare = address.getThoroughfare();
            if (thoroughfare != null) {
                street = StringsKt.trim(thoroughfare).toString();
            } else {
                street = null;
            }
            if (street == null) {
                street = "";
            }
            String featureName = address.getFeatureName();
            if (featureName != null) {
                feature = StringsKt.trim(featureName).toString();
            } else {
                feature = null;
            }
            if (feature == null) {
                feature = "";
            }
            String subLocality = address.getSubLocality();
            if (subLocality != null) {
                district = StringsKt.trim(subLocality).toString();
            } else {
                district = null;
            }
            if (district == null) {
                district = "";
            }
            String locality = address.getLocality();
            // Locality falls back to the sub-admin area and then to "", so place is always a
            // non-null trimmed string.
            if (locality == null) {
                locality = address.getSubAdminArea();
                if (locality == null) {
                    locality = "";
                }
            }
            String place = StringsKt.trim(locality).toString();
            String addressLine = address.getAddressLine(0);
            if (addressLine != null) {
                line = StringsKt.trim(addressLine).toString();
            } else {
                line = null;
            }
            if (line == null) {
                line = "";
            }
            if (!StringsKt.isBlank(line)) {
                // Strip trailing country names and postal codes
                Pattern compile = Pattern.compile("(،\\s*(المغرب|Morocco|Maroc|\\d{4,5}))+$", 66);
                // Arabic-comma suffixes are stripped first, then Latin-comma ones; e.g. "Rue A,
                // 30000, Maroc" skips the first pattern and the second removes ", 30000, Maroc",
                // leaving "Rue A".
                String replaceAll = compile.matcher(line).replaceAll("");
                Pattern compile2 = Pattern.compile("(,\\s*(Morocco|Maroc|\\d{4,5}))+$", 66);
                String replaceAll2 = compile2.matcher(replaceAll).replaceAll("");
                shortAddress = StringsKt.trim(replaceAll2).toString();
            } else {
                shortAddress = "";
            }
            // Purely numeric house numbers get the "رقم " prefix
            String label = "";
            // Cases are tried in order: number with street, then feature with street when the
            // feature repeats neither street nor place, then street alone, then feature alone. The
            // digit scan adds the prefix only to all-digit values, e.g. number "12" gives "رقم 12،
            // " plus the street, while "12B" gives "12B، " plus the street.
            if (!StringsKt.isBlank(number) && !StringsKt.isBlank(street)) {
                int index = 0;
                while (true) {
                    if (index >= number.length()) {
                        label = "رقم " + number;
                        break;
                    }
                    if (!Character.isDigit(number.charAt(index))) {
                        label = number;
                        break;
                    }
                    index++;
                }
                label = label + "، " + street;
            } else if (!StringsKt.isBlank(street) && !StringsKt.isBlank(feature) && !feature.equals(street) && !feature.equals(place)) {
                int index = 0;
                while (true) {
                    if (index >= feature.length()) {
                        label = "رقم " + feature;
                        break;
                    }
                    if (!Character.isDigit(feature.charAt(index))) {
                        label = feature;
                        break;
                    }
                    index++;
                }
                label = label + "، " + street;
            } else if (!StringsKt.isBlank(street)) {
                label = street;
            } else if (!StringsKt.isBlank(feature) && !feature.equals(place)) {
                int index = 0;
                while (true) {
                    if (index >= feature.length()) {
                        label = "رقم " + feature;
                        break;
                    }
                    if (!Character.isDigit(feature.charAt(index))) {
                        label = feature;
                        break;
                    }
                    index++;
                }
            }
            ArrayList arrayList = new ArrayList();
            if (!StringsKt.isBlank(label)) {
                arrayList.add(label);
            }
            // A district equal to place is skipped so the locality isn't listed twice; otherwise
            // it is dropped if any collected part contains it or is contained in it.
            if (!StringsKt.isBlank(district) && !district.equals(place)) {
                Iterator it = arrayList.iterator();
                boolean addDistrict = true;
                while (true) {
                    if (it.hasNext()) {
                        String part = (String) it.next();
                        if (StringsKt.contains(part, district, false) || StringsKt.contains(district, part, false)) {
                            addDistrict = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (addDistrict) {
                    arrayList.add(district);
                }
            }
            // Same substring test for the locality, e.g. parts ["رقم 5، Rue A"] and place "Rue A"
            // means the city is not appended.
            if (!StringsKt.isBlank(place)) {
                Iterator it2 = arrayList.iterator();
                boolean addCity = true;
                while (true) {
                    if (it2.hasNext()) {
                        String part = (String) it2.next();
                        if (StringsKt.contains(part, place, false) || StringsKt.contains(place, part, false)) {
                            addCity = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (addCity) {
                    arrayList.add(place);
                }
            }
            // With no parts collected the joined text falls back to the locality.
            String joined = !arrayList.isEmpty() ? CollectionsKt.joinToString(arrayList, "، ", "", "", -1, "...", null) : place;
            // Final choice: joined parts when a label exists; otherwise the shortened address line
            // if it is longer than the locality; otherwise the joined text if not blank; otherwise
            // place keeps the locality.
            if (!StringsKt.isBlank(label) && !arrayList.isEmpty()) {
                place = joined;
            } else if (!StringsKt.isBlank(shortAddress) && shortAddress.length() > place.length()) {
                place = shortAddress;
            } else if (!StringsKt.isBlank(joined)) {
                place = joined;
            }
            // Coarse is true when the result is exactly one of the two city spellings checked
            // here, or when neither parts nor a shortened line were found.
            final boolean isCoarse = place.equals("فاس") || place.equalsIgnoreCase("fès") || (arrayList.isEmpty() && StringsKt.isBlank(shortAddress));
            activity.runOnUiThread(new CityResolutionReporter(place, isCoarse, resultCallback));
        } catch (Exception unused2) {
            // Any exception, from Geocoder construction through string handling, posts failure
            // code 1.
            activity.runOnUiThread(new GeocodeFailureReporter(resultCallback, 1));
        }
        return Unit.INSTANCE;
    }
}
