/*
 * Runnable that answers a pending result with the resolved city. It reports the generic_city_only
 * error instead when isBlank rejects the city text or the genericOnly flag is set.
 */
package app.geocode;

import channel.ResultCallback;
import kotlin.text.StringsKt;

public final class CityResolutionReporter implements Runnable {
   public final ResultCallback result;
   public final String city;
   public final boolean genericOnly;

   public CityResolutionReporter(String city, boolean genericOnly, ResultCallback result) {
      this.city = city;
      this.genericOnly = genericOnly;
      this.result = result;
   }

   @Override
   public final void run() {
      String city = this.city;
      if (!StringsKt.isBlank(city)) {
         boolean genericOnly = this.genericOnly;
         if (!genericOnly) {
            this.result.success(city);
            return;
         }
      }

      this.result.error("generic_city_only", "Only generic city resolved", (Object)null);
   }
}
