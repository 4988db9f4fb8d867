/*
 * Lets the signed-in user edit their avatar, nickname, gender, birthday and intro. Unsaved edits
 * live in a PendingUserInfo draft, whose fields stay null until they differ from the stored
 * AccountInfo. Each write to the draft calls back into the activity, which refreshes the avatar,
 * gender and birthday views and re-tints the save menu item. Avatar images come from the gallery
 * or the camera, pass through the system crop activity into one shared temp file, and are
 * downsampled and recompressed before becoming the draft path. Saving validates the text fields,
 * uploads a new avatar through ModifyUserInfoViewModel when needed, then sends the profile update;
 * on success the merged AccountInfo is stored through AccountManager and the draft is cleared.
 */
package media.ake.showfun.main.person

import android.Manifest
import android.app.DatePickerDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import media.ake.showfun.analytics.Analytics
import app.shared.core.db.AccountInfo
import app.shared.common.module.person.dialog.PersonInfoGenderPickerFragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.helper.photoview.PhotoX
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.dialog.AppAlertDialogFragment
import media.ake.showfun.main.R
import media.ake.showfun.main.person.dialogfragment.PersonInfoHeadImageChooseDialogFragment
import media.ake.showfun.main.person.viewmodel.ModifyUserInfoViewModel
import media.ake.showfun.manager.AccountManager
import pub.devrel.easypermissions.EasyPermissions
import lib.report.source.ReportSource
import sdk.base.storage.StoragePaths
import kotlin.math.roundToInt

/**
 * 用户信息设置界面: showfun://app/main/person/info/setting (base.common.route.Navigator).
 */
