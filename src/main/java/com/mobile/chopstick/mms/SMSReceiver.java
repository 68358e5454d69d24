/*
 * Listens for the WAP push received broadcast and, on that action only, starts the service bound
 * to action "com.local.service.MMS", restricted to this app's own package. Other actions are only
 * logged.
 */
package com.mobile.chopstick.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.chopstick.portal.util.DebugLog;

public class SMSReceiver extends BroadcastReceiver{

	private final static String action ="android.provider.Telephony.WAP_PUSH_RECEIVED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.d(intent.getAction());
		DebugLog.d(""+intent.getData());
		if(intent.getAction().equals(action)){
			
			Intent i=new Intent("com.local.service.MMS").setPackage(context.getPackageName());
			context.startService(i);
		}
	
	}

	
	
	
	
}
