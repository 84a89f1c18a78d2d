/*
 * Runnable posted on the UI thread with a finished lookup. Kind 1 (address, callback) answers the
 * address's latitude and longitude, or address_not_found for a null address; kind 2 (callback,
 * list) answers the list.
 */
package ui;

import android.location.Address;

import channel.ResultCallback;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ResponseReporter implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResponseReporter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            Address address = (Address) this.first;
            ResultCallback callback = (ResultCallback) this.second;
            if (address == null) {
                callback.error("address_not_found", "Address not found", null);
                return;
            }
            callback.success(MapsKt.mapOf(new Pair("latitude", address.getLatitude()), new Pair("longitude", address.getLongitude())));
            return;
        }
        ((ResultCallback) this.first).success(this.second);
    }
}
