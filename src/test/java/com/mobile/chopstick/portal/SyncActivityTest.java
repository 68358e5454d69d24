/*
 * Builds SyncActivity through create, start and resume, then checks that the first row of its list
 * starts DataBackupMainActivity and the second starts DataRecoverMainActivity.
 */
package com.mobile.chopstick.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.DataBackupMainActivity;
import com.mobile.chopstick.datarecover.DataRecoverMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	@Test
	public void rowsOpenBackupAndRecoveryMenus() {
		SyncActivity hub = Robolectric.buildActivity(SyncActivity.class).setup().get();
		ListView rows = (ListView) hub.findViewById(R.id.lv_data);

		shadowOf(rows).performItemClick(0);
		// getNextStartedActivity takes each started Intent off the queue, so the second check sees
		// only the second click's Intent.
		assertEquals(DataBackupMainActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(1);
		assertEquals(DataRecoverMainActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
