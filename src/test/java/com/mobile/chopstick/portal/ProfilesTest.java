/*
 * Checks the own profile tab, another user's profile and the profile editor under Robolectric.
 * Each test registers fresh accounts through PortalTesting, makes one of them the logged-in user
 * through preferences and starts the screen, directly or from a plain host activity. Background
 * loads are awaited by idling the main looper until a text or toast appears. Results are verified
 * two ways: by reading the intents a screen starts, and by reading the account back from the
 * server through WebServiceUtil after a save, follow or mail.
 */
package com.mobile.chopstick.portal;

import static com.mobile.chopstick.portal.PortalTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.adapter.PrivateMailItem;
import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the own profile tab, another user's profile, editing one's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileTabShowsTheCountsAndOpensItsRows() throws Exception {
        // One followed user, one fan, one mail from the fan and one endorsement by me make each of
        // the four counts exactly 1.
        String me = newUser("me");
        String followed = newUser("followed");
        String fan = newUser("fan");
        WebServiceUtil.addAttention(ctx(), me, token(), followed);
        WebServiceUtil.addAttention(ctx(), fan, token(), me);
        WebServiceUtil.writePrivateMail(ctx(), fan, token(), me, "你好", "");
        HomeTabTest.endorse(me, "论语", "学而时习之");
        loginAs(me);

        IndexProfileActivity tab = start(IndexProfileActivity.class, new Intent());
        // The tab first shows the stored profile; once its progress bar is gone the refresh button
        // fetches the counts, and the fan count turning to 1 marks that answer.
        waitFor("the stored profile", () -> tab.findViewById(R.id.refresh_progressBar).getVisibility() == View.GONE);
        tab.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the counts", () -> "1".equals(text(tab, R.id.num_fun)));
        assertEquals("1", text(tab, R.id.num_attention));
        assertEquals("1", text(tab, R.id.num_share));
        assertEquals("1", text(tab, R.id.num_mail));

        // The attention and fan rows open the same SimpleProfileActivity, told apart by
        // activityFlag; the other rows are checked only by the intent they start.
        tab.findViewById(R.id.attention).performClick();
        assertEquals("attention", follow(tab, SimpleProfileActivity.class).getIntent().getStringExtra("activityFlag"));
        tab.findViewById(R.id.fun).performClick();
        assertEquals("fan", follow(tab, SimpleProfileActivity.class).getIntent().getStringExtra("activityFlag"));
        tab.findViewById(R.id.share).performClick();
        assertEquals("shareFlag", started(tab).getStringExtra("activityFlag"));
        tab.findViewById(R.id.mail).performClick();
        assertEquals(PrivateMailsActivity.class.getName(), started(tab).getComponent().getClassName());
        tab.findViewById(R.id.safe).performClick();
        assertEquals(SyncActivity.class.getName(), started(tab).getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileFollowsUnfollowsAndSendsAMail() throws Exception {
        String me = newUser("me");
        String friend = newUser("friend");
        loginAs(me);
        Activity host = host();
        // show starts ProfileActivity from the host and follow starts it as the system would; the
        // nickname begins with "friend" because newUser appends digits to the name.
        ProfileActivity.show(host, me, friend);
        ProfileActivity profile = follow(host, ProfileActivity.class);
        Button follow = (Button) profile.findViewById(R.id.bnEdit);
        waitFor("the profile", () -> text(profile, R.id.tvNick).startsWith("friend"));
        assertEquals(ctx().getString(R.string.userinfo_label_add_attention), follow.getText().toString());

        String unfollow = ctx().getString(R.string.userinfo_label_cancel_attention);
        String add = ctx().getString(R.string.userinfo_label_add_attention);
        // Each click changes the button text once the server answers, and getOthersProfile
        // confirms the flag: 1 after following, 0 after unfollowing.
        follow.performClick();
        waitFor("the follow", () -> unfollow.equals(follow.getText().toString()));
        assertEquals("1", WebServiceUtil.getOthersProfile(ctx(), me, token(), friend).getIsAttention());
        follow.performClick();
        waitFor("the unfollow", () -> add.equals(follow.getText().toString()));
        assertEquals("0", WebServiceUtil.getOthersProfile(ctx(), me, token(), friend).getIsAttention());
        // a follow the server refuses (the login has expired meanwhile) leaves the button as it was
        SharedPreference.setUserToken(ctx(), "expired");
        follow.performClick();
        waitFor("the refusal", () -> ctx().getString(R.string.service_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(add, follow.getText().toString());
        assertEquals("0", WebServiceUtil.getOthersProfile(ctx(), me, token(), friend).getIsAttention());
        // The real token is restored so the mail below is accepted.
        SharedPreference.setUserToken(ctx(), token());

        // On another user's profile the share row passes that user's mail as toId.
        profile.findViewById(R.id.share).performClick();
        Intent shares = started(profile);
        assertEquals("shareFlag", shares.getStringExtra("activityFlag"));
        assertEquals(friend, shares.getStringExtra("toId"));

        profile.findViewById(R.id.ibtnSearch).performClick();
        WriteInfoActivity write = follow(profile, WriteInfoActivity.class);
        assertEquals("writeMail", write.getIntent().getStringExtra("activityFlag"));
        ((EditText) write.findViewById(R.id.etInput)).setText("周末见");
        // Sending finishes the write screen; the friend's first inbox page must then hold exactly
        // this one mail.
        write.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the mail to be sent", write::isFinishing);
        List<PrivateMailItem> inbox = WebServiceUtil.getPrivateMails(ctx(), friend, token(), "1");
        assertEquals(1, inbox.size());
        assertEquals("周末见", inbox.get(0).getMailBody());
    }

    @Test
    public void anUnknownProfileShowsTheNetworkError() throws Exception {
        String me = newUser("me");
        loginAs(me);
        Activity host = host();
        // No account has this mail, so the load ends with the network error toast.
        ProfileActivity.show(host, me, "nobody@test.cn");
        ProfileActivity profile = follow(host, ProfileActivity.class);
        waitFor("the error", () -> ctx().getString(R.string.service_net_error).equals(ShadowToast.getTextOfLatestToast()));
        // with no profile loaded, the follow and send-mail buttons do nothing
        profile.findViewById(R.id.bnEdit).performClick();
        profile.findViewById(R.id.ibtnSearch).performClick();
        assertNull(started(profile));
    }

    @Test
    public void portraitFromTheCameraAfterARecreateAndFromADocumentProvider() throws Exception {
        loginAs(newUser("me"));
        Activity host = host();
        EditProfileActivity.show(host);
        // Kept as a controller so the same screen can be recreated while the camera is in front.
        ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class, started(host)).setup();
        screen.get().findViewById(R.id.llUploadPortrait).performClick();
        // Item 0 is the camera; its intent carries the output file as a Uri in the "output" extra,
        // which the test fills with a 300x200 PNG.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(screen.get());
        File photo = new File(((Uri) camera.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the system recreates the screen while the camera is in front
        EditProfileActivity edit = screen.recreate().get();
        // The camera returns no data, so the recreated screen must still know its output file; the
        // 300-pixel picture is shown 100 pixels wide.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView portrait = (ImageView) edit.findViewById(R.id.ivPortrait);
        assertEquals(100, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        // a cloud provider's picture: its Uri answers no file path (no DATA column)
        Uri document = Uri.parse("content://com.example.documents/document/7");
        // The cursor answers only a display name, so the screen must read the picture through the
        // content resolver's stream, here served from the camera file.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][] {{"portrait.png"}});
        shadowOf(edit.getContentResolver()).setCursor(document, row);
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(document, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // Cleared so the width check below cannot pass on the camera picture still shown.
        portrait.setImageBitmap(null);
        edit.findViewById(R.id.llUploadPortrait).performClick();
        // Item 1 is the gallery; the returned data Uri is the document.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(edit).receiveResult(started(edit), Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(100, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
        photo.delete();
    }

    private static void typeInDialog(Activity a, int row, String value) {
        // Each editable row opens a dialog whose messagebody field takes the value; idling the
        // looper lets the confirm handler run and show any toast before the caller checks it.
        a.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.messagebody)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editProfileChecksTheNicknameAndPhoneAndSaves() throws Exception {
        // Another account's nickname is read so that choosing it can be refused as taken.
        String other = newUser("taken");
        String otherName = WebServiceUtil.getProfile(ctx(), other, token()).getUserName();
        String me = newUser("me");
        loginAs(me);
        Activity host = host();
        EditProfileActivity.show(host);
        EditProfileActivity edit = follow(host, EditProfileActivity.class);

        // Sixteen characters are refused in the dialog itself with the too-long toast.
        typeInDialog(edit, R.id.rlNick, "一二三四五六七八九十一二三四五六");
        assertEquals(ctx().getString(R.string.register_nickname_long), ShadowToast.getTextOfLatestToast());
        typeInDialog(edit, R.id.rlNick, otherName);
        // A taken name passes the dialog but is refused on save, once the server answers, with a
        // toast naming it.
        edit.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the answer", () -> ctx().getString(R.string.edit_userinfo_nickname_already_have, otherName)
                .equals(ShadowToast.getTextOfLatestToast()));

        // The nanoTime suffix keeps the name unique; the phone 12ab is refused on save at once, so
        // the toast is checked without waiting.
        typeInDialog(edit, R.id.rlNick, "新名字" + System.nanoTime() % 100000);
        typeInDialog(edit, R.id.rlPhoneNumber, "12ab");
        edit.findViewById(R.id.ibtnSearch).performClick();
        assertEquals(ctx().getString(R.string.register_label_progresstext6), ShadowToast.getTextOfLatestToast());

        typeInDialog(edit, R.id.rlPhoneNumber, "13912345678");
        ((RadioButton) edit.findViewById(R.id.rbrgFemale)).setChecked(true);
        edit.findViewById(R.id.llUploadPortrait).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery intent is ACTION_GET_CONTENT; its result is a file Uri to a fresh 300x200
        // PNG.
        Intent gallery = started(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = File.createTempFile("portrait", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The head URL before the save is kept to check that the new portrait replaced it.
        String defaultHead = WebServiceUtil.getProfile(ctx(), me, token()).getHeadUrl();
        edit.findViewById(R.id.ibtnSearch).performClick();
        waitFor("the save", edit::isFinishing);
        Profile saved = WebServiceUtil.getProfile(ctx(), me, token());
        assertTrue(saved.getUserName().startsWith("新名字"));
        assertEquals("0", saved.getGender());
        assertEquals("13912345678", saved.getPhoneNumber());
        assertNotEquals(defaultHead, saved.getHeadUrl());
        // Removes the head file under the app's picture path and the temporary picture after the
        // save.
        new File(ctx().getString(R.string.pic_store_path) + "head").delete();
        picture.delete();
    }
}
