package com.mobile.chopstick.portal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RealTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // The action string names the service, resolved by intent filter within this package.
        Intent serviceIntent = new Intent("com.mobile.chopstick.service.REALTIME").setPackage(context.getPackageName());
        context.startService(serviceIntent);
	}

}
