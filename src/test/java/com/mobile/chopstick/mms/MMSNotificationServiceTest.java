/*
 * Checks how a mobile newspaper arrives over MMS. A WAP push broadcast starts
 * MMSNotificationService, which watches the MMS store. Newspaper messages from one sender post a
 * single notification that opens MobileNewsActivity, while a message from an ordinary number posts
 * none. DeviceStandIns.register runs at the start of each test. The second test calls scanMMS
 * directly for a logged-in user and counts the files written into that user's mobile-news folder,
 * deleting the folder afterwards.
 */
package com.mobile.chopstick.mms;

import static com.mobile.chopstick.reading.mobilenews.MobileNewsActivityTest.png;
import static com.mobile.chopstick.reading.mobilenews.MobileNewsActivityTest.putMms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.ReadingFixtures;
import com.mobile.chopstick.reading.mobilenews.MobileNewsActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.device.DeviceStandIns;

/** A mobile newspaper's arrival: WAP push, the MMS watcher, the notification that opens the shelf. */
@RunWith(RobolectricTestRunner.class)
public class MMSNotificationServiceTest {

    @Test
    public void wapPushThenANewspaperMmsInTheStorePostsTheNotificationThatOpensTheShelf() throws Exception {
        DeviceStandIns.register();
        Application app = RuntimeEnvironment.getApplication();
        // sent without the MMS type: the host's copy of the manifest filter keeps no <data> type
        app.sendBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED"));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        // Resolving the started intent proves the manifest maps it to MMSNotificationService.
        ResolveInfo service = app.getPackageManager().resolveService(start, 0);
        assertEquals(MMSNotificationService.class.getName(), service.serviceInfo.name);
        MMSNotificationService watcher = Robolectric.buildService(MMSNotificationService.class, start).create()
                .startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message from an ordinary number must not post a notification.
        putMms("13800138000", "私信", "你好", png());
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).size());

        // Two newspapers from the same sender, each followed by an idle so the watcher sees each
        // change.
        putMms("10658123", "晨报", "江南今日放晴。", png());
        ShadowLooper.idleMainLooper();
        putMms("10658123", "晚报", "夜有小雨。", png());
        ShadowLooper.idleMainLooper();

        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Both papers share a single notification, whose text is formatted with the count 1.
        assertEquals(1, posted.size());
        assertEquals(String.format(app.getString(R.string.chopstick_notification_papers), 1),
                shadowOf(posted.get(0)).getContentText().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MobileNewsActivity.class.getName(), open.getComponent().getClassName());
        // the watcher's inbox and address cursors are closed after each change
        Object content = ReflectionHelpers.getField(watcher, "content");
        assertTrue(ReflectionHelpers.<Cursor>getField(content, "cursor").isClosed());
        assertTrue(ReflectionHelpers.<Cursor>getField(content, "cAdd").isClosed());
    }

    @Test
    public void twoNewspapersWithoutASubjectBecomeTwoBooks() throws Exception {
        DeviceStandIns.register();
        String mail = ReadingFixtures.login(false);
        // Two newspapers without a subject; each must still become its own book.
        putMms("10658123", null, "江南今日放晴。", png());
        putMms("10658123", null, "夜有小雨。", png());
        MMSNotificationService service = Robolectric.buildService(MMSNotificationService.class).create().get();
        File folder = new File(String.format(service.getString(R.string.scan_private_mobilenews_path), mail));
        // The finally block deletes the folder even when the count fails, so later tests start
        // without these files.
        try {
            service.scanMMS();
            assertEquals(2, folder.list().length);
        } finally {
            ReadingFixtures.delete(folder);
        }
    }
}
