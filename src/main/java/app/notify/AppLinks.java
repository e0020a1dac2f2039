/*
 * Builds the Android Intents the app uses to leave a screen: store listings, browser links, system
 * settings pages, the image picker and in-app activities that get their content through extras.
 * Callers reach the methods through the stateless Companion singleton. Each method builds a new
 * Intent and returns it without starting anything. The caller decides how to launch it, so context
 * is used only to read the package name, resources or activity class targets.
 */
package app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.activities.CameraScannerActivity;
import com.evvazo.pearl.ui.activities.PromotionsActivity;
import com.evvazo.pearl.ui.activities.ScrollableTextActivity;

import app.activity3.ActivityConfig;
import app.model.CameraType;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class AppLinks
{
  public static final Companion Companion = new Companion();
  
  public static final class Companion
  {
    private Companion() {}
    
    public final Intent marketIntent(Context context)
    {
      // The details link is built from the running package's own name, so the same code opens the
      // listing of whichever package calls it.
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName()));
      
      // addFlags ORs this constant into the intent's existing flag bits rather than replacing
      // them.
      intent.addFlags(1208483840);
      return intent;
    }
    
    public final Intent webStoreIntent(Context context)
    {
      // This opens the same listing through a web link and viewUriIntent, and unlike marketIntent
      // it adds no flags.
      return viewUriIntent("http://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
    
    public final Intent viewUriIntent(String uri)
    {
      // Uri.parse does not validate the string, so a malformed uri is only noticed when the Intent
      // is started.
      return new Intent("android.intent.action.VIEW", Uri.parse(uri));
    }
    
    public final Intent promotionsIntent(Context context)
    {
      return new Intent(context, PromotionsActivity.class);
    }
    
    // The notification settings screen takes different extras depending on the API level
    public final Intent notificationSettingsIntent(Context context)
    {
      int sdkInt = Build.VERSION.SDK_INT;
      Intent intent;
      if (sdkInt >= 26)
      {
        // From API 26 the public provider extras name the package and open the screen for the
        // channel with id default_channel.
        Intent settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        // putExtra returns the same Intent, so assigning its result keeps settingsIntent with both
        // extras.
        intent = settingsIntent.putExtra("android.provider.extra.CHANNEL_ID", "default_channel");
      }
      else if (sdkInt >= 21)
      {
        // Levels 21 to 25 use the plain app_package and app_uid keys instead of the provider
        // extras.
        Intent settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        settingsIntent.putExtra("app_package", context.getPackageName());
        intent = settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
      }
      else
      {
        // Below level 21 it falls back to the general app details screen, which is addressed by a
        // package: data uri instead of extras.
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
        intent = settingsIntent.addCategory("android.intent.category.DEFAULT");
      }
      return intent;
    }
    
    public final Intent appDetailsSettingsIntent(Context context)
    {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
      
      intent.addCategory("android.intent.category.DEFAULT");
      // The three constants are ORed in one after another, each adding its bits to those already
      // set.
      intent.addFlags(268435456);
      intent.addFlags(1073741824);
      intent.addFlags(8388608);
      return intent;
    }
    
    public final Intent cameraScannerIntent(Context context, ActivityConfig[] arr, CameraType cameraType)
    {
      Intent intent = new Intent(context, CameraScannerActivity.class);
      // The array is copied into a new list in array order because the extra takes an ArrayList;
      // its elements are written as Parcelables under the key assessments.
      ArrayList list = new ArrayList<>();
      
      ArraysKt.toCollection(arr, list);
      intent.putParcelableArrayListExtra("assessments", list);
      // The camera type travels as its label string, not as the object.
      intent.putExtra("camera_module", cameraType.getLabel());
      return intent;
    }
    
    public final Intent chooseImageIntent(Context context, int titleResId)
    {
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction("android.intent.action.GET_CONTENT");
      // The chooser wraps the GET_CONTENT request so the user picks the source app, titled with
      // the text of titleResId.
      Intent chooser = Intent.createChooser(intent, context.getResources().getText(titleResId));
      return chooser;
    }
    
    public final Intent websiteIntent()
    {
      return viewUriIntent("https://www.vendor.example");
    }
    
    public final Intent imprintIntent(Context context)
    {
      Intent intent = new Intent(context, ScrollableTextActivity.class);
      
      // The imprint, privacy, regulatory and terms screens share these three keys: a title string
      // id, the format html and a content id.
      intent.putExtra("com.evvazo.pearl.title_id", R.string.activity_title_imprint);
      intent.putExtra("com.evvazo.pearl.format", "html");
      intent.putExtra("com.evvazo.pearl.content_id", R.string.imprint_content);
      return intent;
    }
    
    public final Intent privacyPolicyIntent(Context context)
    {
      Intent intent = new Intent(context, ScrollableTextActivity.class);
      
      intent.putExtra("com.evvazo.pearl.title_id", R.string.activity_title_privacy);
      intent.putExtra("com.evvazo.pearl.format", "html");
      intent.putExtra("com.evvazo.pearl.content_id", R.string.privacy_policy_content);
      return intent;
    }
    
    public final Intent regulatoryIntent(Context context)
    {
      Intent intent = new Intent(context, ScrollableTextActivity.class);
      
      intent.putExtra("com.evvazo.pearl.title_id", R.string.activity_title_regulatory);
      intent.putExtra("com.evvazo.pearl.format", "html");
      intent.putExtra("com.evvazo.pearl.content_id", R.string.regulatory_content);
      return intent;
    }
    
    public final Intent shopIntent()
    {
      return viewUriIntent("https://www.vendor.example/shop");
    }
    
    public final Intent termsIntent(Context context)
    {
      Intent intent = new Intent(context, ScrollableTextActivity.class);
      
      intent.putExtra("com.evvazo.pearl.title_id", R.string.activity_title_terms);
      intent.putExtra("com.evvazo.pearl.format", "html");
      // Unlike the other three text screens, content_id here holds a raw resource id, not a string
      // id.
      intent.putExtra("com.evvazo.pearl.content_id", R.raw.strings_terms);
      return intent;
    }
  }
}
