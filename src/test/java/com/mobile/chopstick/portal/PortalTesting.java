package com.mobile.chopstick.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.ChopstickDB;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.ReadingFixtures;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;

/** What the portal screen tests share: the server stand-in, accounts made through the app's client, waiting. */
final class PortalTesting {
    /**
     * The server gets this password's MD5 both at registration and as the user token, as token()
     * and loginAs show.
     */
    static final String PASSWORD = "secret1";
    /**
     * Added after nanoTime so two calls that read the same time still get different mails.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private PortalTesting() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server stand-in (or waits for the one of another test run to go). */
    static void online() throws Exception {
        PortalServer.ensureStarted();
        // ChopstickDB keeps the first Context it is given: each test has a new one.
        ReflectionHelpers.setStaticField(ChopstickDB.class, "chopstickDB", null);
    }

    /** Registers a new account on the server stand-in (through WebServiceUtil) and returns its mail. */
    static String newUser(String name) throws Exception {
        online();
        // For example, nanoTime 123456789012345 with counter 7 gives "1234567890123457". The
        // nickname then ends in its last 6 characters, as in "me123457".
        String unique = System.nanoTime() + "" + counter.incrementAndGet();
        String mail = "u" + unique + "@test.cn";
        String result = WebServiceUtil.register(ctx(), mail, name + unique.substring(unique.length() - 6),
                CommonUtil.getMD5Str(PASSWORD), "1", "");
        // Registration answers "0" on success. Any other answer fails the test and shows that
        // answer.
        assertTrue("register: " + result, "0".equals(result));
        return mail;
    }

    /**
     * loginAs adds to this list and deleteShelves empties it.
     */
    private static final List<String> LOGGED_IN = new ArrayList<String>();

    /** Deletes the shelf folders that downloads made for the users logged in since the last call. */
    static void deleteShelves() {
        for (String mail : LOGGED_IN) {
            ReadingFixtures.delete(new File(ctx().getString(R.string.scan_private_ebook_path, mail)));
        }
        LOGGED_IN.clear();
    }

    /** Makes this account the app's logged-in user, as a login leaves the preferences. */
    static void loginAs(String mail) {
        LOGGED_IN.add(mail);
        Context c = ctx();
        SharedPreference.setMail(c, mail);
        SharedPreference.setUserToken(c, CommonUtil.getMD5Str(PASSWORD));
        // Read from the server so the preference holds the nickname with its added digits.
        SharedPreference.setUserName(c, WebServiceUtil.getProfile(c, mail, token()).getUserName());
        SharedPreference.setHasLogin(c, true);
    }

    static String token() {
        return CommonUtil.getMD5Str(PASSWORD);
    }

    /** Runs the main looper until the condition holds (the screens load on their own threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // Allows 15 seconds in all. The condition is checked after each idle, so one that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after a check has failed past the deadline, and names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than an endless wait.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the step as with the network gone: the app's connections go through a closed port and fail. */
    static void offline(Runnable step) {
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through an HTTP proxy on local port 1, so each connection is
                // refused.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, or null. */
    static Intent started(Activity a) {
        // Robolectric takes the intent off its record, so each started intent is returned only
        // once.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts what the activity started, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = started(from);
        // Checks the component before reading its class name, so an implicit intent or no intent
        // fails with a message.
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
        return start(type, next);
    }

    /** A plain screen to start the app's screens from, as their show() needs an Activity. */
    static Activity host() {
        return Robolectric.setupActivity(Activity.class);
    }

    /** Lays the list out so its rows exist, and returns the row views. */
    static List<View> rows(ListView list) {
        // Rows exist only after layout. An exact 480 x 8000 size leaves room for many rows at
        // once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** Every text shown under the view. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Only visible text counts. Each text ends with a newline, so contains() matches within
        // one text or across texts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
