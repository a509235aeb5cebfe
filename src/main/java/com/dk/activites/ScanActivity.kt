/*
 * Opens the book at the intent's position from BookManager, prepares its dictionary database and,
 * when the device has a back camera, runs a native AR session drawn into a GLSurfaceView. onCreate
 * reads extras and prefs and calls initDB, then initVuforiaObj, which starts native initAR off the
 * main thread. The result of startAR is kept in mVuforiaStarted, and onDrawFrame, onResume and the
 * teardown paths all read it. A recognized or typed page arrives as a key such as 14_15, and only
 * its first half is used. AR is paused and ScanDialogFragment shows that page, with its clicks,
 * cancel and dismiss routed back to this activity.
 */
package com.dk.activites

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.res.AssetManager
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.util.SparseArray
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.DialogFragment

import com.dk.adapters.DKCrouselAdapter
import com.dk.connectiondetector.ConnectionDetector
import com.dk.coverflow.CoverFlowAdapter
import com.dk.database.DataBaseHelper
import com.dk.fragments.ScanDialogFragment
import com.dk.listener.OnCenterChangedListener
import com.dk.models.BookModel
import com.dk.models.ItemModel
import com.dk.utils.BookManager
import com.dk.utils.DialogHelper
import com.dk.utils.Prefs
import com.dk.utils.Singleton
import com.dk.visuellesworterbuch.R

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow

import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The activity is its own click, center-change, dialog cancel/dismiss, GL renderer and surface
 * callback, so every listener it registers calls back into members here.
 */
class ScanActivity : BaseActivity(), View.OnClickListener, OnCenterChangedListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, GLSurfaceView.Renderer, SurfaceHolder.Callback {

    companion object {
        const val CMD_EXTENDED_TRACKING = 1
        const val CMD_AUTOFOCUS = 2
        const val CMD_FLASH = 3
        const val CMD_CAMERA_FRONT = 4
        const val CMD_CAMERA_REAR = 5
        const val CMD_BACK = -1

        private const val LOGTAG = "ScanActivity"
        private const val MSG_PARSING = "Processing..."
        private const val MSG_SYNCING = "Syncing..."

        const val CMD_DATASET_START_INDEX = 6


        /**
         * These are declared external, so the native library that implements them must be loaded
         * before any call, or the call throws UnsatisfiedLinkError.
         */
        external fun getImageTargetId(): Int
        external fun getModelTargetId(): Int
    }

    /**
     * The left page of the pair on display, taken from the part before '_' of a page key. For
     * 14_15 it is 14. updateHeader and the dialog's "page" argument read it.
     */
    var currentPageNumber: Int = 0
    private var preview: SurfaceView? = null
    var mIsDroidDevice: Boolean = false
    private var mFlash: Boolean = false
    private var mContAutofocus: Boolean = false
    private val mDatasetStrings = ArrayList<String>()
    /**
     * Assigned only in initVuforiaObj, which runs only when a back camera exists.
     * onJumpToPageNumberClicked checks isInitialized before using it.
     */
    private lateinit var mGLView: GLSurfaceView
    private var mUILayout: RelativeLayout? = null
    private var mCameraView: LinearLayout? = null
    private var mPageNumberBox: LinearLayout? = null

    private var mTarget: Int = 0
    private var mStartDatasetsIndex: Int = 0
    private var mDatasetsNumber: Int = 0
    private var mCurrentDatasetSelectionIndex: Int = 0
    /**
     * Holds the last startAR result. onDrawFrame draws only while it is true, onResume resumes
     * only when it is true, and the stop paths reset it to false.
     */
    private var mVuforiaStarted: Boolean = false

    private var mErrorDialog: AlertDialog? = null
    var isExtendedTrackingActive: Boolean = false
        private set
    private var mSwitchDatasetAsap: Boolean = false
    private var mFlashOptionView: View? = null

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Set on a size change and at init, so the next drawn frame calls configureRendering once with
     * mWidth and mHeight.
     */
    private var mSurfaceChanged: Boolean = false

    private var pDialog: ProgressDialog? = null
    private var mProgressIndicatorLayout: RelativeLayout? = null


    private var mEditText: EditText? = null



    private var mCurrentBook: BookModel? = null
    private var mLastBookname: String? = null

