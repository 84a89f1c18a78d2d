/*
 * Static helpers that each wrap one Android platform call. They cover creating notification
 * channels and setting their vibration, lights and descriptions, fetching the sRGB color space,
 * marking an object important for autofill, and configuring text auto-sizing and font variation
 * settings.
 */
package app.geocode;

import android.app.NotificationChannel;
import android.graphics.ColorSpace;
import android.view.View;
import android.widget.TextView;

public abstract class NotificationSupport {
   public static NotificationChannel createTrackingChannel(String channelId) {
      // Importance 2 is NotificationManager.IMPORTANCE_LOW, so notifications on this channel make
      // no sound.
      return new NotificationChannel(channelId, "تتبع رحلة زيفار والخدمة في الخلفية", 2);
   }

   public static void enableVibration(NotificationChannel channel) {
      channel.enableVibration(true);
   }

   public static void enableLights(NotificationChannel channel) {
      channel.enableLights(true);
   }

   public static void setTrackingDescription(NotificationChannel channel) {
      channel.setDescription("خدمة زيفار النشطة لمتابعة الرحلات والتنبيهات في الخلفية");
   }

   public static NotificationChannel createAlertsChannel(String channelId) {
      // Importance 4 is NotificationManager.IMPORTANCE_HIGH, which lets alerts make sound and
      // appear as heads-up notifications.
      return new NotificationChannel(channelId, "إشعارات وتنبيهات زيفار", 4);
   }

   public static ColorSpace getSrgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
   }

   public static void doNothing() {
   }

   public static void setMessagesDescription(NotificationChannel channel) {
      channel.setDescription("إشعارات الرسائل والطلبات والعروض في زيفار");
   }

   public static void setAutofillImportant(View view) {
      // The value 1 matches the platform constant IMPORTANT_FOR_AUTOFILL_YES.
      view.setImportantForAutofill(1);
   }

   public static void setAutoSizeUniform(TextView textView, int minSize, int maxSize, int stepGranularity) {
      // The final 0 is TypedValue.COMPLEX_UNIT_PX, so the minimum, maximum and step are read as
      // pixels.
      textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepGranularity, 0);
   }

   public static void setFontVariations(TextView textView, String settings) {
      textView.setFontVariationSettings(settings);
   }

   public static void setAutoSizePresets(TextView textView, int[] presetSizes) {
      // The unit argument 0 again means pixels for every preset size.
      textView.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, 0);
   }
}
