/*
 * Offers an install-receiver registration call whose body is empty, so it does nothing.
 */
package com.welvotia.common.service.installreceiver.api;

import android.content.Context;

public class InstallAppReceiver  {

  public static void registerInstallAppBroadcastReceiver(Context context) {
  }
}
