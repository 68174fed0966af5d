/*
 * Answers whether the device has a network that is both active and connected, asking the system
 * ConnectivityManager through the Context kept from construction; having no active network counts
 * as offline.
 */
package com.dorvanex.tte;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {
	Context context;

	public CheckConnection(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
}
