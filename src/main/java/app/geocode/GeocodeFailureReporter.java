/*
 * Runnable that delivers one fixed outcome to a pending result when run. Kinds 0 to 2 report a
 * named geocoding error with no details, and any other kind completes the result successfully with
 * an empty list.
 */
package app.geocode;

import channel.ResultCallback;

import java.util.Collections;

public final class GeocodeFailureReporter implements Runnable {
   public final ResultCallback result;
   public final int kind;

   public GeocodeFailureReporter(ResultCallback result, int kind) {
      this.kind = kind;
      this.result = result;
   }

   @Override
   public final void run() {
      ResultCallback result = this.result;
      switch(this.kind) {
      case 0:
         result.error("reverse_geocoding_failed", "No address found", (Object)null);
         return;
      case 1:
         result.error("reverse_geocoding_failed", "Reverse geocoding failed", (Object)null);
         return;
      case 2:
         result.error("geocoding_failed", "Geocoding failed", (Object)null);
         return;
      default:
         result.success(Collections.emptyList());
         return;
      }
   }
}
