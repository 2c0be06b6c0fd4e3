/*
 * Decides whether a given HSDP feature may be used on this device. isFeatureEnabled first checks
 * the feature's own flag through HsdpFlags. It then requires the package named in
 * isServiceBasedHsdpSupported to be installed, enabled, trusted by StoreSignatures and at or above
 * a minimum version. Finally, some service must resolve the HSDP service intent. The && chain
 * short-circuits, so the package-manager lookups run only when the flag is on.
 */
package com.google.android.play.core.hsdp.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import unnamed.HsdpFlags;
import unnamed.StoreSignatures;

/** Utils for HSDP feature. */
public final class HsdpFeatureHelper {
  private HsdpFeatureHelper() {}

  public static boolean isFeatureEnabled(Context context, HsdpFeature hsdpFeature) {
    boolean shouldAttempt;
    // Dispatch by the feature's position in HsdpFeature
    switch (hsdpFeature.ordinal()) {
      // The mapping depends on the declaration order in HsdpFeature, so reordering its constants
      // would change which flag guards which feature.
      case 0:
        shouldAttempt = shouldAttemptServiceBasedHsdp(context);
        break;
      case 1:
        shouldAttempt = shouldAttemptPrewarm(context);
        break;
      case 2:
        shouldAttempt = shouldAttemptHpoa(context);
        break;
      case 3:
        shouldAttempt = shouldAttemptServiceBasedHpoa(context);
        break;
      default:
        // Any ordinal beyond 3 reaches this branch and throws instead of returning false.
        throw new RuntimeException(null, null);
    }
    return shouldAttempt
        && isServiceBasedHsdpSupported(context)
        && isServiceAvailable(context);
  }

  private static boolean isServiceAvailable(Context context) {
    Intent intent = HsdpDeepLinkServiceFactory.createHsdpServiceIntent();
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
    // A null or empty result from the query counts as no service being available.
    return resolveInfos != null && !resolveInfos.isEmpty();
  }

  private static boolean isServiceBasedHsdpSupported(Context context) {
    // Stays 0, and so fails the threshold below, when the package is missing, its ApplicationInfo
    // is null, it is disabled, or its signatures are not trusted.
    int versionCode = 0;
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES);
      ApplicationInfo applicationInfo = packageInfo.applicationInfo;
      if (applicationInfo != null
          && applicationInfo.enabled
          && StoreSignatures.isTrusted(packageInfo.signatures)) {
        versionCode = packageInfo.versionCode;
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Store app not installed: treated as version 0
    }
    return versionCode >= 80512000;
  }

  public static boolean shouldAttemptServiceBasedHsdp(Context context) {
    return HsdpFlags.isEnabled(context, "flag_enable_hsdp_service");
  }

  public static boolean shouldAttemptHpoa(Context context) {
    return HsdpFlags.isEnabled(context, "flag_enable_hpoa");
  }

  public static boolean shouldAttemptPrewarm(Context context) {
    return HsdpFlags.isEnabled(context, "flag_enable_hsdp_service_prewarm");
  }

  public static boolean shouldAttemptServiceBasedHpoa(Context context) {
    return HsdpFlags.isEnabled(context, "flag_enable_hpoa_in_hsdp_service");
  }
}