class PersonInfoSettingActivity : ImmersiveBaseActivity(), EasyPermissions.PermissionCallbacks,
    ReportSource {

    /**
     * Page name for the page spm id in getSpmId and, with a ".save.0" suffix, for the save-click
     * report.
     */
    private val spmPageName = "user_edit"

    /**
     * Single temp JPEG shared by the whole image flow: the camera writes into it, the crop
     * activity writes its result back over it, onActivityResult recompresses it in place, and it
     * is deleted after a successful upload.
     */
    @Suppress("PrivatePropertyName")
    private val TEMP_IMAGE_PATH = "${StoragePaths.getTempDirPath()}/temp.jpg"


    /**
     * Snapshot of the stored account, refreshed by bindUserInfo. The draft compares against it, so
     * while it is null every picked or typed value counts as a change and the labels show the
     * unknown text.
     */
    private var userInfo: AccountInfo? = null
    /**
     * Assigned in initViewModel during onCreate; every later use comes after that.
     */
    private lateinit var viewModel: ModifyUserInfoViewModel

    /**
     * Draft callback, run after each field write and once after reset. With pending changes it
     * previews the picked avatar from its local file and shows the pending gender or birthday,
     * falling back to the stored value. With no changes it restores both labels from userInfo.
     * Nickname and intro are not redrawn because their edit texts already hold the typed text. It
     * ends by invalidating the menu so the save item is re-tinted.
     */
    private val draft = PendingUserInfo { pendingUserInfo, hasChanges ->
        if (hasChanges) {
            pendingUserInfo.headImagePath?.let { path ->
                val imageUri = Uri.Builder()
                    .scheme("file")
                    .path(path)
                    .build()
                findViewById<SimpleDraweeView>(R.id.person_info_setting_head_image)
                    .controller = Fresco.newDraweeControllerBuilder().setUri(imageUri).build()

            }
            // A pending 2 shows the female label; null falls back to the stored gender, and any
            // value other than 1 or 2 shows the unknown label.
            pendingUserInfo.gender.also {
                findViewById<TextView>(R.id.person_info_setting_gender_content).text =
                    when (it ?: userInfo?.gender) {
                        1 -> getString(R.string.male)
                        2 -> getString(R.string.female)
                        else -> getString(R.string.unknow)
                    }
            }
            // A pending birthday is shown as is; otherwise the stored one, or the unknown text
            // when the stored one is empty.
            pendingUserInfo.birthday.also {
                findViewById<TextView>(R.id.person_info_setting_birth_content).text =
                    it ?: if (userInfo?.birthday.isNullOrEmpty()) getString(R.string.unknow) else userInfo?.birthday ?: ""
            }
        } else {
            // When hasChanges is false, gender and birthday are both null, so these elvis blocks
            // always run. They put the stored values back, for example after reset or after a
            // picker chose the stored value again.
            pendingUserInfo.gender ?: apply {
                findViewById<TextView>(R.id.person_info_setting_gender_content).text =
                    when (userInfo?.gender) {
                        1 -> getString(R.string.male)
                        2 -> getString(R.string.female)
                        else -> getString(R.string.unknow)
                    }

            }
            pendingUserInfo.birthday ?: apply {
                findViewById<TextView>(R.id.person_info_setting_birth_content).text =
                    if (userInfo?.birthday.isNullOrEmpty()) getString(R.string.unknow) else userInfo?.birthday ?: ""
            }

        }
        invalidateOptionsMenu()
    }

    /**
     * Holds unsaved edits: a null field means unchanged and a non-null one is the new value.
     * Callers write null when the chosen value equals the stored one, so hasChanges turns false
     * again once every edit is reverted.
     */
    private class PendingUserInfo(
        private val onChanged: (PendingUserInfo, Boolean) -> Unit) {

        // reset() clears every value with a single change notification
        private var notifyChanges = true

        /**
         * Local path of the cropped avatar that is waiting for upload.
         */
        var headImagePath: String? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        /**
         * Server URL returned by the image upload. It is written only by the upload observer and
         * by reset.
         */
        var headImageUrl: String? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        /**
         * Holds an empty string, not null, when the field is cleared, so validateInput can reject
         * it.
         */
        var nickName: String? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        var gender: Int? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        var birthday: String? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        var intro: String? = null
            set(value) {
                field = value
                if (notifyChanges) onChanged(this, hasChanges())
            }

        /**
         * Leaves out headImageUrl: an upload result on its own does not count as an edit and does
         * not enable saving.
         */
        fun hasChanges() =
            headImagePath != null || nickName != null || gender != null || birthday != null || intro != null

        /**
         * Because notifications are muted while the fields are cleared, the activity sees only the
         * final no-change callback, which restores the labels and greys the save item.
         */
        fun reset() {
            notifyChanges = false
            headImagePath = null
            headImageUrl = null
            nickName = null
            gender = null
            birthday = null
            intro = null
            notifyChanges = true
            onChanged(this, false)
        }
    }

    /**
     * Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A grant re-enters the same pick method; its permission check now passes and the intent is
     * launched.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_ALBUM -> {
                pickFromAlbum()
            }

            PERMISSIONS_REQUEST_CAMERA -> {
                pickFromCamera()
            }
        }
    }

    /**
     * Gallery picking needs storage permission. Without it a request is made, and a grant leads
     * back here through onPermissionsGranted. The picked image returns under
     * REQUEST_CODE_PICK_PIC.
     */
    private fun pickFromAlbum() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val picsIntent = Intent(Intent.ACTION_PICK)
            picsIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(picsIntent, REQUEST_CODE_PICK_PIC)
        } else {
            EasyPermissions.requestPermissions(this,
                getString(R.string.request_write_permission_by_albums),
                PERMISSIONS_REQUEST_WRITE_ALBUM,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * The camera is told to write the full photo to TEMP_IMAGE_PATH through EXTRA_OUTPUT, so
     * onActivityResult reads the file rather than the intent data.
     */
    private fun pickFromCamera() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val outFileUri = getFileUri(File(TEMP_IMAGE_PATH))
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri)
            startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PIC)
        } else {
            EasyPermissions.requestPermissions(this,
                getString(R.string.request_camera_permission_by_albums),
                PERMISSIONS_REQUEST_CAMERA,
                Manifest.permission.CAMERA)
        }

    }

    private fun getFileUri(file: File): Uri? {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this@PersonInfoSettingActivity,
                "$packageName.fileprovider",
                file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Order matters: the observers are registered and the views are filled from the account before
     * the text watchers are added, so the initial setText calls never reach the draft.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.edit_info)

        setContentView(R.layout.activity_person_info_setting)

        initToolbar()

        initViewModel()

        bindUserInfo()

        addTextWatchers()

        bindClickListeners()

    }

    /**
     * The save item is also tinted on first inflate, so its color matches the draft before any
     * change is made.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.person_info_setting_menu, menu)
        menu?.findItem(R.id.save)?.also {
            tintSaveMenuItem(it)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs again after each invalidateOptionsMenu from the draft callback, keeping the save color
     * in step with hasChanges.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.save)?.also {
            tintSaveMenuItem(it)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Only the title color signals the state. The item stays enabled, and onOptionsItemSelected
     * ignores taps while there are no changes.
     */
    private fun tintSaveMenuItem(menuItem: MenuItem) {
        val spannable = SpannableString(menuItem.title)
        spannable.setSpan(
            ForegroundColorSpan(
                if (draft.hasChanges()) resources.getColor(R.color.base_ui_body_color_dark)
                else resources.getColor(R.color.base_ui_disable_color_dark)),
            0,
            menuItem.title.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        menuItem.title = spannable
    }

    /**
     * The home arrow goes through the same unsaved-changes prompt as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (android.R.id.home == id) {
            confirmExit()
            return true
        }
        // A save disables both edit texts and shows the loading view; the modify-result observer
        // undoes both. If validation fails, nothing is disabled.
        if (R.id.save == id && draft.hasChanges()) {
            Analytics.report(Analytics.SpmIdFormatter.format("$spmPageName.save.0"))
            hideKeyboard()
            if (validateInput()) {
                setEditable(false)
                showLoading()
                // With no new image, or one already uploaded, the profile update goes out
                // directly. Otherwise uploadHeadImage() goes first and its observer sends the update.
                if (draft.headImagePath.isNullOrEmpty() ||
                    (!draft.headImageUrl.isNullOrEmpty() && !File(draft.headImagePath!!).exists())) {
                    // An image that was uploaded but not yet saved is recognized by a set URL with
                    // the temp file gone, because a successful upload deletes that file. A retry
                    // after a failed update therefore skips the upload.
                    saveUserInfo()
                } else {
                    // The upload result arrives through uploadResult in initViewModel, which then
                    // calls saveUserInfo.
                    uploadHeadImage()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Picked and captured images both go to cropImage; only the crop result becomes the draft
     * avatar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The crop app writes into TEMP_IMAGE_PATH. Its result is decoded at reduced size and
            // written back to the same file as JPEG at quality 90, so the uploaded file stays
            // small.
            REQUEST_CODE_CROP -> {
                val tempFile = File(TEMP_IMAGE_PATH)
                if (resultCode == RESULT_OK && tempFile.exists()) {
                    val photoBitmap = decodeSampledBitmap(TEMP_IMAGE_PATH)
                    if (photoBitmap != null) {
                        var fos: FileOutputStream? = null
                        try {
                            fos = FileOutputStream(tempFile)
                            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        } finally {
                            fos?.close()
                        }
                        // A file of one byte or less is not used. Setting the path fires the draft
                        // callback, which previews the new avatar.
                        if (tempFile.canRead() && tempFile.length() > 1) {
                            draft.headImagePath = TEMP_IMAGE_PATH
                        }
                    }
                }
            }

            REQUEST_CODE_PICK_PIC -> {
                if (null != data) {
                    val fileUri = data.data
                    if (fileUri != null) {
                        var filePath: String? = null
                        when (fileUri.scheme) {
                            ContentResolver.SCHEME_CONTENT -> {
                                val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA)
                                val cursor = contentResolver.query(data.data!!,
                                    filePathColumn,
                                    null,
                                    null,
                                    null)
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        val index = cursor.getColumnIndex(filePathColumn[0])
                                        if (index >= 0) filePath = cursor.getString(index)
                                    }
                                    cursor.close()
                                }
                            }
                            ContentResolver.SCHEME_FILE -> {
                                filePath = data.data?.path
                            }
                        }
                        if (filePath != null) {
                            cropImage(File(filePath))
                        }
                    }
                }
            }

            // The camera wrote the photo to the temp file, and cropping starts from that same
            // path; the crop output later overwrites it.
            REQUEST_CODE_TAKE_PIC -> {
                val tempFile = File(TEMP_IMAGE_PATH)
                if (resultCode == RESULT_OK && tempFile.exists()) {
                    cropImage(tempFile)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Called only from the save path, after headImagePath was checked to be non-empty.
     */
    private fun uploadHeadImage() {
        viewModel.uploadUserImage(File(draft.headImagePath!!))
    }

    /**
     * A denial only shows a toast; the pick is not retried.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_ALBUM -> {
                Toast.makeText(this, R.string.request_write_permission_failed, Toast.LENGTH_SHORT)
                    .show()
            }
            PERMISSIONS_REQUEST_CAMERA -> {
                Toast.makeText(this, R.string.request_camera_permission_failed, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Only edited fields are checked, since null means unchanged, so a blank stored nickname still
     * passes. A field cleared to "" or to whitespace is rejected.
     */
    private fun validateInput(): Boolean {
        if (draft.nickName != null && draft.nickName!!.isBlank()) {
            Toast.makeText(this, R.string.modify_nick_name_not_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        if (draft.intro != null && draft.intro!!.isBlank()) {
            Toast.makeText(this, R.string.modify_user_intro_not_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Null arguments are the fields that were not edited. headImageUrl is null unless an upload
     * has succeeded.
     */
    private fun saveUserInfo() {
        viewModel.modifyUserInfo(draft.nickName,
            draft.headImageUrl,
            draft.gender,
            draft.birthday,
            draft.intro)
    }

    /**
     * Builds the output URI for the crop result. On N and later, write access to the content URI
     * is granted to every activity that can handle the crop intent, because the app that will run
     * it is not known here.
     */
    private fun getTempImageUri(intent: Intent): Uri? {
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this@PersonInfoSettingActivity,
                "$packageName.fileprovider",
                File(TEMP_IMAGE_PATH))

            val resInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(packageName,
                    imageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        } else {
            imageUri = Uri.fromFile(File(TEMP_IMAGE_PATH))
        }
        return imageUri
    }

    /**
     * Asks a crop activity for a square 250 by 250 JPEG written to TEMP_IMAGE_PATH instead of
     * returned as data. The input is shared through the read grant flag, and the output through
     * the write grants in getTempImageUri. A missing input file is ignored.
     */
    private fun cropImage(file: File) {
        if (!file.exists()) return
        val cropIntent = Intent("com.android.camera.action.CROP")
        cropIntent.setDataAndType(getFileUri(file), "image/*")
        cropIntent.putExtra("crop", "true")
        cropIntent.putExtra("aspectX", 250)
        cropIntent.putExtra("aspectY", 250)

        cropIntent.putExtra("outputX", 250)
        cropIntent.putExtra("outputY", 250)

        cropIntent.putExtra("return-data", false)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        cropIntent.putExtra("noFaceDetection", true)
        val uri = getTempImageUri(cropIntent)
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(cropIntent, REQUEST_CODE_CROP)
    }

    /**
     * Works in two passes. The first reads only the dimensions into options, and the second
     * decodes with the computed sample size, which limits memory for large images.
     */
    private fun decodeSampledBitmap(imagePath: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        options.inSampleSize = calculateInSampleSize(options, 480, 480)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * Returns the ratio of the larger side to the 480 limit, rounded. For 1920 by 1080, 1920/480
     * is 4 and 1080/480 is 2.25, which rounds to 2, so the result is 4. For 500 by 400 the width
     * is over 480, but 500/480 rounds to 1, so the image is not reduced. Images within 480 on both
     * sides keep 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int,
                                      reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = maxOf((width.toFloat() / reqWidth).roundToInt(),
                (height.toFloat() / reqHeight).roundToInt())
        }
        return inSampleSize
    }

    /**
     * With pending changes, a dialog asks before leaving. Only the confirm button has a listener,
     * and it finishes the activity; with no changes the activity finishes at once.
     */
    private fun confirmExit() {
        hideKeyboard()
        if (draft.hasChanges()) {
            val builder = AppAlertDialogFragment.Builder().apply {
                setActivity(this@PersonInfoSettingActivity)
                setContent(getString(R.string.person_info_setting_not_save_hint))
                addButtons(
                    *arrayOf (
                        AppAlertDialogFragment.Button.Builder(
                            AppAlertDialogFragment.CANCEL_BTN
                        ).apply {
                            setText(getString(R.string.dialog_cancel))
                        }.build(),
                        AppAlertDialogFragment.Button.Builder(
                            AppAlertDialogFragment.CONFIRM_BTN
                        ).apply {
                            setText(getString(R.string.dialog_ok))
                            setListener(View.OnClickListener {
                                finish()
                            })
                        }.build(),
                    )
                )
            }
            builder.show()
        } else {
            finish()
        }
    }

    /**
     * Back is consumed here so that leaving goes through confirmExit.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shown when a save starts; hidden by the upload failure path or by the modify result.
     */
    private fun showLoading() {
        findViewById<View>(R.id.loading).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<View>(R.id.loading).visibility = View.GONE
    }

    /**
     * Whether an avatar URL exists is passed to the dialog. Choice 0 picks from the album, 1 takes
     * a photo, and 2 opens the current avatar URL in PhotoX.
     */
    private fun showHeadImageChooser() {
        PersonInfoHeadImageChooseDialogFragment.newInstance(
            !userInfo?.avatarUrl.isNullOrEmpty()) {
            when (it) {
                0 -> {
                    pickFromAlbum()
                }

                1 -> {
                    pickFromCamera()
                }
                2 -> {
                    PhotoX.with(this@PersonInfoSettingActivity)
                        .setOriginalUrl(userInfo?.avatarUrl)
                        .enabledAnimation(false)
                        .enabledDragClose(true)
                        .start()
                }
            }
        }.show(supportFragmentManager, "head_image")
    }

    /**
     * Choosing the stored gender writes null, which clears the pending change.
     */
    private fun showGenderPicker() {
        PersonInfoGenderPickerFragment.newInstance {
            draft.gender = if (it == userInfo?.gender) null else it
        }.show(supportFragmentManager, "gender")
    }

    /**
     * The picker opens on the stored birthday when it splits into three numeric parts, otherwise
     * on today, and dates after today cannot be picked. For example, "1990-3-5" sets the calendar
     * to 1990, month index 2, day 5.
     */
    private fun showBirthPicker() {
        val calendar = Calendar.getInstance()
        val today = calendar.timeInMillis
        val birth = userInfo?.birthday?.split("-")
        if (birth != null && birth.size == 3) {
            var y = -1
            try {
                y = birth[0].toInt()
            } catch (e: NumberFormatException) {
            }
            var m = -1
            try {
                m = birth[1].toInt()
            } catch (e: NumberFormatException) {
            }
            var d = -1
            try {
                d = birth[2].toInt()
            } catch (e: NumberFormatException) {
            }
            // If any part fails to parse, the picker stays on today's date.
            if (y != -1 && m != -1 && d != -1) {
                calendar.set(y, m - 1, d)
            }
        }
        // DatePicker months start at zero, hence month + 1. The result is not zero-padded, for
        // example 1990-3-5, and picking the stored string clears the pending birthday.
        val datePickerDialog = DatePickerDialog(this, { _, year, month, dayOfMonth ->
            val newBirth =  "$year-${month + 1}-${dayOfMonth}"
            draft.birthday = if (newBirth == userInfo?.birthday) null else newBirth
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH))
        val datePicker: DatePicker = datePickerDialog.datePicker
        datePicker.maxDate = today
        datePickerDialog.show()
    }

    private fun bindClickListeners() {
        findViewById<SimpleDraweeView>(R.id.person_info_setting_head_image).setOnClickListener {
            showHeadImageChooser()
        }
        findViewById<ConstraintLayout>(R.id.person_info_setting_gender).setOnClickListener {
            showGenderPicker()
        }
        findViewById<ConstraintLayout>(R.id.person_info_setting_birth).setOnClickListener {
            showBirthPicker()
        }
    }

    /**
     * Hides the soft keyboard of whichever view has focus; if no view has focus, nothing is done.
     */
    private fun hideKeyboard() {
        val focus = currentFocus
        if (focus != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focus.windowToken, 0)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.person_info_setting_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Reloads the stored account into userInfo and the views. It runs from onCreate and again
     * whenever the account live data emits a non-null value. An empty birthday shows the unknown
     * text, and an empty intro shows a placeholder.
     */
    private fun bindUserInfo() {
        userInfo = AccountManager.getUserInfo()
        userInfo?.also {
            if (it.avatarUrl.isNullOrEmpty()) {
                findViewById<SimpleDraweeView>(R.id.person_info_setting_head_image).hierarchy.setPlaceholderImage(
                    R.drawable.ic_user_head_image_default)
            } else {
                findViewById<SimpleDraweeView>(R.id.person_info_setting_head_image).setImageURI(it.avatarUrl)
            }

            findViewById<TextView>(R.id.person_info_setting_nick_name_content).text =
                it.nickName

            findViewById<TextView>(R.id.person_info_setting_gender_content).text =
                when (it.gender) {
                    1 -> getString(R.string.male)
                    2 -> getString(R.string.female)
                    else -> getString(R.string.unknow)
                }

            findViewById<TextView>(R.id.person_info_setting_birth_content).text =
                if (it.birthday.isNullOrEmpty()) getString(R.string.unknow) else it.birthday

            findViewById<TextView>(R.id.person_info_setting_intro_content).setText(if (it.intro.isNullOrEmpty()) getString(R.string.person_info_setting_intro_empty) else it.intro)
        }
    }

    /**
     * Both watchers act only while their field is focused, so programmatic setText calls from
     * bindUserInfo are ignored. Typing back the stored text writes null, and a cleared field
     * writes "".
     */
    private fun addTextWatchers() {
        findViewById<AppCompatEditText>(R.id.person_info_setting_nick_name_content).addTextChangedListener(
            object :
                TextWatcher {

                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?,
                                               start: Int,
                                               count: Int,
                                               after: Int) {
                }

                override fun onTextChanged(s: CharSequence?,
                                           start: Int,
                                           before: Int,
                                           count: Int) {
                    if (findViewById<AppCompatEditText>(R.id.person_info_setting_nick_name_content).isFocused) {
                        draft.nickName = if (s?.toString() == userInfo?.nickName) null else s?.toString() ?: ""
                    }
                }
            })

        findViewById<AppCompatEditText>(R.id.person_info_setting_intro_content).addTextChangedListener(
            object :
                TextWatcher {

                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?,
                                               start: Int,
                                               count: Int,
                                               after: Int) {

                }

                override fun onTextChanged(s: CharSequence?,
                                           start: Int,
                                           before: Int,
                                           count: Int) {
                    if (findViewById<AppCompatEditText>(R.id.person_info_setting_intro_content).isFocused) {
                        draft.intro = if (s?.toString() == userInfo?.intro) null else s?.toString() ?: ""
                    }
                }
            })
    }

    /**
     * Blocks focus on both text fields while a save is running, so the draft cannot change in the
     * middle of a request.
     */
    private fun setEditable(canFocus: Boolean) {
        findViewById<AppCompatEditText>(R.id.person_info_setting_nick_name_content).apply {
            isFocusable = canFocus
            isFocusableInTouchMode = canFocus
        }
        findViewById<AppCompatEditText>(R.id.person_info_setting_intro_content).apply {
            isFocusable = canFocus
            isFocusableInTouchMode = canFocus
        }
    }

    /**
     * Registers every observer against this activity's lifecycle: account changes rebind the
     * views, and the two view-model results drive the save sequence.
     */
    private fun initViewModel() {
        AccountManager.getUserInfoLiveData().observe(this, Observer {
            if (null != it) {
                bindUserInfo()
            }
        })

        viewModel = ViewModelProvider(this).get(
            ModifyUserInfoViewModel::class.java
        ).also {
            // A failure, or a success with no image URL, hides loading and shows the server
            // message or a default text. On success the temp file is deleted, the returned URL
            // goes into the draft, and the profile update is sent.
            it.uploadResult.observe(this, Observer {
                if (!it.isSuccess || it.data?.imageUrl.isNullOrEmpty()) {
                    hideLoading()
                    if (it.message.isNullOrEmpty()) {
                        Toast.makeText(this, R.string.upload_image_failed, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    //上传成功
                    val tempFile = File(TEMP_IMAGE_PATH)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    draft.headImageUrl = it.data?.imageUrl
                    saveUserInfo()
                }
            })

            // Runs at the end of every save attempt. On success, each field takes the draft value
            // when it is non-empty, else the stored one; the merged account is saved through
            // AccountManager and the draft is reset. On failure the draft is kept, so the user can
            // save again.
            it.modifyResultData.observe(this, Observer {
                hideLoading()

                setEditable(true)

                if (it.isSuccess) {
                    userInfo?.also {
                        val newNickName =
                            if (draft.nickName.isNullOrEmpty()) it.nickName else draft.nickName
                        val newHeadImageUrl =
                            if (draft.headImageUrl.isNullOrEmpty()) it.avatarUrl else draft.headImageUrl
                        val newGender = if (draft.gender == null) it.gender else draft.gender!!
                        val newBirth =
                            if (draft.birthday.isNullOrEmpty()) it.birthday else draft.birthday
                        val newIntro = if (draft.intro.isNullOrEmpty()) it.intro else draft.intro
                        val newUserInfo =
                            it.copy(nickName = newNickName,
                                avatarUrl = newHeadImageUrl,
                                gender = newGender,
                                birthday = newBirth,
                                intro = newIntro)

                        Log.e("PersonInfoSetting", "update success:new Info:$newUserInfo")

                        AccountManager.saveUserInfo(newUserInfo)
                    }
                    draft.reset()
                } else {
                    if (it.message.isNullOrEmpty()) {
                        Toast.makeText(this, R.string.modify_failed, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }


    }


    /**
     * Spm id of this page for ReportSource, formatted from "user_edit.0.0".
     */
    override fun getSpmId(): String {
        return Analytics.SpmIdFormatter.format("$spmPageName.0.0")
    }

    /**
     * onPermissionsGranted and onActivityResult tell their flows apart only by these values, so
     * each code must stay unique within its group.
     */
    companion object {
        private const val PERMISSIONS_REQUEST_WRITE_ALBUM = 1000
        private const val PERMISSIONS_REQUEST_CAMERA = 1001

        private const val REQUEST_CODE_CROP = 3
        private const val REQUEST_CODE_PICK_PIC = 4
        private const val REQUEST_CODE_TAKE_PIC = 5
    }

}
