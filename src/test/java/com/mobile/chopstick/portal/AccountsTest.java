/*
 * Runs start-up, registration, login and auto-login through the app's own activities, with
 * PortalServer started once for the class to answer the web-service calls. start runs
 * SplashActivity, idles the main looper past its delays and builds the tab host from the intent it
 * started. register and logIn fill the forms and wait until the screen finishes or starts its next
 * activity. unique gives each test its own mail and nickname, so accounts left on the shared
 * server from one test do not clash with another's.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.newUser;
import static com.mobile.chopstick.portal.PortalTesting.texts;
import static com.mobile.chopstick.portal.PortalTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.TabContent;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;

/**
 * The start and the account jobs through the app's own screens, against the portal server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class; all tests here share the server.
        PortalServer.ensureStarted();
    }

    @Test
    public void startReachesTheHomeTabLoggedOut() {
        ChopstickTabActivity tabs = start();
        // Starting logged out lands on the home tab, titled with the default user-name string.
        assertEquals(ChopstickTabActivity.TAB_HOME, tabs.getTabHost().getCurrentTabTag());
        ChopstickIndexActivity home = (ChopstickIndexActivity) TabContent.show(tabs);
        assertEquals(app.getString(R.string.head_username), text(home, R.id.tvTitle));
        assertTrue(home.findViewById(R.id.ibtnPortrait).isShown());
        // the host holds its four tabs once, after its first resume as after later ones
        tabs.onPause();
        tabs.onResume();
        // Reads the shadow TabHost's private tabSpecs list; a count of 4 after pause and resume
        // means resuming does not add the tabs again.
        assertEquals(4, ((List<?>) ReflectionHelpers.getField(Shadow.extract(tabs.getTabHost()), "tabSpecs")).size());
        // the first launch put the shortcut on the home screen
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        // Back is pressed right after setup and the splash is destroyed. Idling 4 seconds then
        // runs any delayed hand-over, which must start nothing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void registerThenLogIn() {
        String mail = unique() + "@chopstick.test";
        String nick = "n" + unique();
        IndexLoginActivity login = Robolectric.buildActivity(IndexLoginActivity.class).setup().get();
        register(login, mail, nick, "secret");

        Activity tabs = logIn(login, mail, "secret", false);
        assertTrue(SharedPreference.isHasLogin(app));
        assertEquals(mail, SharedPreference.getMail(app));
        // Login stores a non-empty root cap for this mail in UserTable.
        assertFalse(new UserTable().getrootCap(app, mail).isEmpty());
        // the profile tab of the reopened tab host shows the new user
        ((ChopstickTabActivity) tabs).getTabHost().setCurrentTab(3);
        Activity profile = TabContent.show((ChopstickTabActivity) tabs);
        assertTrue(profile instanceof IndexProfileActivity);
        // The nickname is filled in only after a wait, so the test polls for it.
        waitFor("the profile", () -> nick.equals(text(profile, R.id.tvNick)));
    }

    @Test
    public void loginRefusesMalformedMailAndWrongPassword() throws Exception {
        String mail = newUser("n");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.mail_edit, "no-mail");
        type(login, R.id.password_edit, PortalTesting.PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        // A malformed mail is refused at once, before any server call, so no wait is needed here.
        assertEquals(app.getString(R.string.login_status_mail_wrong), text(login, R.id.progress_text));

        type(login, R.id.mail_edit, mail);
        type(login, R.id.password_edit, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        String invalid = app.getString(R.string.login_status_invalid_username_or_password);
        // A wrong password needs the server's answer, so the test waits for the toast before
        // checking the status text.
        waitFor("the refusal", () -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(invalid, text(login, R.id.progress_text));
        assertFalse(SharedPreference.isHasLogin(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void autoLoginOnTheNextStartShowsTheNewsFeed() {
        String mail = unique() + "@chopstick.test";
        String friend = "f" + unique();
        IndexLoginActivity login = Robolectric.buildActivity(IndexLoginActivity.class).setup().get();
        register(login, mail, "n" + unique(), "secret");
        // Registers a second user directly with WebServiceUtil; that user's nickname is what the
        // feed must later list.
        assertEquals("0", WebServiceUtil.register(app, unique() + "@chopstick.test", friend,
                CommonUtil.getMD5Str("x"), "0", ""));
        logIn(login, mail, "secret", true);
        // whatever the last run left, the next start logs in from the auto-login setting
        SharedPreference.setHasLogin(app, false);

        ChopstickIndexActivity home = (ChopstickIndexActivity) TabContent.show(start());
        assertTrue(SharedPreference.isHasLogin(app));
        ListView feed = home.findViewById(R.id.lv_data);
        // the feed lists the user who registered meanwhile
        waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        assertTrue(shows(feed, friend));
    }

    /** SplashActivity as the launcher starts it, then the tab host it hands over to. */
    private ChopstickTabActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's delayed main-thread work due within 4 seconds, which includes the
        // hand-over to the tab host.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChopstickTabActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the tab host.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(ChopstickTabActivity.class, next).setup().get();
    }

    /** Opens the register screen from a login screen's title button and registers there. */
    private void register(Activity login, String mail, String nick, String password) {
        // The login screen's title button opens RegisterActivity.
        login.findViewById(R.id.ibtnSearch).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.email_edit, mail);
        type(register, R.id.username_edit, nick);
        type(register, R.id.password_edit, password);
        type(register, R.id.ensure_password_edit, password);
        register.findViewById(R.id.register_button).performClick();
        // The register screen finishing is the sign that the server accepted the registration.
        waitFor("the registration", register::isFinishing);
        assertEquals(app.getString(R.string.register_success_login), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in on the form and returns the tab host it reopens. */
    private Activity logIn(Activity login, String mail, String password, boolean auto) {
        type(login, R.id.mail_edit, mail);
        type(login, R.id.password_edit, password);
        ((CheckBox) login.findViewById(R.id.login_auto)).setChecked(auto);
        login.findViewById(R.id.login_btn_login).performClick();
        // peek leaves the intent queued so getNextStartedActivity below still returns it.
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChopstickTabActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChopstickTabActivity.class, next).setup().get();
    }

    /** Whether one of the list's rows, as its adapter draws it, shows the text. */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter draw a fresh row, and texts collects the row's
            // strings.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String unique() {
        // nanoTime modulo 100,000,000 written in base 36 gives at most six characters; for example
        // 12345678 becomes "7clzi".
        return Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
