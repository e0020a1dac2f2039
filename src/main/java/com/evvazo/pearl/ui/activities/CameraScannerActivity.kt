/*
 * Runs a multi-step camera capture flow for test strips, showing one step fragment at a time in a
 * single container and returning the capture results to the caller. A controller built in onCreate
 * from the "assessments" extra decides the step sequence, and fragments reach it through
 * getController. Fragments report back through the step listener: each finished step either
 * navigates to the step it names, cancels, or, on Done, packs the controller's results into a
 * result Intent. The current step code is saved across recreation, and the back, Up and volume
 * keys are routed to the controller instead of the default handling.
 */
package com.evvazo.pearl.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kotlinx.parcelize.Parcelize
import logging.CrashlyticsLogger
import com.evvazo.pearl.R
import com.evvazo.capture.DetectionType
import app.activity3.ActivityConfig
import app.camera.CameraBaseFragment
import app.camera.CameraBaseFragment.CaptureStep
import app.camera.CameraAlignFragment
import app.camera.CameraCaptureFragment
import app.camera.CameraCaptureIntroFragment
import app.camera.CameraDetectionFragment
import app.camera.CameraDipIntroFragment
import app.camera.CameraDistanceIntroFragment
import app.camera.CameraIntroFragment
import app.camera.CameraScaleFragment
import app.camera.CameraTestingFragment
import app.camera.CameraTimerPage
import app.camera.Intro7ErrorsFragment
import activities.CaptureKind
import app.keyevent.VolumeKeyController
import app.evrilix.MediaRef
import app.evrilix.PadResult
import app.evrilix.TestStripResult
import app.model.AppSettings
import app.model.CameraType
import app.ui.ToolbarActivity
import imaging.ImageSaver

class CameraScannerActivity : ToolbarActivity(R.layout.activity_camera_scanner), CameraBaseFragment.ControllerProvider, CameraBaseFragment.StepListener {

    /**
     * Step fragments keyed by CaptureStep code. Most are created in onCreate, scale and align
     * steps are created on first navigation, and onStepEntered replaces an entry with whichever
     * instance reports itself.
     */
    private val fragments = mutableMapOf<Int, CameraBaseFragment>()
    /**
     * Assigned in onCreate before super.onCreate, so fragments restored during super.onCreate can
     * already get it through getController; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var manager: CameraBaseFragment.CameraController
    private lateinit var toolbarTitleView: TextView

    companion object {
        private const val TAG = "CameraScannerActivity"
        private const val STATE_ACTIVE_POSITION = "com.evvazo.pearl.state_active_position"
    }

    override fun getController() = manager

    /**
     * Steps with no entry fall back to the finder's default step, and if that is also missing the
     * !! throws, which navigateTo catches. The toolbar is updated from the fragment's own
     * properties before the transaction is committed, and the code actually shown is returned.
     */
    private fun showFragment(position: Int, animate: Boolean = true): Int {
        val pos = if(fragments.containsKey(position)) position else CaptureStep.FINDER.defaultStep.code
        val fragment = fragments[pos]!!

        val trans = supportFragmentManager.beginTransaction()
        // Replace removes whatever is in the container with a fade; add stacks the fragment
        // without removing the previous one.
        if(animate) {
            trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            trans.replace(R.id.container, fragment)
        } else {
            trans.add(R.id.container, fragment)
        }
        updateToolbar(fragment)
        trans.commit()
        return pos
    }

    /**
     * Any failure while creating or showing the fragment is logged and swallowed, so the
     * previously shown step stays on screen.
     */
    private fun navigateTo(position: Int) {
        try {
            if(!fragments.containsKey(position)) {
                if(position == CaptureStep.ScaleFragment.code) {
                    fragments[position] = CameraScaleFragment()
                }

                // Each of the six align codes gets its own CameraAlignFragment instance.
                if(position == CaptureStep.Align1Fragment.code ||
                    position == CaptureStep.Align2Fragment.code ||
                    position == CaptureStep.Align3Fragment.code ||
                    position == CaptureStep.Align4Fragment.code ||
                    position == CaptureStep.Align5Fragment.code ||
                    position == CaptureStep.Align6Fragment.code) {
                    fragments[position] = CameraAlignFragment()
                }
            }
            showFragment(position)
        } catch (ex: Throwable) {
            CrashlyticsLogger.companion.logError(TAG, "Unable to navigate to fragment at position: $position", ex)
        }
    }

