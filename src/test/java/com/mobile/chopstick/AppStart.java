package com.mobile.chopstick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.device.DeviceStandIns;

/**
 * The host's part of the app's start, not a test (surefire runs it only when named):
 * {@code mvn -q test -Dtest=AppStart}. It starts the portal server stand-in, launches the
 * manifest's launcher activity under Robolectric, lets the main looper run past the splash,
 * follows the activities each one starts (for a tab activity, its current tab's; see TabContent),
 * writes a PNG of the screen reached to target/start.png and prints the texts visible on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The portal server stand-in the app's string resources point at (127.0.0.1:18765).
        standin.PortalServer.ensureStarted();
        // the phone's contacts, call log, SMS and MMS stores
        DeviceStandIns.register();
        // The launcher is read from the merged manifest, so this follows whatever activity the
        // build marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = launch.getComponent().getClassName();
        Class<? extends Activity> launcher;
        try {
            // The class is looked up by name, so this compiles without a reference to it, and a
            // failed lookup ends the run naming the class.
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher " + name + " is not in the build yet");
        }
        Activity top = Robolectric.buildActivity(launcher, launch).setup().get();
        // the activity on screen: top, or for a tab activity the current tab's activity in it
        Activity shown = top;
        // At most 10 hops, so activities that keep starting one another cannot loop forever.
        for (int i = 0; i < 10; i++) {
            // Four seconds of looper time let delayed posts, such as a splash timer, fire.
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            // The shown tab activity is asked first, because its start requests are recorded on it
            // and not on the TabActivity.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            // An intent without a component cannot be built here, so the walk stops on the current
            // screen.
            if (next == null || next.getComponent() == null) {
                break;
            }
            top = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shown = top instanceof TabActivity ? TabContent.show((TabActivity) top) : top;
        }
        // lets the screen's background work (its calls to the server) finish and show
        for (int i = 0; i < 30; i++) {
            // Worker threads need real time and their posted results need the looper, so each
            // round gives 100 ms of both, about 3 s in all.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = top.getWindow().getDecorView();
        // An unlaid-out decor view can report 0, and createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the module when Maven runs this.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + top.getClass().getName()
                + (shown != top ? ", tab " + shown.getClass().getName() : "") + " (" + png.getAbsolutePath() + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
