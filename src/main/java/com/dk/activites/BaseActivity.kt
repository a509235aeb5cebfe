/*
 * Base screen whose subclasses share its menu and dialog callbacks: opening the library, the
 * barcode scanner, a feedback email, the how-to-use and about dialogs, and the audio download
 * progress dialog. The native library loads once, when the class is first used, and each creation
 * applies the Greek locale setting. The preference "current_download_index" holds -1 when no
 * download is running. While it holds any other value, the scanner button and the back button show
 * a wait dialog instead of acting. Back exits the app only when pressed twice within two seconds.
 */
package com.dk.activites

import android.content.DialogInterface
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment

import com.dk.fragments.AboutDKFragment
import com.dk.fragments.HowtoUseFragment
import com.dk.listener.DialogListener
import com.dk.utils.DialogHelper
import com.dk.utils.Prefs
import com.dk.utils.Singleton

open class BaseActivity : AppCompatActivity(), DialogListener, DialogInterface.OnDismissListener,
    DialogInterface.OnCancelListener, View.OnClickListener {

    companion object {

        init {
            // This runs in the companion's static initializer, so the library is loaded before any
            // instance exists; if it cannot be found, loading the class throws
            // UnsatisfiedLinkError.
            System.loadLibrary("VuforiaSample")
        }

        const val LOGTAG = "BaseActivity"
    }

    var clicklistener: View.OnClickListener? = null
    var howToUseAppdialog: HowtoUseFragment? = null
    var aboutDKFragment: AboutDKFragment? = null
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * activity, so the delayed flag reset runs on that thread.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs inside super.onCreate, so a subclass gets the locale before its own onCreate
        // code runs.
        Singleton.getInstance().setLocaleGr(applicationContext)


    }


    override fun onLibraryClicked() {
        startActivity(Intent(this, LibraryScreen::class.java))
        // Finishing here means pressing back in the library does not return to this screen.
        finish()
    }

    override fun onBarcodeScannerClicked() {
        // The default of -1 also covers the case where the key was never stored, so the scanner
        // opens when no download index is present.
        if (Prefs.getInt(applicationContext, "current_download_index", -1) == -1) {
            openBarcodeScanner()
        } else {
            DialogHelper.getInstance().showPlzwaitDialog(this)
        }

    }

    private fun openBarcodeScanner() {
        if (ifrearcameraexist()) {
            val intent = Intent(applicationContext, BarcodeCaptureActivity::class.java)
            intent.putExtra("AutoFocus", true)
            intent.putExtra("UseFlash", false)
            startActivity(intent)
            finish()
        } else {
            Toast.makeText(
                applicationContext,
                "Rear Camera not found",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    override fun onJumpToPageNumberClicked(pageNumber: String) {}

    override fun onFeedbackButtonClicked() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:support@mail.example")
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "Feedback : Visuelles Wörterbuch Audio-App"
        )
        // With no app handling mailto under ACTION_SENDTO, resolveActivity returns null, and
        // startActivity would throw ActivityNotFoundException.
        if (emailIntent.resolveActivity(packageManager) != null) {
            startActivity(emailIntent)
        } else {
            Toast.makeText(
                this,
                "Es ist kein E-Mail-Client verfügbar, um Feedback an support@mail.example zu senden.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onHowToUseClicked() {
        // Each click builds a new fragment, and the field keeps only the one shown last; this
        // activity receives its cancel and dismiss events.
        howToUseAppdialog = HowtoUseFragment()
        howToUseAppdialog!!.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        howToUseAppdialog!!.setCancelListener(this)
        howToUseAppdialog!!.setDismissListener(this)
        howToUseAppdialog!!.show(supportFragmentManager, "")

    }

    override fun onAboutDkClicked() {
        aboutDKFragment = AboutDKFragment()
        aboutDKFragment!!.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        aboutDKFragment!!.setCancelListener(this)
        aboutDKFragment!!.setDismissListener(this)
        aboutDKFragment!!.show(supportFragmentManager, "")
    }

    override fun onDownloadAudioClicked(position: Int) {

        DialogHelper.getInstance().showprogressDialog(this, position)
    }

    private fun ifrearcameraexist(): Boolean {

        // One CameraInfo is refilled for each index. With zero cameras the range is empty and the
        // result is false.
        val cameraInfo = Camera.CameraInfo()
        // True when any of the device's cameras faces the back; otherwise the toast shows.
        return (0 until Camera.getNumberOfCameras()).any {
            Camera.getCameraInfo(it, cameraInfo)
            cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        dialog.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        dialog.dismiss()
    }


    override fun onBackPressed() {
        if (Prefs.getInt(applicationContext, "current_download_index", -1) == -1) {
            if (doubleBackToExitPressedOnce) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                ActivityCompat.finishAffinity(this)
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

            // For example, a first press at 0 ms sets the flag and a second press at 1500 ms
            // exits. At 2000 ms the flag is cleared, so a press after that only shows the toast
            // again.
            mHandler.postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } else {
            DialogHelper.getInstance().showPlzwaitDialog(this)
        }
    }

    override fun onClick(v: View) {}


}
