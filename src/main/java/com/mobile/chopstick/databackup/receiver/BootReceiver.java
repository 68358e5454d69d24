package com.mobile.chopstick.databackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.chopstick.databackup.service.PowerOnService;

/**
 * Alarms do not survive a reboot: when the phone has started, PowerOnService sets the automatic
 * backup alarms again from the saved schedules.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. Only a completed boot restarts the schedules.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, PowerOnService.class));
		}
	}
}
