/*
 * A chat attachment panel that trades places with the soft keyboard: it stays at zero height until
 * shown, then takes a height computed from screen metrics. setMinScreenHeight must run first,
 * since it adds the inflated layout and computes the heights. After that, showPanel, hidePanel and
 * toggleAttachPanel change the view height and the window's soft-input mode. Each attach action
 * first passes a runtime permission check, then starts a capture or picker activity for a result,
 * or opens a dialog. The two call options fetch the user and the price at the same time before
 * their description dialog is added.
 */
package kr.pelvara.common.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import app.common.CommonApp

import app.dialog.ListDialogFragment

import app.permission.PermissionRequestDialog

import app.twilio.dialog.TwilioFaceTalkDescriptionDialog
import app.twilio.dialog.TwilioVoiceTalkDescriptionDialog

import app.util.CacheFiles
import app.util.PrefUtils
import app.util.DialogKt.addDialog
import app.util.getActionBarHeight
import app.util.getDefaultProvider
import app.util.getNavigationBarHeight
import app.util.getScreenHeight
import app.util.getStatusBarHeight
import app.util.launchWithProgress

import chatting.presenter.ChattingPresenter

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll

import kr.pelvara.common.R
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.hideKeyboard
import util.focusWithKeyboard

/**
 * Methods cast the context to Activity, AppCompatActivity, FragmentActivity and
 * RxAppCompatActivity, so the view must be inflated inside an RxAppCompatActivity or those casts
 * throw ClassCastException.
 */
