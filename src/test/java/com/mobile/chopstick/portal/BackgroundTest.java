/*
 * Tests the portal's background work under Robolectric. Each test first creates server data
 * through WebServiceUtil: a follower and a private mail, or a footprint. It then logs in and turns
 * a recorded implicit start or an explicit action intent into a running service with
 * startResolved. The notifications that service posts are read back through the shadow
 * NotificationManager, checked for their ticker text and, for the first test, for the screen each
 * notification opens. The first test needs the home activity to record a start of FootsieService
 * and to schedule a repeating alarm before the alarm is fired.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.ChopstickDB;
import com.mobile.chopstick.portal.service.FootsieService;
import com.mobile.chopstick.portal.service.NotificationService;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 10: the home tab's alarm, RealTimeReceiver, NotificationService, and the Footsie service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** Starts the service a recorded implicit start names, as the system resolves it from the manifest. */
    private static Service startResolved(Intent started) {
        // With flags 0, resolveService finds the manifest entry that matches the implicit intent;
        // a null result fails the assert below with the intent in the message.
        ResolveInfo info = ctx().getPackageManager().resolveService(started, 0);
        assertNotNull("no service for " + started, info);
        try {
            // asSubclass throws ClassCastException if the class the manifest declares is not a
            // Service.
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            // create then startCommand(0, 1) runs onCreate and then onStartCommand with flags 0
            // and start id 1.
            return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            // A class that is declared but cannot be loaded becomes a test failure rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Shared by both tests, which look up notification ids 0, 1 and 2 through this shadow.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void homeAlarmReachesNotificationServiceWhichPostsFansAndMails() throws Exception {
        // The fan and the mail are created before logging in, so the service has exactly one of
        // each to report.
        String me = newUser("me");
        WebServiceUtil.addAttention(ctx(), newUser("fan"), token(), me);
        WebServiceUtil.writePrivateMail(ctx(), newUser("writer"), token(), me, "你好", "");
        loginAs(me);
        start(ChopstickIndexActivity.class, new Intent());
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes the start that opening the home screen recorded, so the
        // later peek can only see the start made after the alarm fires.
        assertEquals(FootsieService.class.getName(), ctx().getPackageManager()
                .resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The home alarm must repeat every 60 * 1000 ms, one minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent runs its receiver; peek only looks, leaving the start
        // for getNextStartedService on the next line.
        alarm.operation.send();
        waitFor("the receiver", () -> shadowOf(app).peekNextStartedService() != null);
        Service service = startResolved(shadowOf(app).getNextStartedService());
        assertTrue(service instanceof NotificationService);

        // Id 0 is the fans notice and id 1 the mails notice, and both must be present before
        // either is inspected.
        waitFor("both notifications", () -> notifications().getNotification(0) != null
                && notifications().getNotification(1) != null);
        Notification fans = notifications().getNotification(0);
        // The ticker is chopstick_notification_funs formatted with 1, the single follower added
        // above.
        assertEquals(ctx().getString(R.string.chopstick_notification_funs, 1), fans.tickerText.toString());
        Intent opensFans = shadowOf(fans.contentIntent).getSavedIntent();
        assertEquals(SimpleProfileActivity.class.getName(), opensFans.getComponent().getClassName());
        // The fans notice opens SimpleProfileActivity in its fans mode, marked by the activityFlag
        // extra "fan".
        assertEquals("fan", opensFans.getStringExtra("activityFlag"));
        Intent opensMails = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
        assertEquals(PrivateMailsActivity.class.getName(), opensMails.getComponent().getClassName());
    }

    @Test
    public void footsieServiceStoresNewFootprintsAndNotifies() throws Exception {
        String me = newUser("me");
        // The footprint must be accepted, with the call returning "0", before the service is
        // started.
        assertEquals("0", WebServiceUtil.sendFootsie(ctx(), newUser("visitor"), token(), me, "来过"));
        loginAs(me);
        // setPackage limits resolution of the footsie action to this app's package.
        startResolved(new Intent("com.mobile.chopstick.service.Footsie").setPackage(ctx().getPackageName()));

        // The footsie notice uses id 2, apart from the fans and mails ids.
        waitFor("the footsie notification", () -> notifications().getNotification(2) != null);
        assertEquals(ctx().getString(R.string.chopstick_notification_footsie, 1),
                notifications().getNotification(2).tickerText.toString());
        // Besides notifying, the service must store exactly one footprint locally for the
        // logged-in user, carrying the body sent above.
        assertEquals(1, ChopstickDB.getInstance(ctx()).getAllFootsie(me).size());
        assertEquals("来过", ChopstickDB.getInstance(ctx()).getAllFootsie(me).get(0).getFootsieBody());
    }
}