    private var mGestureDetector: GestureDetectorCompat? = null
    @JvmField
    var position: Int = 0
    var toolbar: Toolbar? = null
    var menu: ImageView? = null
    private var mGestureDetectorA: GestureDetectorCompat? = null
    private var progressDialog: ProgressDialog? = null
    private var parseDialog: ProgressDialog? = null
    /**
     * True when the opened book's dictionary equals the last_book_open value saved by an earlier
     * opening.
     */
    private var issamebook: Boolean = false
    /**
     * Read from pref_first_scandone. showprogressDialog shows the sync dialog only while this is
     * false.
     */
    private var isscannedfirst: Boolean = false
    /**
     * Taken from the viabarscanner extra. When it is true, initDB skips database setup.
     */
    private var iscomefrombarscanner: Boolean = false
    private var connectionD: ConnectionDetector? = null


    var mReceiver: BroadcastReceiver? = null
    var dialog: ScanDialogFragment? = null
    var coverFlow_wheel: FeatureCoverFlow? = null


    var mAdapter: DKCrouselAdapter? = null
    var dishlist: ArrayList<ItemModel>? = null
    var img_red_dot: ImageView? = null


    var onClickLeft: ImageView? = null
    var onClickRight: ImageView? = null
    var onbacktotext: ImageView? = null


    var txt_display_page_no: TextView? = null

    /**
     * Maps an uppercase character code to the first dishlist index whose orth starts with that
     * character. doIndexing fills it.
     */
    var index_list = SparseArray<Int>()

    /**
     * True when one of the device's cameras faces the back. AR is set up, started and paused
     * only in that case.
     */
    private fun ifrearcameraexist(): Boolean {
        val cameraInfo = Camera.CameraInfo()
        return (0 until Camera.getNumberOfCameras()).any {
            // One CameraInfo is refilled for each index, and any stops at the first back-facing
            // camera.
            Camera.getCameraInfo(it, cameraInfo)
            cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        }
    }

