/*
 * Exposes the installed app's version and build number plus the device brand, manufacturer, model
 * and OS release to JavaScript as the constants of the native module "AppMetadata".
 */
package com.belrolia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AppMetadataModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext context;

  public AppMetadataModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
  }

  @Override
  public String getName() {
    return "AppMetadata";
  }

  @Override
  public Map<String, Object> getConstants() {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // getLongVersionCode exists only from API 28 (P), so older devices use the int versionCode;
      // both are sent to JavaScript as strings.
      String buildNumber =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? String.valueOf(packageInfo.getLongVersionCode())
          : String.valueOf(packageInfo.versionCode);
      // A manifest without a versionName yields null here, which JavaScript sees as "unknown".
      String version = packageInfo.versionName != null ? packageInfo.versionName : "unknown";

      return MapsKt.mapOf(
        TuplesKt.to("version", version),
        TuplesKt.to("build", buildNumber),
        TuplesKt.to("brand", Build.BRAND),
        TuplesKt.to("manufacturer", Build.MANUFACTURER),
        TuplesKt.to("model", Build.MODEL),
        TuplesKt.to("release", Build.VERSION.RELEASE)
      );
    } catch (PackageManager.NameNotFoundException error) {
      // Looking up the app's own package is not expected to fail, and the checked exception is
      // rethrown unchecked because getConstants cannot declare it.
      throw new IllegalStateException(error);
    }
  }
}