class AttachView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Inflated without a parent in onFinishInflate and attached only on the first
     * setMinScreenHeight call.
     */
    private lateinit var root: View
    /**
     * lateinit: the audio action and both call dialogs read it, so setPresenter must be called
     * before the user can tap them.
     */
    private lateinit var presenter: ChattingPresenter
    /**
     * True only while the view height is panelHeight; it guards showPanel and hidePanel against
     * running twice.
     */
    private var attachShown: Boolean = false
    private var editText: EditText? = null

    /**
     * Zero means setMinScreenHeight has not laid out the panel yet; setMinScreenHeight uses that
     * value as its first-call check.
     */
    private var topOffset: Int = 0
    /**
     * Zero makes showPanel fall back to focusing the keyboard instead of opening an empty panel.
     */
    private var panelHeight: Int = 0


    // Shows a permission request dialog as soon as one permission is missing
    private fun requestPermissions(permissions: Array<String>): Boolean {
        // Stops at the first denied permission, shows one dialog and returns false. That dialog
        // requests the whole array with request code 0, including permissions already granted.
        permissions.forEach {
            val permission = ContextCompat.checkSelfPermission(context, it)
            if (permission == PackageManager.PERMISSION_DENIED) {
                val dialog = PermissionRequestDialog().apply {
                    setOnConfirmListener {
                        ActivityCompat.requestPermissions(context as RxAppCompatActivity, permissions, 0)
                    }
                    setPermissions(permissions.toList())
                }
                (context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
                    .add(dialog, "permissionRequestDialog").commit()

                // The tapped action is dropped here, so the user must tap again after granting.
                return false
            }
        }

        return true
    }

    private fun initAttachViewHeight(minHeight: Int) {
        // Example: minHeight 500, status bar 60, action bar 140 gives topOffset 700; a 2000 screen
        // with a 120 navigation bar leaves panelHeight 1180, and each half gets 590.
        topOffset = minHeight + getStatusBarHeight(context as Activity) + getActionBarHeight(context as AppCompatActivity)
        panelHeight = getScreenHeight(context as Activity) - topOffset - getNavigationBarHeight(context as Activity)

        findViewById<LinearLayout>(R.id.layout_ugc_agreement).apply {
            // The UGC agreement banner stays visible until onAgreeClick stores the flag.
            visibility = if (PrefUtils.getBoolean("agreement.ugc", false)) View.GONE else View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_attach_top).apply {
            layoutParams.height = panelHeight/2
        }
        findViewById<LinearLayout>(R.id.layout_attach_bottom).apply {
            layoutParams.height = panelHeight/2
        }

        // The heights were changed on the existing layoutParams objects, which takes effect only
        // after a new layout pass.
        requestLayout()

        // Listeners are set on every call, so recomputing the height also rebinds the same
        // handlers.
        findViewById<LinearLayout>(R.id.layout_audio).setOnClickListener { onAudioClick(it) }
        findViewById<LinearLayout>(R.id.layout_gallery).setOnClickListener { onGalleryClick(it) }
        findViewById<LinearLayout>(R.id.layout_photo).setOnClickListener { onCameraPhotoClick(it) }
        findViewById<LinearLayout>(R.id.layout_video).setOnClickListener { onCameraVideoClick(it) }
        findViewById<LinearLayout>(R.id.layout_camera).setOnClickListener { onCameraClick(it) }
        findViewById<LinearLayout>(R.id.layout_call).setOnClickListener { onCallTypeClick(it) }
        findViewById<Button>(R.id.button_agree).setOnClickListener { onAgreeClick(it) }
    }

    private fun getRequiredPermissions(): Array<String> {
        // From Android Q on, only read access is requested; older versions also need write access.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    private fun onAudioClick(v: View) {
        // Kotlin's array plus appends RECORD_AUDIO to the storage permissions.
        if( !requestPermissions(getRequiredPermissions() + Manifest.permission.RECORD_AUDIO) )
            return

        presenter.showSendAudioDialog()
    }

    private fun onGalleryClick(v: View) {
        if( !requestPermissions(getRequiredPermissions()) )
            return
        // Request code 0; the host activity's onActivityResult handles the picked media.
        val intent = Intent(this.context, MediaPickActivity::class.java)
        (context as Activity).startActivityForResult(intent, 0)
    }

    private fun onCameraPhotoClick(v: View) {
        if( !requestPermissions(getRequiredPermissions() + Manifest.permission.CAMERA) )
            return
        val file = CacheFiles.getTempPhotoFile()
        val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        // The "output" key is the value of MediaStore.EXTRA_OUTPUT, so the camera app writes into
        // the temp file through a FileProvider URI. The provider authority comes from a string
        // resource.
        intent.putExtra("output", FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file))
        (context as Activity).startActivityForResult(intent,2)
    }

    private fun onCameraVideoClick(v: View) {
        if( !requestPermissions(getRequiredPermissions() + Manifest.permission.CAMERA) )
            return
        // The cache is cleared before a new target file is created, so previous recordings in it
        // are deleted.
        CacheFiles.clearVideoCache()
        val file = CacheFiles.newVideoFileInDir()
        val intent = Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra("output",
            FileProvider.getUriForFile(
                context,
                context.getString(R.string.file_provider),
                file
            )
        )
        // Quality 0 asks the camera app for low-quality video.
        intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0)
        (context as Activity).startActivityForResult(intent, 3)
    }

    private fun onCameraClick(v: View) {
        if( !requestPermissions(getRequiredPermissions() + Manifest.permission.CAMERA) )
            return
        // Runs the same photo capture as onCameraPhotoClick, but only after confirmation and with
        // request code 4, so the host can tell the two results apart.
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.camera_dialog_title)
            .setMessage(R.string.camera_dialog_message)
            .setPositiveButton(R.string.confirm
            ) { dialog, which -> onCameraDialogConfirm(dialog, which) }
            .setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun onCameraDialogConfirm(dialog: DialogInterface, which: Int) {
        // The temp photo file may be the same one onCameraPhotoClick uses, so a capture here can
        // overwrite the file from an earlier capture.
        val file = CacheFiles.getTempPhotoFile()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra("output", FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file))
        (context as Activity).startActivityForResult(intent, 4)
    }

    private fun onCallTypeClick(v: View) {
        val labels = arrayOf(
            CommonApp.getString(R.string.face_talk),
            CommonApp.getString(R.string.voice_talk))
        val choices = listOf(*labels)

        // Index 0 is face talk and index 1 is voice talk, matching the order of labels.
        val dialog = ListDialogFragment(choices, null, null, { name, position ->
            if( position == 0 ) {
                // Face talk needs the microphone and the camera; storage permissions are not
                // requested for calls.
                if( requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) ) {
                    TwilioFaceTalkDescriptionDialog().also {
                        it.setChattingPresenter(presenter)
                        it.setJoinExisting(false)
                        val scope = CoroutineScope(Dispatchers.Main)

                        scope.launchWithProgress(context) {
                            faceTalkSetupJob(this, it)
                        }
                    }
                }
            } else if ( position == 1 ) {
                if( requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO)) ) {
                    TwilioVoiceTalkDescriptionDialog().also {
                        it.setChattingPresenter(presenter)
                        it.setJoinExisting(false)
                        val scope = CoroutineScope(Dispatchers.Main)

                        scope.launchWithProgress(context) {
                            voiceTalkSetupJob(this, it)
                        }
                    }
                }
            }
        }) { it -> it }
        (context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
            .add(dialog, "CallTypeSelectDialog").commit()
    }

    /**
     * The user and price requests run concurrently as children of the given scope. joinAll waits
     * for both before the dialog is added, so it opens already filled in.
     */
    private suspend fun faceTalkSetupJob(scope: CoroutineScope, dialog: TwilioFaceTalkDescriptionDialog) {
        val userJob = scope.async {
            faceTalkUserJob(dialog)
        }

        val priceJob = scope.async {
            faceTalkPriceJob(dialog)
        }

        joinAll(userJob, priceJob)
        addDialog(context as FragmentActivity, dialog, "twilioFacetalkDescriptionDialog")
    }

    private suspend fun faceTalkPriceJob(dialog: TwilioFaceTalkDescriptionDialog) {
        val provider = getDefaultProvider()
        // When body() is null the required point is left unset, but the dialog is still shown
        // after joinAll.
        provider.getPointProperty().body()?.apply {
            dialog.setRequiredPoint(faceTalkPrice)
        }
    }

    private suspend fun faceTalkUserJob(dialog: TwilioFaceTalkDescriptionDialog) {
        val provider = getDefaultProvider()
        provider.getRanchatUser().body()?.apply {
            dialog.setUserDto(this)
        }
    }

    /**
     * Same flow as faceTalkSetupJob, but it fills a voice dialog and takes voiceTalkPrice.
     */
    private suspend fun voiceTalkSetupJob(scope: CoroutineScope, dialog: TwilioVoiceTalkDescriptionDialog) {
        val userJob = scope.async {
            voiceTalkUserJob(dialog)
        }

        val priceJob = scope.async {
            voiceTalkPriceJob(dialog)
        }

        joinAll(userJob, priceJob)
        addDialog(context as FragmentActivity, dialog, "twilioVoiceTalkDescriptionDialog")
    }

    private suspend fun voiceTalkPriceJob(dialog: TwilioVoiceTalkDescriptionDialog) {
        val provider = getDefaultProvider()
        provider.getPointProperty().body()?.apply {
            dialog.setRequiredPoint(voiceTalkPrice)
        }
    }

    private suspend fun voiceTalkUserJob(dialog: TwilioVoiceTalkDescriptionDialog) {
        val provider = getDefaultProvider()
        provider.getRanchatUser().body()?.apply {
            dialog.setUserDto(this)
        }
    }

    /**
     * The flag persists, so initAttachViewHeight keeps the banner hidden on later layouts.
     */
    private fun onAgreeClick(v: View) {
        findViewById<LinearLayout>(R.id.layout_ugc_agreement).visibility = View.GONE
        PrefUtils.putBoolean("agreement.ugc", true)
    }

    /**
     * Restoring ADJUST_RESIZE lets the keyboard resize the window again once the panel is gone.
     * Passing refresh as false skips requestLayout for callers that trigger layout in another way.
     */
    fun hidePanel(refresh: Boolean = true) {
        if( !attachShown )
            return
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        layoutParams.height = 0
        attachShown = false
        if( refresh )
            requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated without a parent; its root layout params are applied only once
        // addView runs in setMinScreenHeight.
        root = LayoutInflater.from(context).inflate(R.layout.layout_attach_view, null)
    }

    fun setEditText(editText: EditText) {
        this.editText = editText
    }

    /**
     * Example with 60 + 140 of bars: the first call with 500 adds root and sets topOffset to 700.
     * A later call with 600 (below 700) only recomputes, so topOffset becomes 800 and the panel
     * shrinks. A call with 800 changes nothing.
     */
    fun setMinScreenHeight(minHeight: Int) {
        if( minHeight < topOffset ) {
            initAttachViewHeight(minHeight)
            return
        } else if( topOffset != 0 ) {
            return
        }
        addView(root)
        initAttachViewHeight(minHeight)
    }

    fun setPresenter(presenter: ChattingPresenter) {
        this.presenter = presenter
    }

    /**
     * Hides the panel if it is open and returns whether it did, so a caller can tell if the call
     * closed the panel.
     */
    fun tryHidePanel() : Boolean {
        if( attachShown ) {
            hidePanel()
            return true
        }
        return false
    }

    fun showPanel() {
        if( attachShown )
            return
        // A panelHeight of zero means no usable height yet, so the keyboard opens in the panel's
        // place.
        if( panelHeight == 0 ) {
            editText?.let {
                it.focusWithKeyboard()
            }
            return
        }
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        layoutParams.height = panelHeight
        attachShown = true
        context.hideKeyboard()
        requestLayout()
    }

    /**
     * When closing, layout is not requested directly; focusing the edit text brings up the
     * keyboard instead.
     */
    fun toggleAttachPanel() {
        if( attachShown ) {
            hidePanel(false)
            editText?.let {
                it.focusWithKeyboard()
            }
        }
        else
            showPanel()
    }
}
