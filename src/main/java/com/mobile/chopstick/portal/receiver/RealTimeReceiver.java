package com.mobile.chopstick.portal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RealTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // Uses an implicit action string, so the target service is resolved by intent filter, not
        // by class.
        Intent callogIntent = new Intent("com.mobile.chopstick.service.REALTIME");
        context.startService(callogIntent);
	}

}