    /**
     * Parcelable so a list of these can travel in the result Intent.
     */
    @Parcelize
    data class CameraScannerResult(
        private val version: String,
        private var stripName: String,
        val assessment: ActivityConfig,
        private val detectionType: DetectionType,
        val captureImage: MediaRef?,
        val resultImage: MediaRef?,
        val relativeResult: PadResult,
        private val pads: List<PadResult>
    ) : Parcelable {
        /**
         * Only version, strip name, pads and detection type are carried over. The assessment, both
         * images and the relative result are dropped, and the two trailing fields are null.
         */
        fun toCameraResult() = TestStripResult(version, stripName, pads.toTypedArray(), detectionType, null, null)
    }

    private fun handleResults(results: List<CameraBaseFragment.CameraResult>) {
        Log.i(TAG, "Handling setResult for count: ${results.size}")
        // An empty result list is reported as a cancel, not as an OK with no data.
        if(results.isEmpty()) {
            setResult(Activity.RESULT_CANCELED, Intent())
        } else {
            setResult(Activity.RESULT_OK, buildResultIntent(results))
        }
    }

    private fun buildResultIntent(results: List<CameraBaseFragment.CameraResult>): Intent {
        // Return results
        for(r in results) {
            val cap = r.result.resultImage
            Log.i(TAG, "Handling result returning for: ${cap?.name}")
        }

        val resultIntent = Intent()
        resultIntent.putExtra("company", "Samplecorp, 2019")

        // Make sure that each capture has a different name.
        //
        val captureNames = mutableListOf<String>()
        val resultList = mutableListOf<CameraScannerResult>()
        // De-duplicates capture names. For example, if two results both name "img.jpg", the first
        // keeps it. The second is copied under "<activityType>_2", because one name is already
        // recorded, and it is stored under the name the copy returns. Null names are kept as null
        // and never recorded.
        for(a in results) {
            val name = a.result.captureImage?.name
            val finalName = if(name == null || !captureNames.contains(name))
                name
            else
                ImageSaver.companion.copyCapturedImage(this, name, "${a.assessment.activityType.name}_${captureNames.size + 1}")

            // Missing image names or mime types become empty strings rather than a null MediaRef.
            resultList += CameraScannerResult(
                a.result.version,
                a.result.name,
                a.assessment,
                a.result.detectionType,
                MediaRef(finalName ?: "", CaptureKind.RawCapture, a.result.captureImage?.mimeType ?: ""),
                MediaRef(a.result.resultImage?.name ?: "", CaptureKind.FinalResult, a.result.resultImage?.mimeType ?: ""),
                a.relativeResult,
                a.result.results.toList()
            )

            // Copied names are recorded too, so the size-based suffix keeps increasing across
            // duplicates.
            if(finalName != null)
                captureNames += finalName
        }

        //Return
        resultIntent.putParcelableArrayListExtra("camera-result", ArrayList(resultList))

        // Cleanup the data directory, now we are finished with this.
        ImageSaver.companion.clearTemporaryFiles(this, null)
        return resultIntent
    }

