/*
 * Drives a screen for composing a community post: a title field, a body editor that holds text,
 * images and cartoon labels, and optional form and raffle attachments chosen in other activities
 * and returned through onActivityResult. On send, the body text is split into typed items on the
 * "@m$" separator and validated. After the user confirms, the items go to a background
 * ImageUploadTask, which uploads each local image (re-encoding files over 1 MiB into a temporary
 * JPEG) and reports back through a ProgressListener. When that listener sees current equal to
 * total, it builds the final text with image URLs substituted and posts it along with the title,
 * forms, raffle data and access token. The title, body, forms and raffle strings are mirrored as a
 * draft in four shared-preference keys: offered for restore on create, saved or blanked on close,
 * and blanked after a successful post.
 */
package com.sysato.comic.community

import app.account2.UserSession
import app.activity.BaseToolbarActivity
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import api.ImageUploadApi
import api.PostCacheHelper
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.community.sendpost.AddCartoonLabelActivity
import com.sysato.comic.community.sendpost.PostRaffleActivity
import com.sysato.comic.community.sendpost.SelectedFormActivity
import app.databinding.SendPostBinding
import app.dialog4.ViewWidthDialogFragment
import extras.PageSource
import fileutil.UriPathUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import mathutil.FloatRounder
import app.model.DataResponse
import org.json.JSONObject
import permission.PermissionUtils
import app.community.CommunityRouter
import app.community.ContentType
import app.community.PostContentImageItem
import app.community.PostContentItem
import app.community.PostContentLabelItem
import app.community.ProgressListener
import prefs.SharedPrefsUtil
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import task.ManagedTask
import task.TaskQueues
import app.comic.util2.CommunityAgreementHelper
import app.comic.util2.SpmReporter
import com.sysato.comic.community.CommunityInputHelper as InputMethodHelper

/**
 * Implements PermissionUtils.PermissionCallback so that a granted write-storage request reopens
 * the image picker; PageSource is satisfied by getSpmId.
 */
class NewSendPostsActivity : BaseToolbarActivity(), PermissionUtils.PermissionCallback, PageSource {