    /**
     * Book and view setup share one try block. An exception, such as a position past the book
     * list, is logged and the views after it stay unset, while the camera check below still runs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        try {
            position = intent.getIntExtra("position", 0)
            iscomefrombarscanner = intent.getBooleanExtra("viabarscanner", false)
            // Clears the shared word map so entries left from a book opened earlier do not remain.
            Singleton.getInstance().wordmaplist.clear()
            mCurrentBook = BookManager.getInstance().bookList[position]
            mLastBookname = Prefs.getString(applicationContext, "last_book_open", "")
            mCurrentBook?.let {
                // This comparison runs before the current dictionary is saved as last_book_open
                // below, so it reflects the book opened previously.
                issamebook = it.dictionary == mLastBookname
            }


            isscannedfirst = Prefs.getBoolean(applicationContext, "pref_first_scandone", false)
            pDialog = ProgressDialog(this)
            pDialog!!.setMessage(MSG_SYNCING)
            pDialog!!.setCancelable(true)
            toolbar = findViewById<Toolbar>(R.id.custom_toolbar)
            mEditText = findViewById<EditText>(R.id.page_number_input)
            // Caps the page field at three characters.
            mEditText!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
            mPageNumberBox = findViewById<LinearLayout>(R.id.page_number_box)
            mCameraView = findViewById<LinearLayout>(R.id.camera_view)
            applySearch()
            menu = toolbar!!.findViewById<ImageView>(R.id.menu)
            menu!!.setOnClickListener(this)
            mCurrentBook?.let {
                Prefs.saveString(this, "last_book_open", it.dictionary)
            }



            connectionD = ConnectionDetector(this)
            if (!Prefs.getBoolean(applicationContext, "scanner_synced", false)) {
                initDB()
            } else {
                initDB()
            }
            // When offline, the no-network AR dialog is shown through DialogHelper and the sync
            // progress dialog is closed.
            if (!connectionD!!.isConnectingToInternet) {
                if (!Prefs.getBoolean(applicationContext, "scanner_synced", false)) {

                    initDB()
                }
                DialogHelper.getInstance().showDialogNoNetARScan(this)
                pDialog!!.dismiss()
            }

        } catch (e: Exception) {
            Log.d(LOGTAG, e.message.toString())
        }

        // This check sits outside the try, so AR setup is tried even when book setup failed.
        // Without a back camera no GL view or gesture detector is created.
        if (ifrearcameraexist()) {
            initVuforiaObj()
        }
    }

    fun showEditText() {
        mPageNumberBox!!.visibility = View.VISIBLE
        // Raises the box above its sibling views so it is not hidden under the camera view.
        mPageNumberBox!!.bringToFront()
    }

    fun removeEditText() {
        mPageNumberBox?.let {
            it.visibility = View.GONE
        }

    }

    /**
     * Each key starts on an even page. Typing 14 opens 14_15, and typing 15 also opens 14_15. The
     * limit is 340, or 344 for one barcode. Numbers of 10 or less, or at or over the limit, show
     * the not-found toast, and an empty field shows the prompt toast.
     */
    fun performSearch(){
        if(mEditText!!.text.length > 0) {
            var pageNumber = mEditText!!.text.toString().toInt()
            Log.d("Outside For loop" ,pageNumber.toString())
            var maxLimit = 340

            if(mCurrentBook!!.barcode == "9783831029662" )
                maxLimit = 344
            if(pageNumber < maxLimit) {
            if(pageNumber > 10 && pageNumber < maxLimit){
                Log.d("Inside For loop" ,mEditText!!.text.toString())
                if (pageNumber % 2 == 0) {
                    onJumpToPageNumberClicked(pageNumber.toString() + "_" + (pageNumber + 1).toString())
                } else {
                    onJumpToPageNumberClicked((pageNumber - 1).toString() + "_" + pageNumber.toString())
                }
                // The field is cleared only after a jump is made.
                mEditText!!.setText("")
            }
        else {
            Toast.makeText(this, "Seitenzahl nicht gefunden!", Toast.LENGTH_LONG).show()
        }
        }
        else {
            Toast.makeText(this, "Seitenzahl nicht gefunden!", Toast.LENGTH_LONG).show()
        }
    }
        else {
            Toast.makeText(this,"Bitte geben Sie die Seitennummer ein." , Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Only the IME search action is consumed by returning true. Other actions return false so
     * their default handling goes on.
     */
    fun applySearch(){
         mEditText!!.setOnEditorActionListener(TextView.OnEditorActionListener {
             v, actionId, event -> if(actionId ==  EditorInfo.IME_ACTION_SEARCH) {

             performSearch()
             Log.d("Search Triggered", mEditText!!.text.toString())
             hideSoftKeyBoardOnTabClicked(v)
             true
        } else
        false
         })

    }
    private fun hideSoftKeyBoardOnTabClicked(v: View?) {
        // The editor listener may pass a null view, and then the keyboard is left as it is.
        if (v != null) {
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * The first check stands alone, and the later ones form one chain. Back-to-scan closes the
     * page dialog, counts a session toward the rate prompt, then restarts AR. Exceptions, such as
     * a null dialog, are caught and ignored.
     */
    override fun onClick(v: View) {
        try {
            if (v.id == R.id.page_number_button){
                Log.d("Page number Button" ,"Pressed")
                dialog!!.showHidePageNumberBox()
            }
            if (v.id == R.id.img_back_to_scan) {
                dialog!!.dismiss()
                showRateDialog()
                startVuforiaSession()
            } else if (v.id == R.id.img_back_to_selected_text) {
            } else if (v.id == R.id.menu) {
                DialogHelper.getInstance().showMenuDialog(v, this, ScanActivity::class.java, this, BookManager.getInstance().bookList[position], position)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The GL view gets this activity as surface callback and renderer. setEGLContextClientVersion
     * must come before setRenderer. The view is added to mCameraView through post, starts GONE,
     * and initDone shows it. A full-screen progress overlay goes on top, and onDrawFrame hides it
     * once a target is detected.
     */
    fun initVuforiaObj() {


        mTarget = intent.getIntExtra("Target", 0)
        mVuforiaStarted = false
        // True at the start, so the first drawn frame configures rendering even before
        // onSurfaceChanged runs.
        mSurfaceChanged = true

        mGLView = GLSurfaceView(this)
        mGLView.holder.addCallback(this)
        mGLView.setEGLContextClientVersion(3)
        mGLView.setRenderer(this)
        mCameraView?.let {
            it.post {
                mCameraView!!.addView(mGLView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }

        mGLView.visibility = View.GONE

        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        mProgressIndicatorLayout = View.inflate(applicationContext, R.layout.progress_indicator, null) as RelativeLayout

        addContentView(mProgressIndicatorLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Unconfined begins on the calling thread, but initializeVuforia hands initAR to
        // Dispatchers.Default, so onCreate does not wait for native init.
        GlobalScope.launch(Dispatchers.Unconfined) {
            initializeVuforia()
        }

        mGestureDetector = GestureDetectorCompat(this, GestureListener())


    }

    fun startVuforiaSession() {
        // Without a back camera nothing is started, the same guard used at creation.
        if (!ifrearcameraexist())
            return
        // The result gates onDrawFrame, as in initDone.
        mVuforiaStarted = startAR()
    }

    fun pauseVuforiaSession() {
        pauseAR()
    }

    fun showWordWheel(result: String) {
        Log.d("Page_Number_is", result)
        // Strips the prefix. "Current Dataset : 20_21" becomes "20_21", which gives page 20.
        val finalResult = result.replace("Current Dataset : ", "")


        // The dialog is built on the UI thread, while pauseAR below runs at once on the caller's
        // thread.
        runOnUiThread {
            if (mGLView != null) {
                dialog = ScanDialogFragment()


                dialog!!.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_FullScreen)
                dialog!!.setCancelListener(this@ScanActivity)
                dialog!!.setDismissListener(this@ScanActivity)
                dialog!!.setClicklistener(this@ScanActivity)

                val split = finalResult.split("_").toTypedArray()
                currentPageNumber = Integer.parseInt(split[0])

                val b = Bundle()
                b.putInt("page", currentPageNumber)
                b.putInt("pages", DataBaseHelper.getInstance().totalpages)
                b.putSerializable("bookmodel", mCurrentBook)
                dialog!!.setArguments(b)
                dialog!!.showImmersive(this)
            }

        }
        try {
            pauseAR()

        } catch (ee: Exception) {
        }


    }

    /**
     * Steps through even keys 2, 4, 6 and so on until one is present in wordmaplist, and gives up
     * at 50. Keys {6, 8} give 6. An empty map gives 50, which is returned even though it is
     * absent.
     */
    private fun getStartIndex(): Int {
        var key = 2
        while (!Singleton.getInstance().wordmaplist.containsKey(key) && key < 50) {
            key += 2
        }
        return key
    }


    /**
     * A cover-flow adapter over a padded copy of the items. getItem returns null because rows are
     * filled in getCoverFlowItem.
     */
    private inner class WordFlowAdapter(datalist: ArrayList<ItemModel>) : CoverFlowAdapter() {
        private var mDatalist: ArrayList<ItemModel> = ArrayList<ItemModel>()
        private var currentselecteditem: Int = 0

        override fun getCount(): Int {
            return mDatalist.size
        }

        override fun getItem(i: Int): Drawable? {
            return null
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * The passed view is filled, not inflated here. Rows whose type is "head" are activated,
         * and only the row at currentselecteditem gets its two texts activated.
         */
        override fun getCoverFlowItem(i: Int, view: View, viewGroup: ViewGroup): View {
            val text_con = view.findViewById<TextView>(R.id.converted_text)
            val text_act = view.findViewById<TextView>(R.id.actual_text)

            text_con.text = mDatalist[i].trans
            text_act.text = mDatalist[i].orth


            val type = mDatalist[i].type
            if (type != null && type == "head") {
                view.isActivated = true
            } else {
                view.isActivated = false
            }

            if (currentselecteditem == i) {
                text_con.setActivated(true)
                text_act.setActivated(true)

            } else {
                text_con.setActivated(false)
                text_act.setActivated(false)

            }


            return view
        }


        fun setCurrentselecteditem(currentselecteditem: Int) {
            this.currentselecteditem = currentselecteditem
        }


        fun setmDatalist(mDatalist: ArrayList<ItemModel>) {
            this.mDatalist = mDatalist
        }

        /**
         * getCircularList clears mDatalist, so the property initializer above must run first.
         * Kotlin runs initializers and init blocks in declaration order.
         */
        init {
            mDatalist = getCircularList(datalist)
        }

        fun setDataList(dataList: ArrayList<ItemModel>) {
            // mDatalist is rebuilt in place, then the cover flow is told to redraw.
            mDatalist = getCircularList(dataList)
            notifyDataSetChanged()

        }

        // Pads the list with the last two items in front and the first two at the end so it can wrap around
        private fun getCircularList(itemlist: ArrayList<ItemModel>): ArrayList<ItemModel> {
            mDatalist.clear()
            if (itemlist.size > 2) {
                // For items [A,B,C] the loop runs 7 times and builds [B,C,A,B,C,A,B]. Index i from
                // 2 to size+1 maps to itemlist[i-2].
                for (i in 0 until itemlist.size + 4) {
                    if (i == 0) {
                        mDatalist.add(itemlist[itemlist.size - 2])
                    } else if (i == 1) {
                        mDatalist.add(itemlist[itemlist.size - 1])
                    } else if (i == itemlist.size + 2) {
                        mDatalist.add(itemlist[0])
                    } else if (i == itemlist.size + 3) {
                        mDatalist.add(itemlist[1])
                    } else {
                        mDatalist.add(itemlist[i - 2])
                    }

                }
            } else {
                // Lists of two or fewer items are copied without padding, which puts a new list in
                // mDatalist.
                mDatalist = ArrayList(itemlist)
                Log.i("circularlist", "less than 2")
            }

            return mDatalist
        }


    }


    private fun updateHeader() {
        // Page 324 is shifted by 16 to 340 before display, so the header reads 340-341. Any other
        // page p reads p-(p+1).
        if (currentPageNumber == 324) {
            currentPageNumber = currentPageNumber + 16
        }

        txt_display_page_no!!.text = currentPageNumber.toString() + "-" + (currentPageNumber + 1).toString()
    }


    private fun activateWordWheel() {

        // Shows the wheel and its red marker, and hides the page label. deactivateWordWheel
        // reverses this and also shows the three navigation images.
        img_red_dot!!.visibility = View.VISIBLE
        coverFlow_wheel!!.visibility = View.VISIBLE
        txt_display_page_no!!.visibility = View.GONE


    }

    /**
     * Scans dishlist from index 2 to size-3, skipping two padding items at each end as in
     * getCircularList. It records a character only when its code is higher than the last recorded
     * one and lies from 'A' to '['. Apfel at 2 and Birne at 5 give A→2 and B→5.
     */
    fun doIndexing() {
        var previndex = -1
        for (k in 2..dishlist!!.size - 3) {
            val item = dishlist!![k]
            val a = Character.toUpperCase(item.orth.get(0))
            if (previndex < a.code) {
                if (a >= 'A' && a <= '[') {
                    index_list.append(a.code, k)
                    Log.d("Values", a.code.toString() + "    " + k.toString())
                    previndex = a.code
                }
            }
        }
    }

    private fun deactivateWordWheel() {
        img_red_dot!!.visibility = View.INVISIBLE
        coverFlow_wheel!!.visibility = View.INVISIBLE
        txt_display_page_no!!.visibility = View.VISIBLE
        onbacktotext!!.visibility = View.VISIBLE
        onClickRight!!.visibility = View.VISIBLE
        onClickLeft!!.visibility = View.VISIBLE
    }

    /**
     * Forwards the new center to mAdapter and redraws so the centered item's look changes.
     */
    override fun OnCenterChanged(center: Int) {
        mAdapter!!.setmCurrentCenter(center)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the AR scan dialog once per book. The isnew flag is cleared and the changed book is
     * put back at the same position in the list handed to BookManager with the application
     * context.
     */
    private fun showScanDlgifneed() {
        if (mCurrentBook!!.isnew()) {
            mCurrentBook!!.setIsnew(false)
            DialogHelper.getInstance().showDialogARScan(this)
            val bookListd = BookManager.getInstance().bookList
            bookListd[position] = mCurrentBook!!
            BookManager.getInstance().setBookList(bookListd, applicationContext)
        }

    }

    private fun showprogressDialog() {
        if (!isscannedfirst) {
            pDialog!!.show()
        }
    }

    private fun showRateDialog() {
        // The session count starts at 1. Values 1 and 2 are incremented, and at 3 the rate dialog
        // shows and the count returns to 1, so the dialog comes up on every third call.
        if (Prefs.getInt(applicationContext, "session_number", 1) == 3) {
            DialogHelper.getInstance().showRateDialog(this)
            Prefs.saveInt(applicationContext, "session_number", 1)
        } else {
            Prefs.saveInt(applicationContext, "session_number", Prefs.getInt(applicationContext, "session_number", 1) + 1)
        }
    }

    private fun initDB() {
        // The file name is the dictionary with spaces turned into underscores, plus .sqlite, put
        // in place of BVDTemplate.sqlite in the book's xmlpath. "My Dict" gives My_Dict.sqlite.
        if (!iscomefrombarscanner) {
            var databasename = mCurrentBook!!.dictionary
            databasename = databasename.replace(" ", "_") + ".sqlite"
            DataBaseHelper.getInstance().initDB(mCurrentBook!!.xmlpath.replace("BVDTemplate.sqlite", databasename))
        }
    }

    abstract inner class XmlParserTask : AsyncTask<Int, Long, Int>() {


        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Builds the same database path as initDB, without the bar-scanner check, and returns
         * null.
         */
        protected fun doInBackground(vararg params: Int): Int? {

            var databasename = mCurrentBook!!.dictionary
            databasename = databasename.replace(" ", "_") + ".sqlite"
            DataBaseHelper.getInstance().initDB(mCurrentBook!!.xmlpath.replace("BVDTemplate.sqlite", databasename))

            return null
        }

        override fun onPostExecute(integer: Int?) {
            super.onPostExecute(integer)

        }
    }

    /**
     * pageNumber is a key such as "14_15", and only the part before '_' is used. A visible dialog
     * is dismissed first, so one page dialog is on screen at a time. The dialog is built when the
     * GL view exists or when there is no back camera, since then no GL view is ever made. AR is
     * paused only with a back camera.
     */
    override fun onJumpToPageNumberClicked(pageNumber: String) {
        if (dialog != null)
            if (dialog!!.isVisible) {
                dialog!!.dismiss()
            }

        runOnUiThread {
            if (::mGLView.isInitialized || !ifrearcameraexist()) {
                dialog = ScanDialogFragment()


                dialog!!.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_FullScreen)
                dialog!!.setCancelListener(this@ScanActivity)
                dialog!!.setDismissListener(this@ScanActivity)
                dialog!!.setClicklistener(this@ScanActivity)

                val split = pageNumber.split("_").toTypedArray()
                currentPageNumber = Integer.parseInt(split[0])

                val b = Bundle()
                b.putInt("page", currentPageNumber)
                b.putInt("pages", DataBaseHelper.getInstance().totalpages)
                b.putSerializable("bookmodel", mCurrentBook)
                dialog!!.setArguments(b)
                dialog!!.showImmersive(this)
            }

        }
        if (ifrearcameraexist()) {
            pauseAR()
        }

    }

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }


    override fun onPause() {

        // Native AR is paused before the superclass pause.
        pauseAR()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Only a successful startAR leads to a resume. Unconfined runs resumeAR right away on the
        // main thread, because it never suspends.
        if (mVuforiaStarted) {
            GlobalScope.launch(Dispatchers.Unconfined) {
                resumeAR()
            }
        }

    }

    override fun onBackPressed() {

        // AR is stopped and deinitialized before the activity finishes. The flag is cleared in
        // between, so a frame drawn meanwhile returns early.
        stopAR()
        mVuforiaStarted = false

        deinitAR()
        super.onBackPressed()
    }

    override fun onCancel(dialog: DialogInterface) {

    }

    override fun onDismiss(dialog: DialogInterface) {

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * mGestureDetector stays null until initVuforiaObj runs, so without a back camera taps trigger
     * neither autofocus nor double-tap back.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Process the touch event with the detector,
        // then continue with the OS response.
        mGestureDetector?.onTouchEvent(event)
        return super.onTouchEvent(event)

    }


    /**
     * Suspends until initAR finishes on Dispatchers.Default. initAR gets this activity, its assets
     * and the Target extra read in initVuforiaObj.
     */
    internal suspend fun initializeVuforia() {
        /* Async task */
        GlobalScope.async(Dispatchers.Default) {
            // Initialize Vuforia
            initAR(this@ScanActivity, assets, mTarget)
        }.await()

    }

    /**
     * Tears down AR fully, then opens the page dialog. The message must be a page key such as
     * "14_15".
     */
    private fun presentImageTargetName(message: String) {
        stopAR()
        mVuforiaStarted = false
        deinitAR()
        onJumpToPageNumberClicked(message)
    }


    /**
     * The dialog is shown on Dispatchers.Main, so this may be called from any thread. Pressing OK
     * stops and deinitializes AR.
     */
    private fun presentError(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setTitle("Vuforia can not be loaded")
        builder.setPositiveButton(R.string.ok) { di, i ->
            stopAR()
            deinitAR()
        }
        GlobalScope.launch(Dispatchers.Main) {
            builder.create().show()
        }
    }

    /**
     * Records the startAR result for onDrawFrame. The GL view is made visible on the main thread
     * even when start failed.
     */
    private fun initDone() {
        mVuforiaStarted = startAR()
        if (!mVuforiaStarted) {
            Log.e("VuforiaSample", "Failed to start AR")
        }
        GlobalScope.launch(Dispatchers.Main) {
            mGLView.visibility = View.VISIBLE
        }

    }

    /**
     * Runs on the GL thread whenever a surface is created, and sets up native rendering there.
     */
    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        initRendering()

    }

    /**
     * Runs on the GL thread for each frame. After a size change, rendering is configured once with
     * orientation 1. renderFrame reports whether an image target is seen, and a detection hides
     * the progress overlay on the main thread. The visibility check stops further hides once it is
     * gone.
     */
    override fun onDrawFrame(unused: GL10) {
        if (!mVuforiaStarted) {
            return
        }
        if (mSurfaceChanged) {
            mSurfaceChanged = false
            configureRendering(mWidth, mHeight, 1)
        }
        val isImageTargetDetected = renderFrame()
        if (isImageTargetDetected && (mProgressIndicatorLayout?.visibility != View.GONE)) {

            GlobalScope.launch(Dispatchers.Main) {
                mProgressIndicatorLayout?.visibility = View.GONE
            }
        }


    }

    /**
     * Stores the size for the next frame's configureRendering. It then loads two asset textures
     * and passes their sizes and buffers to native code. If either load fails, nothing is passed
     * and only an error is logged.
     */
    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        mWidth = width
        mHeight = height

        // Load the textures
        val textureAstronaut = Texture.loadTextureFromApk("Astronaut.jpg", assets)
        val textureLander = Texture.loadTextureFromApk("VikingLander.jpg", assets)

        if (textureAstronaut != null && textureLander != null) {

            setTextures(textureAstronaut.width, textureAstronaut.height, textureAstronaut.data!!,
                    textureLander.width, textureLander.height, textureLander.data!!)
        } else {
            Log.e("VuforiaSample", "Failed to load astronaut or lander texture")
        }
        mSurfaceChanged = true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * Native rendering resources are released when the GL view's surface goes away.
     * onSurfaceCreated builds them again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        deinitRendering()
    }

    /**
     * Implemented in native code. The AR lifecycle here runs initAR, then startAR, then pauseAR or
     * resumeAR, then stopAR and deinitAR.
     */
    external fun initAR(activity: AppCompatActivity, assetManager: AssetManager, target: Int)
    external fun startAR(): Boolean
    external fun resumeAR()
    external fun pauseAR()
    external fun stopAR()
    external fun deinitAR()
    external fun initRendering()
    external fun configureRendering(width: Int, height: Int, orientation: Int): Boolean
    external fun renderFrame(): Boolean
    external fun deinitRendering()
    external fun cameraPerformAutoFocus()
    external fun cameraRestoreAutoFocus()
    external fun setTextures(astronautWidth: Int, astronautHeight: Int, astronautBytes: ByteBuffer,
                             landerWidth: Int, landerHeight: Int, landerBytes: ByteBuffer)

    private fun onUpdatePageText() {}

    /**
     * Created in initVuforiaObj and fed every activity touch by onTouchEvent.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            cameraPerformAutoFocus()

            // Restore continuous auto-focus after 2 seconds
            val autofocusHandler = Timer("RestoreAutoFocus", false)
            // Each tap creates a new Timer on a non-daemon thread. The restore call runs 2000 ms
            // later on that thread, which then ends.
            autofocusHandler.schedule(object: TimerTask(){
                override fun run() {
                    cameraRestoreAutoFocus()
                    autofocusHandler.cancel()
                }
            }, 2000)
            return true
        }

        /**
         * A double tap acts like back, tearing down AR and leaving the activity.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {

            this@ScanActivity.onBackPressed()
            return true
        }
    }
}
