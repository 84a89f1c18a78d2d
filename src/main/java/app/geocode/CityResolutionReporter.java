/*
 * Runnable that answers a pending result with the resolved city. It reports the generic_city_only
 * error instead when s3.i_2.M rejects the city text or the genericOnly flag is set.
 */
package app.geocode;

import o2.i_2;

public final class CityResolutionReporter implements Runnable {
   public final i_2 result;
   public final String city;
   public final boolean genericOnly;

   public CityResolutionReporter(String city, boolean genericOnly, i_2 result) {
      this.city = city;
      this.genericOnly = genericOnly;
      this.result = result;
   }

   @Override
   public final void run() {
      String city = this.city;
      if (!s3.i_2.M(city)) {
         boolean genericOnly = this.genericOnly;
         if (!genericOnly) {
            this.result.d(city);
            return;
         }
      }

      this.result.a("generic_city_only", "Only generic city resolved", (Object)null);
   }
}
