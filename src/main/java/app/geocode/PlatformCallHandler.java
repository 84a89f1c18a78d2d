/*
 * Dispatches named method calls to actions on a MainActivity and answers each through the supplied
 * result; separately, it forwards the handled flag of a JSON reply. In p, geocoding and suggestion
 * lookups go to tasks passed to BackgroundExecutor.execute, and permission and location requests store the result in
 * activity fields before prompting. Dialing, tracking and notification calls act at once, and
 * unknown names end in result.notImplemented(). In t the target is instead another PlatformCallHandler, whose
 * own target receives the flag.
 */
package app.geocode;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import background.BackgroundExecutor;

import channel.ResultCallback;

import compat.NotificationBuilder;
import compat.NotificationHelper;

import com.google.android.gms.internal.auth.j_2;
import com.google.android.gms.internal.auth.t_2;

import e2.s_2;

import java.util.ArrayList;
import java.util.Collections;

import ma.naql.naql_customer.MainActivity;
import ma.naql.naql_customer.NaqlTrackingService;
import ma.naql.naql_customer.R;

import org.json.JSONException;
import org.json.JSONObject;

import p2.k_2;

import platform.TextStyle;
import kotlin.text.StringsKt;


public final class PlatformCallHandler implements k_2, p2.c_2 {
   /**
    * The cast differs by entry point: a MainActivity in p and a PlatformCallHandler in t, so an
    * instance only works for the role matching its target.
    */
   public final Object target;

   public PlatformCallHandler(Object target) {
      this.target = target;
   }

