/*
 * Shows and edits the signed-in user's profile: avatar, background image, nickname, signature,
 * gender and birthday, plus an entry to the blacklist. Gender and birthday changes go to
 * AccountApi behind a blocking loading dialog and share avatarCallback, which either stores the
 * confirmed values in UserSession or resets the fields from it. Image changes run camera or
 * gallery, then UCrop, then a JPEG recompression when the file exceeds 1 MiB, then an upload.
 * tempImagePath and imageType carry state across these activity round trips and are kept in the
 * saved instance state. The changed flag records any successful edit and decides the result
 * returned when the screen closes.
 */
package com.sysato.comic.apps;

import app.dialog.BirthdayChoiceDialog;
import app.dialog.IndexSelectListener;
import app.dialog.WheelPickerDialog;
import app.dialog.ItemClickListener;
import app.dialog.ConfirmDialogFragment;
import app.dialog.CameraAlbumDialog;
import app.dialog.ResultCallback;

import permission.PermissionUtils;

import app.activity.BaseToolbarActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.mine.R;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.comic.util2.SpmReporter;
import app.comic.util2.DraweeStyleUtils;

import app.home.model.SimpleResult;

import app.dialog4.CancelableDialogFragment;

import api.RequestCodes;

import extras.PageSource;

import app.api.AppRouter;
import app.account.AccountApi;
import app.auth.AppEnvironment;
import app.account2.UserSession;
import app.account2.UrlResponse;
import app.font.LanguageUtils;
import com.sysato.comic.page.lifecycle.PageObserver;

