/*
 * Lets the user edit their profile (nickname, phone number, gender and portrait) and send it to
 * the server. onCreate loads the stored values from SharedPreference into fields before setupView
 * draws them. The edit dialogs, radio buttons and image results then change those fields.
 * saveMethod checks them and starts a background thread that may build and upload a portrait
 * thumbnail, calls WebServiceUtil.editProfile and posts a numeric code to editProfileMessage. That
 * handler runs on the main thread and shows the outcome, closes the screen or sends the user to
 * login. The chosen image Uri is saved in onSaveInstanceState and restored in onCreate.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.ImageUtil;
import com.mobile.chopstick.portal.util.TextUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;

import java.io.File;

public class EditProfileActivity extends Activity implements View.OnClickListener {
    private Button btnBack;
    private Button btnSave;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private RelativeLayout rlNick;
    private RelativeLayout rlPhoneNumber;
    private TextView tvNick;
    private TextView tvPhoneNumber;
    private String nickName;
    private String phoneNumber;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private RelativeLayout llPortrait;
    private ImageView ivPortrait;
    private String gender;
    private File mImageFile;
    /**
     * The two request codes let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_PHOTO_LIBRARY = 3;
    private File mFile;
    private Uri mImageUri;
    /**
     * Set to true by getPic once any image is chosen; the save thread reads it to decide whether
     * to build and upload a head image.
     */
    private boolean withPic = false;
    /**
     * The size bound passed to ImageUtil.createThumbnailBitmap for both the on-screen preview and
     * the uploaded head image, so the two use the same bound.
     */
    private static final int MAX_BITMAP_SIZE = 100;
    private Thread editProfileThread;
    /**
     * The stored mail value sent with the token to identify the account in the editProfile call.
     */
    private String mailId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera writes its photo to mImageUri, which must outlive a recreation meanwhile.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable("imageUri");
        }

        // These four fields must be filled before setupView, which reads gender, nickName and
        // phoneNumber to set the initial radio button and texts.
        gender = SharedPreference.getGender(getApplicationContext());
        phoneNumber = SharedPreference.getPhoneNumber(getApplicationContext());
        nickName = SharedPreference.getUserName(getApplicationContext());
        mailId = SharedPreference.getMail(getApplicationContext());

        setupView();
    }

    private void setupView() {
        setContentView(R.layout.edit_userinfo);
        btnBack = (Button) findViewById(R.id.ibtnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.edit_userinfo_head_title));

        // The title bar's search button is reused as the save button by giving it new text and a
        // click listener.
        btnSave = (Button) findViewById(R.id.ibtnSearch);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText(getString(R.string.edit_userinfo_action_save));
        btnSave.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
        llPortrait = (RelativeLayout) findViewById(R.id.llUploadPortrait);
        llPortrait.setOnClickListener(this);
        ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
        // The portrait starts from the head URL stored in preferences and is replaced only when
        // getPic loads a newly chosen image.
        ivPortrait.setImageBitmap(ImageUtil.getBitmap(SharedPreference
                .getHeadUrl(getApplicationContext()), ImageUtil.IMG_URL));

        rbMale = (RadioButton) findViewById(R.id.rbrgMale);
        rbFemale = (RadioButton) findViewById(R.id.rbrgFemale);
        // Any stored gender other than "1" checks the female button, so this screen treats every
        // other value as female.
        if (gender.equals("1")) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }

        rlNick = (RelativeLayout) findViewById(R.id.rlNick);
        rlNick.setOnClickListener(this);
        tvNick = (TextView) findViewById(R.id.tvNick_content);
        tvNick.setText(nickName);

        rlPhoneNumber = (RelativeLayout) findViewById(R.id.rlPhoneNumber);
        rlPhoneNumber.setOnClickListener(this);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber_content);
        tvPhoneNumber.setText(phoneNumber);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUploadPortrait:
                // alertWindow
                alertUploadPortraitMehtod();
                break;
            case R.id.rlNick:
                // show alert window to change nickName
                nickMethod();
                break;
            case R.id.rlPhoneNumber:
                // show alert window to change phoneNumber
                phoneNumberMethod();
                break;
            case R.id.ibtnBack:
                finish();
                break;
            case R.id.ibtnSearch:
                saveMethod();
                break;
        }
    }

    private void saveMethod() {
        // An empty phone number is accepted; only a non-empty number that fails
        // TextUtil.checkPhoneNumber is rejected. For example, "" passes and a malformed number
        // shows the toast. The nickname must be non-empty.
        if (!TextUtil.checkPhoneNumber(phoneNumber) && !TextUtil.isEmpty(phoneNumber)) {
            UIUtil.showToast(EditProfileActivity.this,
                    R.string.register_label_progresstext6);
        } else if (TextUtil.isEmpty(nickName)) {
            UIUtil.showToast(EditProfileActivity.this,
                    R.string.edit_userinfo_nickname_empty);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            // Gender is read from the radio buttons only here, at save time, and sent as "1" for
            // male and "0" otherwise.
            if (rbMale.isChecked()) {
                gender = "1";
            } else
                gender = "0";

            // to save the profile
            editProfileThread = new Thread(new Runnable() {
                public void run() {

                    Message upMsg = new Message();
                    String result;
                    String headImage = "";

                    if (withPic) {
                        // Scales the chosen image from mImageUri (not mFile), so an image whose
                        // Uri has no file path can still be uploaded.
                        Bitmap bitmap = ImageUtil.createThumbnailBitmap(EditProfileActivity.this,
                                mImageUri,
                                MAX_BITMAP_SIZE);
                        ImageUtil.writeHeadBitmap(bitmap);

                        File file = new File(getString(R.string.pic_store_path) + "head"); // headimage
                                                                                           // previous
                                                                                           // path
                        FileHelper.uploadHeadImage(EditProfileActivity.this, file);
                        // upload for the headimage
                    }
                    // The user token comes from SharedPreference at call time. The server's reply
                    // string selects the handler code below.
                    result = WebServiceUtil.editProfile(getApplicationContext(), mailId,
                            SharedPreference.getUserToken(EditProfileActivity.this
                                    .getApplicationContext()),
                            nickName, gender, phoneNumber, headImage);
                    // Reply codes map as "0" to 3 (success), "1" to 4 (nickname taken), "9" to 3
                    // after clearing the login flag, and "8" to 1 (network error). Any other reply
                    // posts no message.
                    if (result.equals("0")) {
                        upMsg.what = 3;
                        editProfileMessage.sendMessage(upMsg);
                    } else if (result.equals("1")) {
                        upMsg.what = 4;
                        editProfileMessage.sendMessage(upMsg);
                    } else if (result.equals("9")) {
                        // 登录失效提取重新登录
                        SharedPreference.setHasLogin(getApplicationContext(), false);
                        // Code 3 is shared with success; the handler tells the two apart by the
                        // hasLogin flag cleared just above.
                        upMsg.what = 3;
                        editProfileMessage.sendMessage(upMsg);
                    } else if (result.equals("8")) {
                        upMsg.what = 1;
                        editProfileMessage.sendMessage(upMsg);
                    }
                }
            });
            editProfileThread.start();
        }

    }

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds it. Field
     * initializers run on the main thread here, so handleMessage can touch views.
     */
    private Handler editProfileMessage = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UIUtil.showToast(EditProfileActivity.this,R.string.service_net_error);
            } else if (msg.what == 4) {
                UIUtil.showFormattedToast(EditProfileActivity.this,R.string.edit_userinfo_nickname_already_have, nickName);
            } else if (msg.what == 3) {
                // After an expired-login reply the flag is false, so the screen closes and
                // LoginActivity opens instead of reporting success.
                if (!SharedPreference.isHasLogin(getApplicationContext())) {
                    EditProfileActivity.this.finish();
                    LoginActivity.show(EditProfileActivity.this);
                    UIUtil.showToast(EditProfileActivity.this, R.string.name_pwd_wrong_login);
                } else {
                    EditProfileActivity.this.finish();
                    UIUtil.showToast(EditProfileActivity.this, R.string.edit_userinfo_edit_success);
                }
            }
            // The progress bar is hidden for every handled code, whether the outcome was an error
            // or a success.
            progressBar.setVisibility(View.GONE);
            editProfileThread.interrupt();
        };
    };

    private void phoneNumberMethod() {
        View msmView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.alert_editext,
                null);
        // The dialog field starts with the current number. The trimmed entry is stored without
        // checks; it is validated only when saving.
        final EditText bodyEt = (EditText) msmView.findViewById(R.id.messagebody);
        bodyEt.setText(phoneNumber);

        new AlertDialog.Builder(this).setTitle(
                getString(R.string.edit_userinfo_alert_tiltel)).setView(msmView)
                .setPositiveButton(getString(R.string.edit_userinfo_alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                phoneNumber = bodyEt.getText().toString().trim();
                                tvPhoneNumber.setText(phoneNumber);
                            }
                        }).setNegativeButton(getString(R.string.edit_userinfo_alert_cancel), null)
                .show();
    }

    private void nickMethod() {
        View msmView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.alert_editext,
                null);
        final EditText bodyEt = (EditText) msmView.findViewById(R.id.messagebody);
        bodyEt.setText(nickName);

        new AlertDialog.Builder(this).setTitle(
                getString(R.string.edit_userinfo_alert_nickname_title)).setView(msmView)
                .setPositiveButton(getString(R.string.edit_userinfo_alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Input longer than 15 characters is refused with a toast and
                                // nickName keeps its old value. For example, a 16-character entry
                                // leaves both the field and tvNick unchanged. Emptiness is checked
                                // only at save time.
                                final String inputName = bodyEt.getText().toString().trim();
                                if (inputName.length() > 15) {
                                    UIUtil.showToast(EditProfileActivity.this,
                                            R.string.register_nickname_long);
                                } else {
                                    nickName = inputName;
                                }
                                tvNick.setText(nickName);
                            }
                        }).setNegativeButton(getString(R.string.edit_userinfo_alert_cancel), null)
                .show();
    }

    private void alertUploadPortraitMehtod() {
        // array of possibilities
        final String[] about = {
                getString(R.string.edit_userinfo_alert_body1),
                getString(R.string.edit_userinfo_alert_body2) };

        new AlertDialog.Builder(this).setTitle(
                getString(R.string.edit_userinfo_alert_title))
                .setItems(about,	new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,int item) {
                        // 0: take a photo, 1: pick from the gallery
                        if (item==0) {
                            cameraMethod();
                        }
                        else if (item==1) {
                            chooseImageMethod();
                        }
                    }
                }).show();
    }

    private void cameraMethod() {
        try {
            // Every capture targets the same upload.jpg under FileHelper's base path, overwriting
            // the last one. Any exception while building the file or starting the intent shows the
            // storage-removed toast.
            mImageFile = new File(FileHelper.getBasePath(),
                    "upload.jpg");
            mImageUri = Uri.fromFile(mImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full
            // photo to mImageUri instead of returning a small bitmap.
            intent.putExtra("output", mImageUri);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            UIUtil.showToast(EditProfileActivity.this,
                    R.string.edit_userinfo_sd_remove);
        }
    }

    private void chooseImageMethod() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME filter limits the chooser to images of any subtype.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Capture results rely on mImageUri set in cameraMethod (kept across a recreation by
        // onSaveInstanceState). Gallery results take their Uri from the returned intent.
        // Cancelled results change nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            getPic(mImageUri);
        } else if (requestCode == REQUEST_PHOTO_LIBRARY && resultCode == RESULT_OK) {
            // The gallery's result intent carries the picked image's Uri in its data.
            mImageUri = data.getData();
            getPic(mImageUri);
        }
    }

    private void getPic(Uri uri) {
        withPic = true;
        mFile = null;
        mImageUri = uri;
        if (mImageUri.getScheme().equals("content")) {
            String path = getRealPathFromURI(mImageUri);
            if (path != null)
                mFile = new File(path);
        } else {
            mFile = new File(mImageUri.getPath());
        }
        ivPortrait.setImageBitmap(ImageUtil.createThumbnailBitmap(this,	mImageUri, MAX_BITMAP_SIZE));
        // mFile stays null only for a content Uri with no file path (a document or cloud
        // provider's); the picture is still shown and uploaded from mImageUri.
        if (mFile == null) {
            UIUtil.showToast(EditProfileActivity.this,
                    R.string.edit_userinfo_locate_error);
        }
    }

    /**
     * This returns the first row's DATA column, or null when the provider has no such column or
     * no row. managedQuery ties the cursor's lifetime to this activity.
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Only the DATA column is requested, which holds the file path for media store images.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // The column index is checked before moving to the first row, so both a missing column and
        // an empty result return null rather than throwing.
        return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mImageUri may still be null if no image was chosen; restoring that simply leaves it
        // null.
        outState.putParcelable("imageUri", mImageUri);
    }

    /**
     * Package-level entry point that other screens call to open this activity with a plain intent
     * and no extras.
     */
    static void show(Context context) {
        Intent editPortraitIntent = new Intent(context, EditProfileActivity.class);
        context.startActivity(editPortraitIntent);
    }

    protected void onPause() {
        super.onPause();
        // The MobclickAgent onPause and onResume calls are kept paired with the lifecycle so each
        // visit is tracked as one session.
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
