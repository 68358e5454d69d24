package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.ReadingFixtures;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The reader's jobs that the app's own screens carry: settings, navigation, selection, markers. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    static FBReader open(File book) {
        Intent intent = new Intent(ReadingFixtures.context(), FBReader.class)
                .setAction(Intent.ACTION_VIEW).putExtra("BookPath", book.getAbsolutePath());
        return focused(Robolectric.buildActivity(FBReader.class, intent).setup().get());
    }

    /** Robolectric's activity reports no focused view on its own; the reader's widget holds it. */
    static FBReader focused(FBReader reader) {
        Shadows.shadowOf(reader).setCurrentFocus((View) reader.getReader().BookTextView.getWidget());
        return reader;
    }

    @Test
    public void brightnessStepsBackOffersTheCancelListAndSearchShowsItsPanel() throws Exception {
        FBReader reader = open(ReadingFixtures.makeEpub(
                new File(ReadingFixtures.context().getFilesDir(), "r.epub"), "读本", 20));

        reader.getReader().runAction("changeBright");
        ChangeBrightAction bright = (ChangeBrightAction) reader.getReader().getAction("changeBright");
        int before = ((SeekBar) bright.vPopupWindow.findViewById(R.id.progress)).getProgress();
        bright.vPopupWindow.findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 4, reader.getScreenBrightness());
        assertEquals((before + 4) / 100f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        reader.getReader().jumpTo(12, 0);
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent cancel = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(CancelActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(2, cancel.getIntExtra("listSize", 0));
        Shadows.shadowOf(reader).receiveResult(cancel, android.app.Activity.RESULT_OK,
                new Intent().putExtra(CancelActivity.INDEX_KEY, 0));
        assertEquals(0, reader.getReader().getTextView().getStartCursor().getParagraphIndex());

        reader.getReader().runAction("search");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("第7段");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.getReader().getTextView().isFound(7));
        assertEquals(7, reader.getReader().getTextView().getStartCursor().getParagraphIndex());
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(reader.isFinishing());
        reader.getReader().runAction("clearFindResults");
        assertFalse(reader.getReader().getTextView().isFound(7));
    }
}
