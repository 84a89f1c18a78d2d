/*
 * Sends one driver location sample to the server as JSON through the service. If that request
 * succeeds, it measures the distance to the service's stored destination. Within 100 m, and with a
 * positive active order id, it posts the deliver request and, if that succeeds, stops the service.
 */
package app.geocode;

import android.location.Location;

import tasks.Task;
import ma.naql.naql_customer.NaqlTrackingService;
import kotlin.Unit;

public final class LocationReporter implements Task {

    public final NaqlTrackingService service;
    public final Location location;

    public LocationReporter(NaqlTrackingService naqlTrackingService, Location location) {
        this.service = naqlTrackingService;
        this.location = location;
    }

    @Override
    public final Object call() {
        int notificationId = NaqlTrackingService.STABILITY;
        Location location = this.location;
        // The body is built by string concatenation, so coordinates appear in Java's default
        // double formatting, e.g. {"latitude":34.02,"longitude":-6.83}.
        String str = "{\"latitude\":" + location.getLatitude() + ",\"longitude\":" + location.getLongitude() + "}";
        NaqlTrackingService naqlTrackingService = this.service;
        if (naqlTrackingService.sendRequestSucceeded("PUT", "/api/drivers/location", str)) {
            float[] distance = new float[1];
            // distanceBetween writes the distance in metres into distance[0], which the 100 m
            // check below compares against.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), naqlTrackingService.dropoffLatitude, naqlTrackingService.dropoffLongitude, distance);
            int orderId = naqlTrackingService.orderId;
            // Mark the order delivered once within 100 m of the destination
            if (orderId > 0 && distance[0] <= 100.0f && naqlTrackingService.sendRequestSucceeded("POST", "/api/drivers/orders/" + orderId + "/deliver", "{}")) {
                naqlTrackingService.stopSelf();
            }
        }
        return Unit.INSTANCE;
    }
}