public class PersonUserSettingActivity extends BaseToolbarActivity implements PermissionUtils.PermissionCallback,
        PageSource {

    private SimpleDraweeView headImageView, backgroundImageView;
    private TextView nicknameView, signatureView, genderView, birthdayView;
    private RelativeLayout headLayout, nicknameLayout, genderLayout, birthdayLayout;
    private LinearLayout bindingLayout;
    private ConstraintLayout accountLayout, blacklistLayout;;
    /**
     * Pending gender: -1 means unset, 0 maps to the male label and any other value to the female
     * label; avatarCallback reads it after the request.
     */
    private int gender = -1;
    /**
     * Pending birthday string, written only after the user confirms and read back by
     * avatarCallback.
     */
    private String birthday;
    /**
     * Set by any successful save or upload and by a returning profile edit; closeWithAnimation
     * turns it into RESULT_OK.
     */
    private boolean changed = false;
    /**
     * 0 for the avatar and 1 for the background; it picks the camera file name, crop ratio, decode
     * target size and upload call.
     */
    private int imageType;

    /**
     * Camera captures are written under the app root path in a Pictures folder; launchCamera
     * creates it on demand.
     */
    private static final String picturesDir = AppEnvironment.INSTANCE.getRootPath() + File.separator +
            "Pictures" + File.separator;
    /**
     * First the camera output path, then replaced by cropImage with the crop output path that the
     * crop result branch uploads.
     */
    private String tempImagePath;

    /**
     * Picks a power-free downsampling factor from the bounds decode, e.g. 4000x3000 against
     * 250x250 gives round(3000/250)=12 and round(4000/250)=16, so 16.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        // Images within the target in both dimensions keep a factor of 1; otherwise the larger
        // rounded ratio wins so both sides fit.
        if(height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * The avatar row opens the camera/album chooser with imageType 0.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            chooseImageType(0);
        }
    };
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WheelPickerDialog dialog = WheelPickerDialog.factory.create(new IndexSelectListener() {
                @Override
                public void onIndexSelected(int index) {
                    // Stored before the request because avatarCallback writes this field to
                    // UserSession on success or resets it on failure.
                    gender = index;
                    showDialog("show_loading");
                    AccountApi.updateGender(gender, avatarCallback);
                }
            });
            showFragment(dialog, "person_gender_choice");
        }
    };

    /**
     * Records the target image type first, since every later step (camera name, crop, upload)
     * branches on imageType.
     */
    private void chooseImageType(final int type) {
        imageType = type;

        CameraAlbumDialog dialog = CameraAlbumDialog.factory.create(new ItemClickListener() {
            @Override
            public void onClick(String id) {
                switch (id) {
                    case "camera":  // 拍照
                        // The camera opens here only when checkStoragePermission returns true;
                        // otherwise onPermissionsGranted launches it for request code 1114.
                        if (checkStoragePermission()) {
                            launchCamera();
                        }
                        break;
                    case "album": // 相册
                        launchGalleryPicker();
                        break;
                }
            }
        });
        showFragment(dialog, "person_change_image");
    }

    /**
     * The FileProvider authority is the package name plus ".fileprovider"; the resulting Uri is
     * handed to the camera as its output target.
     */
    private Uri getImageUri(File outFile) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            //如果在Android7.0以上,使用FileProvider获取Uri
            return FileProvider.getUriForFile(PersonUserSettingActivity.this,
                    getPackageName()+".fileprovider",outFile);
        }else{
            //否则使用Uri.fromFile(file)方法获取Uri
            return Uri.fromFile(outFile);
        }
    }

    /**
     * Returns null for -1 so callers can leave the view's existing text; 0 gives the male string,
     * anything else the female string.
     */
    private String getGenderLabel(int gender) {
        if (-1 == gender) {
            return null;
        }
        int res = R.string.person_gender_male;
        if (0 != gender) {
            res = R.string.person_gender_female;
        }
        return getResources().getString(res);
    }

    private View.OnClickListener nicknameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode 0 with request code 1000; the signature view uses mode 1 with the same code,
            // and a 1007 result triggers refreshProfile.
            AppRouter.openNicknameEdit(PersonUserSettingActivity.this, 0, 1000);
        }
    };

    /**
     * Looks up all views and wires the blacklist row; onCreate relies on these fields being set
     * before attaching the other listeners.
     */
    public void bindViews() {
        headImageView = (SimpleDraweeView) findViewById(R.id.S);
        nicknameView = (TextView) findViewById(R.id.f2);
        signatureView = (TextView) findViewById(R.id.e2);
        genderView = (TextView) findViewById(R.id.g2);
        birthdayView = (TextView) findViewById(R.id.d2);
        headLayout = (RelativeLayout) findViewById(R.id.q2);
        nicknameLayout = (RelativeLayout) findViewById(R.id.r2);
        genderLayout = (RelativeLayout) findViewById(R.id.s2);
        birthdayLayout = (RelativeLayout) findViewById(R.id.m2);
        blacklistLayout = (ConstraintLayout) findViewById(R.id.o2);
        bindingLayout = (LinearLayout) findViewById(R.id.p2);
        accountLayout = (ConstraintLayout) findViewById(R.id.n2);
        backgroundImageView = (SimpleDraweeView) findViewById(R.id.l);

        blacklistLayout.setOnClickListener(v -> openBlacklist(v));

        // Overseas builds hide the binding and account rows; all other builds show them.
        if (LanguageUtils.helper.isOverseas()) {
            bindingLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        } else {
            bindingLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Silently does nothing if the Pictures folder can't be created; fixed file names mean each
     * capture replaces the previous one of the same type.
     */
    private void launchCamera() {
        final File parentDir = new File(picturesDir);
        if (!parentDir.exists()) {
            final boolean mkdirs = parentDir.mkdirs();
            if (!mkdirs) return;
        }

        if (imageType == 0) {
            tempImagePath = picturesDir + "head_tmp.jpg";
        } else {
            tempImagePath = picturesDir + "bg_tmp.jpg";
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(new File(tempImagePath)));
        // Request code 91 is matched by the camera branch of onActivityResult, which crops the
        // file at tempImagePath.
        startActivityForResult(Intent.createChooser(intent, ""), 91);
    }

    private void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 92 is matched by the album branch, which resolves the picked Uri to a file
        // path before cropping.
        startActivityForResult(intent, 92);
    }

    @Override
    protected Fragment createDialogFragment(String tag) {
        // The loading dialog can't be cancelled, so it stays until a response callback calls
        // dismissDialog with the same tag.
        if ("show_loading".equals(tag)) {
            DialogFragment fragment = new CancelableDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }
        return super.createDialogFragment(tag);
    }

    private void openBlacklist(View v) {
        AppRouter.openBlacklist(this, UserSession.getInstance().userId);
        SpmReporter.reportClick("profile_setting.item.blacklist", new Bundle());
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("profile_setting.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    /**
     * Shared by the gender and birthday updates; it only acts on responses carrying
     * UPDATE_PROFILE_CODE, and always dismisses the loading dialog first.
     */
    private ResponseCallback avatarCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            dismissDialog("show_loading");
            if (RequestCodes.UPDATE_PROFILE_CODE == response.code) {
                // No payload counts as failure: both pending fields are reset from UserSession so
                // a later request doesn't resend the rejected value.
                if (response.data == null) {
                    gender = UserSession.getInstance().gender;
                    birthday = UserSession.getInstance().birthday;
                    ToastUtils.showShort(getString(R.string.person_edit_failed));
                    return;
                }
                RequestResult result = (SimpleResult) response.data;
                // On success both gender and birthday are persisted and shown, since either
                // request may have changed only one of them.
                if ("success".equals(result.status)) {
                    changed = true;
                    UserSession.getInstance().setGender(PersonUserSettingActivity.this, gender);
                    UserSession.getInstance().setBirthday(PersonUserSettingActivity.this, birthday);
                    genderView.setText(getGenderLabel(gender));
                    birthdayView.setText(birthday);
                    ToastUtils.showShort(getString(R.string.person_edit_saved));
                } else {
                    // Server rejection resets the pending fields the same way and shows the
                    // server's own message.
                    gender = UserSession.getInstance().gender;
                    birthday = UserSession.getInstance().birthday;
                    ToastUtils.showShort(result.message);
                }
            }
        }
    };

    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BirthdayChoiceDialog dialog = BirthdayChoiceDialog.factory.create(new ResultCallback() {
                @Override
                public void onResult(String string) {
                    // Stored in the field only once confirmed, because avatarCallback reads it
                    // later.
                    final ConfirmDialogFragment dialog = ConfirmDialogFragment.factory.create(
                            getResources().getString(R.string.person_birthday_confirm, string),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) { // 确定提交生日信息
                                    birthday = string;
                                    showDialog("show_loading");
                                    AccountApi.updateBirthday(birthday, avatarCallback);
                                }
                            });
                    showFragment(dialog, "person_birthday_change_confirm");
                }
            });

            showFragment(dialog, "person_birthday_change");
        }
    };

    /**
     * Resumes the action that was waiting on permission: 1111 opens the gallery, 1114 the camera.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        if (requestCode == 1111) {
            launchGalleryPicker();
        } else if (requestCode == 1114) {
            launchCamera();
        }
    }

    /**
     * Only a permanent denial shows the matching don't-ask dialog; an ordinary denial leaves the
     * screen unchanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        if (requestCode == 1111) {
            if (PermissionUtils.isPermanentlyDenied(this, perms)) {
                showDialog("permission_write_dont_ask_dialog_tag");
            }
        } else if (requestCode == 1114) {
            if (PermissionUtils.isPermanentlyDenied(this, perms)) {
                showDialog("permission_camera_dont_ask_dialog_tag");
            }
        }
    }

    private void showFragment(DialogFragment fragment, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the instance state was
        // saved, at the cost of not restoring it after recreation.
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down; closeWithAnimation then sets the result again from changed
        // before closing.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(1008, new Intent());
            closeWithAnimation();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Crops the given file into the temp directory, keeping its extension; avatars are square up
     * to 250x250, backgrounds 1500:800 up to 1500x1500.
     */
    public void cropImage(File file) {
        // Reassigning tempImagePath here is what lets the UCrop.REQUEST_CROP branch find the
        // cropped output.
        tempImagePath = AppEnvironment.INSTANCE.getTempDir() + "/temp." + FileUtils.getFileExtension(file);
        if (imageType == 0) { // avatar
            UCrop.of(Uri.fromFile(file), Uri.parse(tempImagePath))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(250, 250)
                    .start(this);
        } else {
            UCrop.of(Uri.fromFile(file), Uri.parse(tempImagePath))
                    .withAspectRatio(1500, 800)
                    .withMaxResultSize(1500, 1500)
                    .start(this);
        }
    }

    @Override
    public void closeWithAnimation() {
        // A caller gets RESULT_OK only if something was saved during this visit.
        setResult(changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.closeWithAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery, crop or edit screen skips all handling and keeps the
        // current state.
        if (resultCode == Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Only result code 1007 from the nickname or signature editor refreshes the shown text.
        if (1000 == requestCode) {
            if (1007 == resultCode) {
                refreshProfile();
            }
        } else if (91 == requestCode) { // camera
            // 裁剪
            if (tempImagePath != null) {
                File temp = new File(tempImagePath);
                if (temp.exists()) {
                    cropImage(temp);
                }
            }
        } else if (UCrop.REQUEST_CROP == requestCode) {  // image
            // begin upload
            if (!TextUtils.isEmpty(tempImagePath)) {
                File temp = new File(tempImagePath);
                // Files above 1 MiB (1,048,576 bytes) are decoded downsampled and re-encoded;
                // smaller ones are uploaded as they are.
                if (1024 * 1024 < temp.length()) {
                    Bitmap temp2 = decodeSampledBitmap(tempImagePath);
                    if (null != temp2) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(temp);
                            // Qualities tried are 97, 91, 85 and so on down to 1, seventeen steps;
                            // the loop stops at the first result of 1 MiB or less.
                            for (int i = 97; i > 0; i -= 6) {
                                // start each attempt from an empty file
                                fileOutputStream.getChannel().truncate(0);
                                temp2.compress(Bitmap.CompressFormat.JPEG, i, fileOutputStream);
                                if (1024 * 1024 >= temp.length()) {
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            // keep whatever was written and go on with the upload checks
                        } finally {
                            if (null != fileOutputStream) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            // The decoded bitmap is released whether or not compression succeeded,
                            // after the stream is closed.
                            temp2.recycle();
                        }
                    }
                }

                // Uploads only a readable file longer than one byte, so an empty or failed crop
                // output is skipped.
                if (temp.canRead() && temp.length() > 1) {
                    if (imageType == 0) {
                        showDialog("show_loading");
                        AccountApi.uploadAvatar(temp, new ResponseCallback() {
                            @Override
                            public void onResponse(WebResponse response) {
                                dismissDialog("show_loading");
                                if (RequestCodes.UPLOAD_AVATAR_CODE == response.code) {
                                    if (response.data == null) {
                                        ToastUtils.showShort(getString(R.string.person_upload_failed));
                                        return;
                                    }
                                    UrlResponse result = (UrlResponse) response.data;
                                    if (result.isSuccess() && result.data != null) {
                                        changed = true;
                                        UserSession.getInstance().setImageUrl(PersonUserSettingActivity.this, result.data.url);
                                        headImageView.setImageURI(result.data.url);
                                        ToastUtils.showShort(getString(R.string.person_upload_done));
                                    } else {
                                        ToastUtils.showShort(getString(R.string.person_upload_failed));
                                    }
                                }
                            }
                        });
                    } else {
                        showDialog("show_loading");
                        // The local file is shown at once as a preview; a successful upload swaps
                        // it for the server URL.
                        backgroundImageView.setImageURI(Uri.fromFile(temp));
                        AccountApi.uploadPhoto(temp, new ResponseCallback() {
                            @Override
                            public void onResponse(WebResponse response) {
                                dismissDialog("show_loading");
                                if (response.data == null) {
                                    ToastUtils.showShort(getString(R.string.person_upload_failed));
                                    return;
                                }
                                UrlResponse result = (UrlResponse) response.data;
                                if (result.isSuccess() && result.data != null) {
                                    changed = true;
                                    UserSession.getInstance().setUserBg(PersonUserSettingActivity.this, result.data.url);
                                    backgroundImageView.setImageURI(result.data.url);
                                    ToastUtils.showShort(getString(R.string.person_upload_done));
                                } else {
                                    ToastUtils.showShort(getString(R.string.person_upload_failed));
                                }
                            }
                        });
                    }
                }
            }
        } else if (92 == requestCode) { // album
            // The picked content Uri is turned into a file path through AppEnvironment; a missing
            // path or file leaves the screen unchanged.
            if (null != data) {
                final Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    final AppEnvironment environment = AppEnvironment.INSTANCE;
                    final String picturePath = environment.getPathFromUri(selectedImage,
                            environment.getSelection(selectedImage));
                    if (!TextUtils.isEmpty(picturePath)) {
                        File temp = new File(picturePath);
                        if (temp.exists()) {
                            cropImage(temp);
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, the second decodes with the sample
     * size, targeting 250x250 for avatars and 1500x880 for backgrounds.
     */
    private Bitmap decodeSampledBitmap(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        if (imageType == 0) {
            options.inSampleSize = calculateInSampleSize(options, 250, 250);
        } else {
            options.inSampleSize = calculateInSampleSize(options, 1500, 880);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(picturePath, options);
    }

    /**
     * Reads nickname and intro back from UserSession after an edit screen returns, and marks the
     * screen as changed.
     */
    private void refreshProfile() {
        changed = true;
        nicknameView.setText(UserSession.getInstance().nickname);
        signatureView.setText(UserSession.getInstance().intro);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before views are bound so a camera or crop result arriving after recreation
        // still knows its path and image type.
        if (savedInstanceState != null) {
            tempImagePath = savedInstanceState.getString("head_image_path_tag");
            imageType = savedInstanceState.getInt("image_temp_type_tag");
        }
        setTitleRes(R.string.person_setting_title);
        setContentView(R.layout.person_setting);
        bindViews();

        headLayout.setOnClickListener(headClickListener);
        nicknameLayout.setOnClickListener(nicknameClickListener);
        genderLayout.setOnClickListener(genderClickListener);
        birthdayLayout.setOnClickListener(birthdayClickListener);
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openNicknameEdit(PersonUserSettingActivity.this, 1, 1000);
            }
        });
        backgroundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the background needs user level 40 or above; lower levels only see a
                // toast naming that level.
                if (UserSession.getInstance().level >= 40) {
                    chooseImageType(1);
                } else {
                    ToastUtils.showShort(getString(R.string.person_background_level, 40));
                }
            }
        });
        DraweeStyleUtils.applyRoundedImageStyle(headImageView);

        // The pending fields start from UserSession so avatarCallback can compare against and fall
        // back to the stored values.
        gender = UserSession.getInstance().gender;
        headImageView.setImageURI(UserSession.getInstance().imageUrl);
        nicknameView.setText(UserSession.getInstance().nickname);
        final String genderLabel = getGenderLabel(gender);
        if (genderLabel != null) {
            genderView.setText(genderLabel);
        }
        birthday = UserSession.getInstance().birthday;
        if(!TextUtils.isEmpty(birthday)) {
            birthdayView.setText(birthday);
        }
        if(TextUtils.isEmpty(UserSession.getInstance().userBg)) {
            backgroundImageView.setImageURI("res://drawable/" + R.drawable.E);
        }else {
            backgroundImageView.setImageURI(UserSession.getInstance().userBg);
        }
        if(!TextUtils.isEmpty(UserSession.getInstance().intro)) {
            signatureView.setText(UserSession.getInstance().intro);
        }

        getLifecycle().addObserver(new PageObserver(this, "32"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera or crop activity in front may cause this activity to be
        // recreated before its result arrives.
        outState.putString("head_image_path_tag", tempImagePath);
        outState.putInt("image_temp_type_tag", imageType);
    }

    @Override
    public boolean enable() {
        return true;
    }
}
