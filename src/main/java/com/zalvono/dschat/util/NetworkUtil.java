/*
 * Reports changes to a connected network rather than plain connectivity. isConnected remembers the
 * last seen network label in a static field and returns true only when that label changes to a
 * connected one; a repeat call on the same network, a disconnect, a missing service or any
 * exception gives false.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

  private static String mLastNetworkType = "";

  public static boolean isConnected(Context context) {
    try {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
        return false;
      }
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      String networkType = "no_connection";

      if (info != null && info.isConnected()) {
        String extraInfo = info.getExtraInfo();
        // The label is the extra info when present, else the type name, so moving between two
        // networks with different extra info counts as a change and returns true once.
        networkType = extraInfo != null ? extraInfo : info.getTypeName();
      }

      if (!mLastNetworkType.equals(networkType)) {
        mLastNetworkType = networkType;
        return (! networkType.equals("no_connection")) ;
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return false;
  }

}
