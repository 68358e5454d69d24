package standin.device;

import org.robolectric.Robolectric;

/**
 * Registers the device stand-ins (stubs/.../standin/device) under the phone's provider
 * authorities, for tests and for the app's start. Each registration starts with an empty store.
 */
public final class DeviceStandIns {

	private DeviceStandIns() {
	}

	public static void register() {
		Robolectric.setupContentProvider(ContactsStandIn.class, "contacts");
		Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
		Robolectric.setupContentProvider(SmsStandIn.class, "sms");
		Robolectric.setupContentProvider(MmsStandIn.class, "mms");
	}
}