   @Override
   public void p(s_2 call, ResultCallback result) {
      MainActivity activity = (MainActivity)this.target;
      String method = (String)call.f;
      switch(method) {
      case "reverseGeocode": {
         Double latitudeArg = (Double)call.B("latitude");
         double latitude;
         if (latitudeArg != null) {
            latitude = latitudeArg;
         } else {
            latitude = 0.0D;
         }

         Double longitudeArg = (Double)call.B("longitude");
         double longitude;
         if (longitudeArg != null) {
            longitude = longitudeArg;
         } else {
            longitude = 0.0D;
         }

         // Missing coordinates count as 0.0, and only the exact point (0, 0) is refused; for
         // example (0.0, 12.5) still goes on to reverse geocoding.
         if (latitude == 0.0D && longitude == 0.0D) {
            result.error("invalid_coordinates", "Coordinates are invalid", (Object)null);
            return;
         }

         // The result goes to the task, so this branch returns without answering it here.
         BackgroundExecutor.execute(new ReverseGeocoder(activity, latitude, longitude, result), 31);
         return;
      }
      case "callPhone": {
         String phoneArg = (String)call.B("phone");
         String phone;
         if (phoneArg != null) {
            phone = StringsKt.trim(phoneArg).toString();
         } else {
            phone = null;
         }

         // A null argument becomes empty text, so the isBlank check below always gets a string.
         if (phone == null) {
            phone = "";
         }

         if (StringsKt.isBlank(phone)) {
            result.error("invalid_phone", "Phone number is empty", (Object)null);
            return;
         }

         // ACTION_DIAL opens the dialer with the number filled in and does not place the call
         // itself; the result is answered with null right after starting it.
         activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone)));
         result.success((Object)null);
         return;
      }
      case "requestNotificationPermission": {
         // Below API 33, or when j_2.f returns 0, the call answers true at once. Otherwise the
         // result waits in the activity field, and the request is tagged with the activity's
         // request code.
         if (Build.VERSION.SDK_INT >= 33 && j_2.f(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
            activity.permissionCallback = result;
            j_2.s(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, activity.notificationRequestCode);
            return;
         }

         result.success(Boolean.TRUE);
         return;
      }
      case "geocodeAddress": {
         String addressArg = (String)call.B("address");
         String address;
         if (addressArg != null) {
            address = StringsKt.trim(addressArg).toString();
         } else {
            address = null;
         }

         if (address == null) {
            address = "";
         }

         // After the trim step, text under 3 characters is refused; for example "ab" gets
         // address_not_found.
         if (address.length() < 3) {
            result.error("address_not_found", "Address is too short", (Object)null);
            return;
         }

         BackgroundExecutor.execute(new FirstPlaceLookup(activity, address, result), 31);
         return;
      }
      case "getCurrentLocation": {
         // Each provider check treats an exception as disabled, so a failing LocationManager ends
         // in location_disabled rather than an error.
         boolean gpsEnabled = false;
         try {
            LocationManager locationManager = activity.locationManager;
            gpsEnabled = locationManager.isProviderEnabled("gps");
         } catch (Exception ignored) {
         }

         boolean networkEnabled = false;
         try {
            LocationManager locationManager = activity.locationManager;
            networkEnabled = locationManager.isProviderEnabled("network");
         } catch (Exception ignored) {
         }

         if (!gpsEnabled && !networkEnabled) {
            result.error("location_disabled", "الرجاء تفعيل خدمة تحديد الموقع (GPS)", (Object)null);
            return;
         }

         // Both paths store the result in locationCallback: before the permission request when
         // permission is missing, or before requestLocation when it is granted.
         if (!activity.hasLocationPermission()) {
            activity.locationCallback = result;
            j_2.s(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                  "android.permission.ACCESS_COARSE_LOCATION"}, activity.locationRequestCode);
            return;
         }

         activity.locationCallback = result;
         activity.requestLocation();
         return;
      }
      case "requestStoragePermission": {
         // Media permissions are checked only from API 33 and the selected-visual one from API 34,
         // while the legacy storage and camera permissions are checked on every version. Only
         // entries for which j_2.f is nonzero are requested, and an empty list answers true
         // without prompting.
         ArrayList<String> permissions = new ArrayList<>();
         int sdkVersion = Build.VERSION.SDK_INT;
         if (sdkVersion >= 33) {
            if (j_2.f(activity, "android.permission.READ_MEDIA_IMAGES") != 0) {
               permissions.add("android.permission.READ_MEDIA_IMAGES");
            }

            if (j_2.f(activity, "android.permission.READ_MEDIA_VIDEO") != 0) {
               permissions.add("android.permission.READ_MEDIA_VIDEO");
            }

            if (sdkVersion >= 34 && j_2.f(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != 0) {
               permissions.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
            }
         }

         if (j_2.f(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
         }

         if (j_2.f(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
         }

         if (j_2.f(activity, "android.permission.CAMERA") != 0) {
            permissions.add("android.permission.CAMERA");
         }

         if (permissions.isEmpty()) {
            result.success(Boolean.TRUE);
            return;
         }

         activity.backgroundCallback = result;
         j_2.s(activity, permissions.toArray(new String[0]), activity.backgroundRequestCode);
         return;
      }
      case "startBackgroundTracking": {
            // Defaults apply to missing arguments: role is driver, orderId is 0, orderNumber and
            // customerPhone are empty, and the drop-off coordinates are 0.0. Token and baseUrl are
            // passed as given and may be null.
            Intent serviceIntent = new Intent(activity, NaqlTrackingService.class);
            serviceIntent.putExtra("token", (String)call.B("token"));
            serviceIntent.putExtra("baseUrl", (String)call.B("baseUrl"));
            String roleArg = (String)call.B("role");
            String role;
            if (roleArg == null) {
               role = "driver";
            } else {
               role = roleArg;
            }

            serviceIntent.putExtra("role", role);
            Integer orderIdArg = (Integer)call.B("orderId");
            int orderId;
            if (orderIdArg != null) {
               orderId = orderIdArg;
            } else {
               orderId = 0;
            }

            serviceIntent.putExtra("orderId", orderId);
            String orderNumberArg = (String)call.B("orderNumber");
            String orderNumber;
            if (orderNumberArg == null) {
               orderNumber = "";
            } else {
               orderNumber = orderNumberArg;
            }

            serviceIntent.putExtra("orderNumber", orderNumber);
            String customerPhoneArg = (String)call.B("customerPhone");
            String customerPhone;
            if (customerPhoneArg != null) {
               customerPhone = customerPhoneArg;
            } else {
               customerPhone = "";
            }

            serviceIntent.putExtra("customerPhone", customerPhone);
            Double dropoffLatitudeArg = (Double)call.B("dropoffLatitude");
            double dropoffLatitude;
            if (dropoffLatitudeArg != null) {
               dropoffLatitude = dropoffLatitudeArg;
            } else {
               dropoffLatitude = 0.0D;
            }

            serviceIntent.putExtra("dropoffLatitude", dropoffLatitude);
            Double dropoffLongitudeArg = (Double)call.B("dropoffLongitude");
            double dropoffLongitude = 0.0D;
            if (dropoffLongitudeArg != null) {
               dropoffLongitude = dropoffLongitudeArg.doubleValue();
            }

            serviceIntent.putExtra("dropoffLongitude", dropoffLongitude);

            // Any exception from startService is ignored, and the result is answered with null
            // either way.
            try {
               activity.startService(serviceIntent);
            } catch (Exception ignored) {
            }

            result.success((Object)null);
            return;
      }
      case "stopBackgroundTracking":
            try {
               // As with starting, a failing stopService is ignored and the call still answers
               // null.
               activity.stopService(new Intent(activity, NaqlTrackingService.class));
            } catch (Exception ignored) {
            }

            result.success((Object)null);
            return;
      case "showPushNotification": {
            String titleArg = (String)call.B("title");
            String title;
            if (titleArg != null) {
               title = StringsKt.trim(titleArg).toString();
            } else {
               title = null;
            }

            if (title == null) {
               title = "";
            }

            String bodyArg = (String)call.B("body");
            String body = null;
            if (bodyArg != null) {
               body = StringsKt.trim(bodyArg).toString();
            }

            if (body == null) {
               body = "";
            }

            Integer idArg = (Integer)call.B("id");
            int notificationId;
            if (idArg != null) {
               notificationId = idArg;
            } else {
               // Without an id, the clock modulo 100000 gives a value from 0 to 99999; for example
               // 1234567 ms gives 34567. The same number is the PendingIntent request code, so
               // each notification id gets its own intent.
               notificationId = (int)(System.currentTimeMillis() % (long)100000);
            }

            try {
               Intent openIntent = new Intent(activity, MainActivity.class);
               // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
               openIntent.setFlags(603979776);
               // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
               PendingIntent pendingIntent = PendingIntent.getActivity(activity, notificationId, openIntent, 201326592);
               NotificationBuilder builder = new NotificationBuilder(activity, activity.channelId);
               Notification notification = builder.notification;
               notification.icon = R.mipmap.ic_launcher;
               builder.contentTitle = NotificationBuilder.safeText(title);
               builder.contentText = NotificationBuilder.safeText(body);
               TextStyle style = new TextStyle(16, false);
               style.bigText = NotificationBuilder.safeText(body);
               builder.setStyle(style);
               builder.priority = 1;
               // A defaults value of -1 is Notification.DEFAULT_ALL (sound, vibration and lights),
               // and flag 1 is FLAG_SHOW_LIGHTS.
               notification.defaults = -1;
               notification.flags = 1 | notification.flags;
               builder.addFlag(16);
               builder.contentIntent = pendingIntent;
               new NotificationHelper(activity).notify(notificationId, builder.build());
            } catch (Exception ignored) {
            }

            // Failures while building or posting are ignored above, so the call answers true even
            // if nothing was shown.
            result.success(Boolean.TRUE);
            return;
      }
      case "searchAddressSuggestions": {
            String queryArg = (String)call.B("query");
            String query = null;
            if (queryArg != null) {
               query = StringsKt.trim(queryArg).toString();
            }

            if (query == null) {
               query = "";
            }

            Double biasLat = (Double)call.B("biasLat");
            Double biasLon = (Double)call.B("biasLon");
            // Queries under 2 characters answer an empty list at once without searching. The bias
            // coordinates may be null and are passed to the task as they are.
            if (query.length() < 2) {
               result.success(Collections.emptyList());
               return;
            }

            BackgroundExecutor.execute(new PlaceSearchTask(activity, biasLat, biasLon, query, result), 31);
            return;
      }
      default:
         break;
      }

      // Reached only for unmatched method names, because every case returns on its own.
      result.notImplemented();
   }

   @Override
   public void t(Object reply) {
      PlatformCallHandler keyEventHandler = (PlatformCallHandler)this.target;
      boolean handled = false;
      // A null reply or a JSON error leaves handled false, and that false is what gets passed on.
      if (reply != null) {
         try {
            handled = ((JSONObject)reply).getBoolean("handled");
         } catch (JSONException exception) {
            StringBuilder message = new StringBuilder("Unable to unpack JSON message: ");
            message.append((Object)exception);
            Log.e("KeyEventChannel", message.toString());
         }
      }

      ((t_2)keyEventHandler.target).a(handled);
   }
}