    private fun updateToolbar(fragment: CameraBaseFragment?) {
        val fr = if(fragment is CameraBaseFragment) fragment else null

        // Update navigation toolbar
        //
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        val toolbarParams: ViewGroup.LayoutParams = toolbar.layoutParams
        // A step with no fragment or a zero title resource gets a hidden title and a transparent
        // bar. Otherwise the bar is filled with the theme's colorPrimary only when the step has an
        // overlay.
        if(fr != null && fr.titleResId != 0) {
            val theme = supportActionBar?.themedContext?.theme
            if(theme != null && fr.hasOverlay()) {
                val colorPre = TypedValue()
                theme.resolveAttribute(R.attr.colorPrimary, colorPre, true)
                toolbar.setBackgroundColor(colorPre.data)
            }  else {
                toolbar.setBackgroundColor(Color.TRANSPARENT)
            }

            toolbarTitleView.text = resources.getString(fr.titleResId)
            toolbarTitleView.visibility = View.VISIBLE
        }  else {
            toolbar.setBackgroundColor(Color.TRANSPARENT)
            toolbarTitleView.text = ""
            toolbarTitleView.visibility = View.GONE
        }

        // Update the toolbar width
        //
        toolbarParams.width = if(fr != null && (fr.isAutoStart || fr.isReady2)) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

        // Titles are start-aligned only for a known fragment whose strip is hidden; otherwise,
        // including when there is no fragment, they are centered.
        if(fr != null && !fr.isStripVisible) {
            toolbarTitleView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            toolbarTitleView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        } else {
            toolbarTitleView.gravity = Gravity.CENTER
            toolbarTitleView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
    }

    /**
     * Keeps the map pointing at the live instance, so later navigation to this code shows the same
     * fragment.
     */
    override fun onStepEntered(position: CaptureStep, fragment: CameraBaseFragment) {
        fragments[position.code] = fragment
        updateToolbar(fragment)
    }

    /**
     * Progress and per-step results are not handled here; results are read from the controller
     * when the Done step arrives.
     */
    override fun onProgress(position: CaptureStep, current: Int, total: Int) {

    }

    override fun onResult(position: CaptureStep, result: CameraBaseFragment.CameraResult) {

    }

    /**
     * The finished step is treated as the destination: Cancel ends with RESULT_CANCELED, Done
     * returns the results, and any other step is navigated to by its code.
     */
    override fun onStepFinished(position: CaptureStep) {
        when(position) {
            CaptureStep.Cancel -> {setResult(Activity.RESULT_CANCELED, Intent()); finish()}
            CaptureStep.Done -> {
                // Return only the known results, anything else is ignored.
                //
                handleResults(manager.results.filter { !it.isUnknownActivity })
                finish()
            }
            else -> navigateTo(position.code)
        }
    }

    /**
     * super is not called, so back never closes the activity directly; the controller decides what
     * reset does.
     */
    override fun onBackPressed() {
        // Intercept the back button and pass it to the manager
        //
        manager.reset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val act = intent.extras?.getParcelableArrayList<ActivityConfig>("assessments")
        // The restored step code defaults to the finder's default step when the key is absent, and
        // is null on a fresh start.
        val state = savedInstanceState?.let {
            it.getInt(STATE_ACTIVE_POSITION, CaptureStep.FINDER.defaultStep.code)
        }

        // Create the manager object so that it can be used by all fragments
        //
        manager = CameraBaseFragment.STYLES.createController(
            this,
            act,
            this,
            CaptureStep.FINDER.fromCode(state),
            AppSettings.getInstance(applicationContext).isCameraCaptureGuidance)
        super.onCreate(savedInstanceState)

        // Needed for toolbar setup
        //
        setSupportActionBar(findViewById(R.id.main_toolbar))
        toolbarTitleView = findViewById(R.id.toolbar_title)

        // Setup this before creating fragments below
        //
        val camera = CameraType.companion.fromId(intent.extras?.getString("camera_module"))

        // Add in fragments
        //
        fragments[CaptureStep.Intro1DipFragment.code] = CameraDipIntroFragment()
        fragments[CaptureStep.Intro2TimerFragment.code] = CameraTimerPage()
        fragments[CaptureStep.Intro3TestingFragment.code] = CameraTestingFragment()
        fragments[CaptureStep.Intro4CaptureFragment.code] = CameraCaptureIntroFragment()
        fragments[CaptureStep.Intro5DistanceFragment.code] = CameraDistanceIntroFragment()
        fragments[CaptureStep.Intro6LightFragment.code] = CameraIntroFragment()
        fragments[CaptureStep.Intro7ErrorsFragment.code] = Intro7ErrorsFragment()

        fragments[CaptureStep.CaptureFragment.code] = CameraCaptureFragment().setCameraModule(camera)
        fragments[CaptureStep.DetectionFragment.code] = CameraDetectionFragment()

        // Show the custom animation version the first time
        //
        if (savedInstanceState == null) {
            navigateTo(manager.captureStep.code)
        }
    }

    // For custom key handling
    //
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys are consumed and forwarded, so they do not change the volume while this
        // screen is open.
        return if((keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            VolumeKeyController.companion.sendKeyEvent(this, keyCode)
            true
        } else {
            // otherwise let super handle the event
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up button behaves like back and resets the controller instead of leaving.
            android.R.id.home -> {
                manager.reset()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to rebuild the controller at the same step.
        outState.putInt(STATE_ACTIVE_POSITION, manager.captureStep.code)
    }
}
