/*
 * Runnable that delivers one fixed outcome to a pending result when run. Kinds 0 to 2 report a
 * named geocoding error with no details, and any other kind completes the result successfully with
 * m_2.e.
 */
package app.geocode;

import a3.m_2;

import o2.i_2;

public final class GeocodeFailureReporter implements Runnable {
   public final i_2 result;
   public final int kind;

   public GeocodeFailureReporter(i_2 result, int kind) {
      this.kind = kind;
      this.result = result;
   }

   @Override
   public final void run() {
      i_2 result = this.result;
      switch(this.kind) {
      case 0:
         result.a("reverse_geocoding_failed", "No address found", (Object)null);
         return;
      case 1:
         result.a("reverse_geocoding_failed", "Reverse geocoding failed", (Object)null);
         return;
      case 2:
         result.a("geocoding_failed", "Geocoding failed", (Object)null);
         return;
      default:
         result.d(m_2.e);
         return;
      }
   }
}
