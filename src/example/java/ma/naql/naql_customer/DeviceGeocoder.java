/*
 * The device's geocoder as the host sets it: lookups by location and by name answer the addresses
 * last given to setAddresses, at most maxResults of them.
 */
package ma.naql.naql_customer;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static List<Address> addresses = new ArrayList<>();

    public static void setAddresses(List<Address> given) {
        addresses = new ArrayList<>(given);
    }

    @Resetter
    public static void reset() {
        addresses = new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return first(maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude) {
        return first(maxResults);
    }

    private static List<Address> first(int maxResults) {
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