    private lateinit var binding: SendPostBinding
    /**
     * Read from the "user_id" extra; used only to clear the draft cache after a successful post.
     */
    private var userId: String? = null
    /**
     * Selected forms as an opaque string. It starts from the "default_forms" extra and is replaced
     * by the forms screen result or a restored draft. It drives the form button's highlight and is
     * sent with the post.
     */
    private var defaultForms: String? = null
    /**
     * Raffle settings as a JSON string holding raffleEndTime in seconds; null until the raffle
     * screen returns or a draft is restored.
     */
    private var raffleData: String? = null
    /**
     * Status text inside the loading dialog. It is set when that dialog's view is built and nulled
     * when the dialog is dismissed, so progress updates arriving afterwards are dropped.
     */
    private var loadingText: TextView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.send_post_page_title)
        binding = SendPostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setPushEnabled(false)

        userId = intent.getStringExtra("user_id")
        defaultForms = intent.getStringExtra("default_forms")

        // A single confirmed tap anywhere in the scroll area moves focus to the body editor, puts
        // the cursor at its end and shows the keyboard, so empty space below short text still
        // opens the editor.
        val gestureDetector = GestureDetectorCompat(
            this,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    binding.editText.requestFocus()
                    binding.editText.setSelection(binding.editText.text?.length ?: 0)
                    InputMethodHelper.showKeyboard(this@NewSendPostsActivity, binding.editText)
                    return true
                }
            })

        // The listener returns the detector's result, so whenever the detector returns false the
        // touch is still handled by the scroll view itself.
        binding.scrollView.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }
        binding.titleEditText.requestFocus()

        // The frame's toolbar (BaseToolbarActivity's), the screen's one bar, as the binding holds no toolbar of its own.
        setSupportActionBar(toolbar)
        showHomeButton()

        // imageRow3 opens the system picker, and rows 1, 2 and 4 start the label, forms and raffle
        // screens. Each uses its own request code, which onActivityResult switches on. The forms
        // and raffle screens receive the current value so it can be edited.
        binding.imageRow3.setOnClickListener { openImagePicker() }
        binding.imageRow1.setOnClickListener {
            AddCartoonLabelActivity.start(this@NewSendPostsActivity, REQUEST_CODE_CARTOON_LABEL)
        }
        binding.imageRow4.setOnClickListener {
            PostRaffleActivity.launch(this@NewSendPostsActivity, REQUEST_CODE_POST_RAFFLE, raffleData)
        }
        binding.imageRow2.setOnClickListener {
            SelectedFormActivity.start(this@NewSendPostsActivity, REQUEST_CODE_SELECTED_FORMS, defaultForms)
        }

        // Runs before the button states are set. A restore happens only later, when the dialog's
        // button is pressed, and restoreDraft refreshes the buttons itself. These two calls
        // therefore reflect the intent's forms and the still-null raffle.
        showRestoreDraftDialog()
        updateFormButtonState()
        updateRaffleButtonState()

        lifecycle.addObserver(PageStatObserver(this, "25"))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_send_post, menu)
        return true
    }

    /**
     * Send path: report the click and require community agreement. Then check title and body,
     * raffle end time and minimum body length, in that order; each check shows its own toast and
     * stops the send on failure.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_send) {
            SpmReporter.reportClick("send_post.menu.send")
            val helper = InputMethodHelper
            // Without agreement nothing is validated; the agreement dialog is shown instead and
            // the item still counts as handled.
            if (helper.isAgreed()) {
                // The title is trimmed before validation and before sending, while the body is
                // used as typed.
                val title = binding.titleEditText.text?.toString()?.trim()?.toString() ?: ""
                val content = binding.editText.text?.toString() ?: ""
                if (isTitleValid(title, content) && isRaffleNotExpired()) {
                    val items = parseContents(content)
                    // Newlines are added before the length check, so they count toward
                    // MIN_CHAR_COUNT. For example, "hi", an image and "bye" become "hi\n" and
                    // "\nbye", giving 3 + 4 = 7 characters, still short of 10.
                    addNewlinesAroundImages(items)
                    if (checkMinimumContent(items)) {
                        helper.hideKeyboard(this@NewSendPostsActivity, binding.editText)
                        // The send action sits on the negative button and cancel on the positive
                        // one. Only the send button starts the upload, using the items already
                        // split and padded.
                        AlertDialog.Builder(this@NewSendPostsActivity)
                            .setTitle(com.bravovio.comic.base.res.R.string.dialog_title_tips)
                            .setMessage(R.string.send_post_confirm_message)
                            .setNegativeButton(R.string.send_post_confirm_send) { d, _ ->
                                d.dismiss()
                                uploadImagesThenPost(title, items)
                            }
                            .setPositiveButton(R.string.send_post_confirm_cancel) { d, _ -> d.dismiss() }
                            .show()
                    }
                }
            } else {
                CommunityAgreementHelper.showAgreementDialog(this@NewSendPostsActivity, supportFragmentManager)
            }
            return true
        }
        // The toolbar's home arrow goes through closeWithAnimation, which may ask to save a draft
        // before leaving.
        return if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs each time the menu is prepared and repaints the whole send title, from 0 to its length,
     * in the highlight colour.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val postItem = menu?.findItem(R.id.menu_send)
        postItem?.let {
            val span = SpannableString(it.title)
            span.setSpan(
                ForegroundColorSpan(resources.getColor(com.sysato.comic.base.ui.R.color.text_highlight)),
                0,
                span.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.title = span
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The loading dialog is built only for the "show_send_post_loading" tag used by
     * uploadImagesThenPost. It ignores outside touches, so the upload flow is what closes it.
     * Other tags go to the base class.
     */
    override fun createDialogFragment(tag: String): Fragment {
        if ("show_send_post_loading" == tag) {
            val dialog = ViewWidthDialogFragment.newInstance()
            dialog.setContentView(createDialogView(tag))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setHorizontalInset(
                resources.getDimension(com.sysato.comic.base.ui.R.dimen.dialog_horizontal_inset).toInt()
            )
            return dialog
        }
        return super.createDialogFragment(tag)
    }

    /**
     * Builds the loading dialog body: it stores the status text in loadingText, starts it with an
     * empty progress part, and plays an animated drawable through a Fresco controller with
     * autoplay.
     */
    override fun createDialogView(tag: String): View? {
        if ("show_send_post_loading" == tag) {
            val root = LayoutInflater.from(this).inflate(
                R.layout.dialog_send_post_loading,
                FrameLayout(this),
                false
            )
            loadingText = root.findViewById(R.id.loading_text)
            loadingText?.text = resources.getString(R.string.send_post_uploading, "")
            val gif: SimpleDraweeView = root.findViewById(R.id.loading_image)
            // The drawable is addressed as a res: URI whose path is the resource id, the form
            // Fresco's resource scheme reads.
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(
                    Uri.Builder()
                        .scheme("res")
                        .path(R.drawable.send_post_loading.toString())
                        .build()
                )
                .setAutoPlayAnimations(true)
                .build()
            gif.controller = controller
            return root
        }
        return super.createDialogView(tag)
    }

    /**
     * Shows the loading dialog, then queues the upload task on the "post_image_upload" queue. The
     * listener is the only bridge back: it hops to the UI thread, and a call with current equal to
     * total sends the post. With three images, the progress string gets (1,3) at onProgress(0,3),
     * then (2,3) and (3,3), and onProgress(3,3) posts. With no images, onProgress(0,0) posts at
     * once.
     */
    private fun uploadImagesThenPost(title: String, contents: java.util.ArrayList<PostContentItem>) {
        showDialog("show_send_post_loading")
        val progressListener = object : ProgressListener {
            override fun onProgress(current: Int, total: Int) {
                // Callbacks arriving after the activity starts finishing are ignored, so no dialog
                // or toast is touched on a closing screen.
                if (isFinishing) return
                runOnUiThread {
                    if (current == total) {
                        // Built only here, after the task has walked every image, so each uploaded
                        // image's webImageUrl is already filled in.
                        val postContentText = buildPostContent(contents)
                        ImageUploadApi.uploadPost(title, postContentText, defaultForms, raffleData, UserSession.getInstance().accessToken) { response ->
                            if (isFinishing) return@uploadPost
                            dismissDialog("show_send_post_loading")
                            loadingText = null
                            // Only a DataResponse body is handled; a null response or another body
                            // type just closes the dialog with no toast.
                            response?.data?.let { body ->
                                if (body is DataResponse) {
                                    if (body.isSuccess()) {
                                        ToastUtils.showShort(getString(R.string.send_post_success))
                                        // On success, the draft cache is cleared, the new post is
                                        // opened from responseData, and the screen closes.
                                        // clearPost empties every field first, so
                                        // closeWithAnimation sees an empty draft and closes
                                        // without asking.
                                        PostCacheHelper.clearDraftCache(userId)
                                        CommunityRouter.openWithSpmid(
                                            applicationContext,
                                            body.responseData,
                                            SpmReporter.buildMainSpm("send_post.send_post_success.0")
                                        )
                                        val args = Bundle()
                                        args.putString("url", body.responseData)
                                        SpmReporter.reportEvent("send_post.send_post_success.0", args)
                                        clearPost()
                                        closeWithAnimation()
                                    } else {
                                        // On failure the server message is shown, or a generic
                                        // text when that message is null or empty.
                                        if (body.message.isNullOrEmpty()) {
                                            ToastUtils.showShort(getString(R.string.send_post_failed))
                                        } else {
                                            ToastUtils.showShort(body.message)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The progress text names the image now being uploaded, hence current + 1.
                        loadingText?.let { tv ->
                            val progress = resources.getString(R.string.send_post_upload_progress, current + 1, total)
                            tv.text = resources.getString(R.string.send_post_uploading, progress)
                        }
                    }
                }
            }

            // Any failure from the task ends the flow: the dialog closes and the message is shown.
            // An empty message is replaced by a text with the code, which is the 1-based image
            // index, or -1 from onError2.
            override fun onMessage(code: Int, message: String) {
                if (isFinishing) return
                runOnUiThread {
                    dismissDialog("show_send_post_loading")
                    loadingText = null
                    if (message.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.send_post_upload_failed_with_code, code))
                    } else {
                        ToastUtils.showShort(message)
                    }
                }
            }
        }
        TaskQueues.executeTagged("post_image_upload", ImageUploadTask(contents, progressListener))
    }

    /**
     * Runs off the UI thread. Walks the image items in order, uploads each local file and records
     * the returned URL back into the items. It reports onProgress after each image, including
     * skipped ones, and stops at the first failure with onMessage, leaving later images unsent.
     */
    private inner class ImageUploadTask(
        private val contents: java.util.ArrayList<PostContentItem>,
        private val uploadCallback: ProgressListener
    ) : ManagedTask() {

        override fun runTask() {
            // Items are filtered by both the type tag and the class, so an IMAGE-tagged item of
            // another class is ignored.
            val images = ArrayList<PostContentImageItem>()
            contents.forEach { item ->
                if (item.type == ContentType.IMAGE && item is PostContentImageItem) {
                    images.add(item)
                }
            }
            if (images.size == 0) {
                // With no images it reports 0 of 0, which the listener treats as finished and
                // posts right away.
                uploadCallback.onProgress(0, 0)
                return
            }
            uploadCallback.onProgress(0, images.size)
            var index = 0
            while (index < images.size) {
                // Cancellation is checked only between images; an upload already running completes
                // first.
                if (isCancelled()) return
                val image = images[index]
                // An image that already has a URL, for example one filled in through an earlier
                // item with the same path, is counted and skipped.
                if (!image.webImageUrl.isNullOrEmpty()) {
                    uploadCallback.onProgress(index + 1, images.size)
                    index += 1
                    continue
                }
                val localPath = image.extractLocalImagePath()
                var file = File(localPath)
                // A missing local file is counted as done and not uploaded; its webImageUrl is
                // left as it was.
                if (!file.exists()) {
                    uploadCallback.onProgress(index + 1, images.size)
                    index += 1
                    continue
                }
                // Files over 1 MiB are decoded with a width-based sample size and re-encoded. If
                // decoding returns null, the original file is uploaded unchanged.
                if (file.length() > MAX_UPLOAD_FILE_SIZE) {
                    val bitmap = decodeSampledBitmap(localPath, COMPRESS_WIDTH_PX)
                    if (bitmap != null) {
                        var out: FileOutputStream? = null
                        try {
                            val compressOut = buildTempImagePath(localPath)
                            file = File(compressOut)
                            if (file.exists()) file.delete()
                            out = FileOutputStream(file)
                            // Qualities run 97, 91, 85, … 7, 1, at most 17 tries, stopping at the
                            // first that fits in 1 MiB. If none fits, the file holds the quality-1
                            // output and is uploaded anyway.
                            for (quality in COMPRESS_QUALITY downTo COMPRESS_MIN_QUALITY step COMPRESS_QUALITY_STEP) {
                                // Drop the previous attempt so the size check only sees this quality
                                out.channel.truncate(0)
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                                if (file.length() <= MAX_UPLOAD_FILE_SIZE) break
                            }
                        } catch (e: FileNotFoundException) {
                            Log.e("ContentValues", "File is not Found")
                            file.delete()
                            uploadCallback.onMessage(index + 1, "")
                            return
                        } finally {
                            // Runs on every path, including the early return above, so the stream
                            // is closed and the bitmap recycled.
                            try { out?.close() } catch (ignored: IOException) {}
                            bitmap.recycle()
                        }
                    }
                }
                // Uploads either the original or the compressed copy. The copy, recognised by its
                // "_mg_temp" name, is deleted right after, whatever the result.
                val response = ImageUploadApi.uploadImage(file)
                if (file.path.contains("_mg_temp")) {
                    file.delete()
                }
                // On success, the local path inside matching items is swapped for the URL. Any
                // other status, or a null response, stops the loop and reports the server message
                // or an empty one.
                if (response != null && response.status == "success") {
                    val url = response.data
                    replaceTextInContents(images, localPath, url)
                    uploadCallback.onProgress(index + 1, images.size)
                    index += 1
                    continue
                }
                uploadCallback.onMessage(index + 1, response?.message ?: "")
                return
            }
        }

        /**
         * An exception escaping runTask is reported as code -1 with no message.
         */
        override fun onError2(t: Throwable) {
            uploadCallback.onMessage(-1, "")
        }

        private fun buildTempImagePath(localPath: String): String {
            // Temp name is three FileUtils pieces of localPath with "_mg_temp." placed before the last
            // one; the upload step relies on that marker to delete the file.
            return FileUtils.getDirName(localPath) + FileUtils.getFileNameNoExtension(localPath) + "_mg_temp." + FileUtils.getFileExtension(localPath)
        }
    }

    /**
     * Every image item whose localImagePath contains targetText gets webImageUrl set to that text
     * with targetText replaced by newText. Duplicates of the same local file therefore share one
     * upload, and any text around the path is kept.
     */
    private fun replaceTextInContents(
        contents: java.util.ArrayList<PostContentImageItem>,
        targetText: String,
        newText: String
    ) {
        contents.forEach { item ->
            if (item.localImagePath?.contains(targetText) == true) {
                item.webImageUrl = item.localImagePath?.replace(targetText, newText)
            }
        }
    }

    /**
     * The form button shows the selected icon and highlight colour when defaultForms is non-empty.
     * It is called after the forms screen returns and after a draft restore.
     */
    private fun updateFormButtonState() {
        if (defaultForms.isNullOrEmpty()) {
            binding.imageIcon2.setImageResource(R.drawable.ic_send_post_form_normal)
            binding.imageLabel2.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.text_normal))
        } else {
            binding.imageIcon2.setImageResource(R.drawable.ic_send_post_form_selected)
            binding.imageLabel2.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.text_highlight))
        }
    }

    /**
     * Same rule for the raffle button, keyed on raffleData.
     */
    private fun updateRaffleButtonState() {
        if (raffleData.isNullOrEmpty()) {
            binding.imageIcon4.setImageResource(R.drawable.ic_send_post_raffle_normal)
            binding.imageLabel4.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.text_normal))
        } else {
            binding.imageIcon4.setImageResource(R.drawable.ic_send_post_raffle_selected)
            binding.imageLabel4.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.text_highlight))
        }
    }

    /**
     * Returns the larger of the two rounded ratios, or 1 when the image already fits. For example,
     * an image 1800 px wide checked against 600 gives a width ratio of 3.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val width = options.outWidth
        val height = options.outHeight
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = FloatRounder.ceil(height.toFloat() / reqHeight.toFloat())
            val widthRatio = FloatRounder.ceil(width.toFloat() / reqWidth.toFloat())
            return max(heightRatio, widthRatio)
        }
        return 1
    }

    /**
     * Two passes: the first reads only the dimensions, and the second decodes with the computed
     * sample size. The decoder rounds inSampleSize down to a power of two.
     */
    private fun decodeSampledBitmap(path: String, reqWidth: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // The height limit is Int.MAX_VALUE, so the height test never passes and width alone
        // decides the sample size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, Int.MAX_VALUE)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Counts characters of TEXT items only; images and labels add nothing. Below 10, a toast is
     * shown and sending stops.
     */
    private fun checkMinimumContent(contents: java.util.ArrayList<PostContentItem>): Boolean {
        var charCount = 0
        contents.forEach { item ->
            if (item.type == ContentType.TEXT) {
                charCount += item.originData.length
            }
        }
        if (charCount < MIN_CHAR_COUNT) {
            ToastUtils.showShort(getString(R.string.send_post_content_too_short))
            return false
        }
        return true
    }

    /**
     * True only when all four values are null or empty. It is used both for the stored draft and
     * for the live fields when closing.
     */
    private fun isAllDraftEmpty(
        title: String?,
        content: String?,
        forms: String?,
        raffle: String?
    ): Boolean {
        return (title.isNullOrEmpty() &&
            content.isNullOrEmpty() &&
            forms.isNullOrEmpty() &&
            raffle.isNullOrEmpty())
    }

    /**
     * Reads the four draft keys and, if any is non-empty, asks whether to restore. Restoring
     * rebuilds the editor; discarding writes empty strings to all four keys.
     */
    private fun showRestoreDraftDialog() {
        val title = SharedPrefsUtil.getString2(this, "last_post_title")
        val content = SharedPrefsUtil.getString2(this, "last_post_content")
        val forms = SharedPrefsUtil.getString2(this, "last_post_form_content")
        val raffle = SharedPrefsUtil.getString2(this, "last_post_raffle_content")
        if (isAllDraftEmpty(title, content, forms, raffle)) {
            return
        }
        AlertDialog.Builder(this)
            .setTitle(com.bravovio.comic.base.res.R.string.dialog_title_tips)
            .setMessage(R.string.send_post_restore_draft_message)
            .setNegativeButton(R.string.send_post_restore_draft) { dialog, _ ->
                dialog.dismiss()
                // Uses the values captured before the dialog opened, not a fresh read.
                restoreDraft(title, content, forms, raffle)
            }
            .setPositiveButton(R.string.send_post_discard_draft) { dialog, _ ->
                dialog.dismiss()
                clearDraftPreferences()
            }
            .show()
    }

    /**
     * Rebuilds the body by replaying parsed items into the editor in order. Text is appended,
     * images are re-decoded from disk at the editor's width and inserted, and labels are
     * re-inserted with their id. Images whose files are gone or fail to decode are skipped without
     * notice.
     */
    private fun restoreDraft(title: String?, content: String?, forms: String?, raffle: String?) {
        if (!title.isNullOrEmpty()) {
            binding.titleEditText.setText(title)
        }
        if (!content.isNullOrEmpty()) {
            val items = parseContents(content)
            items.forEach { item ->
                when (item.type) {
                    ContentType.TEXT -> binding.editText.append(item.originData)
                    ContentType.IMAGE -> {
                        if (item is PostContentImageItem) {
                            val rawPath = item.localImagePath
                            if (!rawPath.isNullOrEmpty()) {
                                val displayPath = item.extractLocalImagePath()
                                val file = File(displayPath)
                                if (file.exists()) {
                                    val maxWidth = binding.editText.getContentMaxWidth()
                                    val bitmap = decodeSampledBitmap(displayPath, maxWidth)
                                    if (bitmap != null) {
                                        binding.editText.insertImage(displayPath, bitmap, false)
                                    }
                                }
                            }
                        }
                    }
                    ContentType.CARTOON_LABEL -> {
                        if (item is PostContentLabelItem && !item.title.isNullOrEmpty()) {
                            binding.editText.insertTitle(item.title!!, item.id)
                        }
                    }
                    else -> {}
                }
            }
        }
        // Forms and raffle are overwritten only when non-empty, so an intent-supplied defaultForms
        // survives a draft without forms.
        if (forms != null && forms.isNotEmpty()) {
            this.defaultForms = forms
            updateFormButtonState()
        }
        if (raffle != null && raffle.isNotEmpty()) {
            this.raffleData = raffle
            updateRaffleButtonState()
        }
    }

    /**
     * Resets the fields, the attachments and the four draft keys; used after a successful post.
     */
    private fun clearPost() {
        binding.titleEditText.setText("")
        binding.editText.setText("")
        defaultForms = null
        raffleData = null
        clearDraftPreferences()
    }

    /**
     * raffleEndTime is compared in seconds against the current epoch seconds; an end time equal to
     * now still passes. The JSON is parsed without a catch, so malformed raffleData or a missing
     * key throws JSONException out of the send handler.
     */
    private fun isRaffleNotExpired(): Boolean {
        if (raffleData.isNullOrEmpty()) return true
        val jsonObject = JSONObject(raffleData!!)
        val endTime = jsonObject.getLong(RAFFLE_END_TIME_KEY)
        val nowTime = System.currentTimeMillis() / 1000
        if (endTime < nowTime) {
            ToastUtils.showShort(getString(R.string.send_post_raffle_expired))
            return false
        }
        return true
    }

    /**
     * An empty title or body gets one toast. Otherwise the trimmed title must be 2 to 15
     * characters inclusive, so 1 or 16 characters fail.
     */
    private fun isTitleValid(title: String, content: String): Boolean {
        if (title.isEmpty() || content.isEmpty()) {
            ToastUtils.showShort(getString(R.string.send_post_title_content_empty))
            return false
        }
        if (title.length < MIN_TITLE_LENGTH || title.length > MAX_TITLE_LENGTH) {
            ToastUtils.showShort(getString(R.string.send_post_title_length_invalid))
            return false
        }
        return true
    }

    /**
     * Blanks the keys rather than removing them; isAllDraftEmpty treats an empty string as no
     * draft.
     */
    private fun clearDraftPreferences() {
        SharedPrefsUtil.setString2(this, "last_post_title", "")
        SharedPrefsUtil.setString2(this, "last_post_content", "")
        SharedPrefsUtil.setString2(this, "last_post_form_content", "")
        SharedPrefsUtil.setString2(this, "last_post_raffle_content", "")
    }

    private fun buildPostContent(contents: java.util.ArrayList<PostContentItem>): String {
        val builder = StringBuilder()
        contents.forEach { item ->
            when {
                item.type == ContentType.IMAGE && item is PostContentImageItem -> {
                    builder.append(item.webImageUrl)
                }
                item.type == ContentType.CARTOON_LABEL && item is PostContentLabelItem -> {
                    builder.append(item.labelStr)
                }
                else -> {
                    builder.append(item.originData)
                }
            }
        }
        return builder.toString()
    }

    private fun parseContents(input: String): java.util.ArrayList<PostContentItem> {
        val splits = input.split("@m$")
        val items = java.util.ArrayList<PostContentItem>()
        splits.forEach { item: String ->
            if (item.isNotEmpty()) {
                if (item.startsWith("<img_") &&
                    item.endsWith("_img>")
                ) {
                    items.add(PostContentImageItem(ContentType.IMAGE, item))
                } else if (item.startsWith("<cartoon_") &&
                    item.endsWith("_cartoon>")
                ) {
                    items.add(PostContentLabelItem(ContentType.CARTOON_LABEL, item))
                } else {
                    items.add(PostContentItem(ContentType.TEXT, item))
                }
            }
        }
        return items
    }

    /**
     * Puts each image on its own line by ending the previous item and starting the next one with a
     * newline where missing. Images are detected by the originData prefix, not the type, and the
     * neighbours' originData is edited in place.
     */
    private fun addNewlinesAroundImages(contents: java.util.ArrayList<PostContentItem>) {
        if (contents.isEmpty()) return
        var index = 0
        contents.forEach { item ->
            if (item.originData.startsWith("<img_")) {
                if (index > 0 && !contents[index - 1].originData.endsWith("\n")) {
                    contents[index - 1].originData = contents[index - 1].originData + "\n"
                }
                if (index < contents.size - 1 &&
                    !contents[index + 1].originData.startsWith("\n")
                ) {
                    contents[index + 1].originData = "\n" + contents[index + 1].originData
                }
            }
            index++
        }
    }

    /**
     * Stores the current fields under the same four keys showRestoreDraftDialog reads; forms and
     * raffle may be null here.
     */
    private fun saveDraft(title: String, content: String) {
        SharedPrefsUtil.setString2(this, "last_post_title", title)
        SharedPrefsUtil.setString2(this, "last_post_content", content)
        SharedPrefsUtil.setString2(this, "last_post_form_content", defaultForms)
        SharedPrefsUtil.setString2(this, "last_post_raffle_content", raffleData)
    }

    /**
     * Leaving with everything empty overwrites the draft with blanks and closes. Otherwise the
     * user chooses between keep editing and save and exit; neither option discards the fields.
     */
    override fun closeWithAnimation() {
        val title = binding.titleEditText.text?.toString()
        val content = binding.editText.text?.toString()
        if (isAllDraftEmpty(title, content, defaultForms, raffleData)) {
            saveDraft("", "")
            super.closeWithAnimation()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(com.bravovio.comic.base.res.R.string.dialog_title_tips)
            .setMessage(R.string.send_post_save_draft_message)
            .setNegativeButton(R.string.send_post_keep_editing) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.send_post_save_draft_exit) { dialog, _ ->
                InputMethodHelper.hideKeyboard(this@NewSendPostsActivity, binding.titleEditText)
                dialog.dismiss()
                saveDraft(title!!, content!!)
                super.closeWithAnimation()
            }
            .show()
    }

    /**
     * ACTION_PICK on the external images collection; the result returns under
     * REQUEST_CODE_PICK_IMAGE.
     */
    private fun openImagePicker() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * Only the write-storage request code reopens the picker.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            openImagePicker()
        }
    }

    /**
     * A permanent denial of that request shows the don't-ask-again dialog; an ordinary denial does
     * nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE &&
            PermissionUtils.isPermanentlyDenied(this, perms)
        ) {
            showDialog(TAG_DIALOG_WRITE_EXTERNAL_STORAGE_DONT_ASK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PICK_IMAGE -> {
                // The picker result is used whatever the resultCode. A null intent or URI is
                // ignored, and any exception while resolving or decoding is only printed.
                if (data == null) return
                try {
                    val uri = data.data ?: return
                    val path = UriPathUtils.getFilePath(uri, UriPathUtils.getDataColumn(uri))
                    if (path.isNotEmpty()) {
                        val maxWidth = binding.editText.getContentMaxWidth()
                        val bitmap = decodeSampledBitmap(path, maxWidth)
                        if (bitmap != null) {
                            binding.editText.insertImage(path, bitmap)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            REQUEST_CODE_CARTOON_LABEL -> {
                if (resultCode == RESULT_OK) {
                    val label = data?.getStringExtra("cartoon_label_result")
                    // A missing id falls back to 0.
                    val labelId = data?.getIntExtra("cartoon_label_id", 0) ?: 0
                    if (!label.isNullOrEmpty()) {
                        binding.editText.insertTitle(label, labelId)
                    }
                }
            }
            REQUEST_CODE_SELECTED_FORMS -> {
                if (resultCode == RESULT_OK) {
                    // Assigned even when the extra is absent, which clears the forms; the button
                    // is then refreshed.
                    defaultForms = data?.getStringExtra("cartoon_selected_forms")
                    updateFormButtonState()
                }
            }
            REQUEST_CODE_POST_RAFFLE -> {
                if (resultCode == RESULT_OK) {
                    // Assigned even when the extra is absent, which clears the raffle; the button
                    // is then refreshed.
                    raffleData = data?.getStringExtra("post_raffle_data")
                    updateRaffleButtonState()
                }
            }
        }
    }

    override fun getSpmId(): String = SpmReporter.buildMainSpm("send_post.0.0")

    companion object {
        // Request codes route results in onActivityResult and in the permission callbacks.
        private const val REQUEST_CODE_PICK_IMAGE = 52
        private const val REQUEST_CODE_CARTOON_LABEL = 1000
        private const val REQUEST_CODE_SELECTED_FORMS = 1001
        private const val REQUEST_CODE_POST_RAFFLE = 1002
        private const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1111
        private const val TAG_DIALOG_WRITE_EXTERNAL_STORAGE_DONT_ASK = "permission_write_dont_ask_dialog_tag"
        // 1 MiB: files above this size are re-encoded, and the quality loop stops once the output
        // fits.
        private const val MAX_UPLOAD_FILE_SIZE = 1048576L
        // Target decode width. The sample size only keeps the decoded width near this value, not
        // exactly at it.
        private const val COMPRESS_WIDTH_PX = 600
        private const val COMPRESS_QUALITY = 97
        private const val COMPRESS_MIN_QUALITY = 1
        private const val COMPRESS_QUALITY_STEP = 6
        private const val MIN_CHAR_COUNT = 10
        private const val MIN_TITLE_LENGTH = 2
        private const val MAX_TITLE_LENGTH = 15
        // Key inside raffleData read by isRaffleNotExpired.
        private const val RAFFLE_END_TIME_KEY = "raffleEndTime"
    }
}
