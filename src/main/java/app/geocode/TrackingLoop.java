/*
 * Polls the tracking service while its running flag stays true, sleeping four seconds after each
 * pass. A driver with a non-empty driver token checks customer messages, and a customer with both
 * a token and a tracking code tracks the order. Any other role does nothing that pass. Exceptions
 * in a poll are swallowed so polling continues, and an interrupt during the sleep ends the loop.
 */
package app.geocode;

import ma.naql.naql_customer.NaqlTrackingService;
import tasks.Task;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class TrackingLoop implements Task {

    public final NaqlTrackingService service;

    public TrackingLoop(NaqlTrackingService naqlTrackingService) {
        this.service = naqlTrackingService;
    }

    @Override
    public final Object call() {
        NaqlTrackingService naqlTrackingService = this.service;
        while (naqlTrackingService.running) {
            try {
                if (Intrinsics.areEqual(naqlTrackingService.role, "driver") && naqlTrackingService.token.length() > 0) {
                    naqlTrackingService.checkCustomerMessages();
                } else if (Intrinsics.areEqual(naqlTrackingService.role, "customer") && naqlTrackingService.token.length() > 0 && naqlTrackingService.orderNumber.length() > 0) {
                    naqlTrackingService.checkOrderStatus();
                }
            } catch (Exception unused) {
            }
            try {
                Thread.sleep(4000L);
            } catch (InterruptedException unused2) {
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
