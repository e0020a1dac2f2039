/*
 * Shows the captured image and the detected strip, and lays draggable pad views over them so each
 * sample area can be aligned by hand. Pads are placed from controller points or from strip
 * geometry, and hidden pads become fixed control samplers. Each pad move bumps a shared counter
 * and posts a recalculation to the camera handler thread. That pass drains the counter, resamples
 * every pad, then hands off to the UI thread to analyze quality, build and stash the result, and
 * enable the action button. Pads must be added only after layout, because their placement reads
 * area widths and heights.
 */
package app.camera

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity3.ActivityConfig
import app.activity3.ActivityType
import app.evrilix.ColorSpaceConverter
import app.evrilix.PadResult
import app.evrilix.TestStripResult
import app.listener.PadMoveListener
import app.model.AppSettings
import app.model.Moment
import app.model.NumberFormatKt
import app.license.Counter
import app.util.Toaster
import app.ui.drag.DragTouchListener
import activities.CaptureKind
import activities.PhotoItem
import com.evvazo.capture.DetectionType
import com.evvazo.capture.TestStrip
import com.evvazo.pearl.R
import imaging.ImageSaver
import imaging.ImageScaling
import logging.CrashlyticsLogger
import sampling.ControlTestSampler
import sampling.DraggablePad
import sampling.ItemBase

/**
 * Forwards to NumberFormatKt with the given decimal count; the log lines below always pass 2.
 */
private fun Double.formatDouble(decimals: Int) = NumberFormatKt.formatDouble(this, decimals)

/**
 * Align camera strip with analysis areas.
 */
class CameraAlignFragment : CameraBaseFragment(R.layout.fragment_camera_align), PadMoveListener {
    /* Current processing info... */
    @Volatile private var isProcessing = false
    // Number of pad moves not yet handled by a recalculation pass; onPadMoved adds one per move
    // and recalculatePads swaps it back to zero.
    private val workQueue = Counter(0)
    // Passes actually run, and moves folded into a pass beyond the first; both appear only in the
    // quality log line.
    private var processedCount = 0
    private var skippedCount = 0

    /* Root view of the fragment. */
    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var viewFrame: View
    private lateinit var actionButton: Button
    // Holds one DraggablePad per visible strip pad and one ControlTestSampler per hidden pad, in
    // strip order. It is rebuilt by addPadViews, read on the camera handler thread by
    // recalculatePads, and read on the UI thread by reportAlignment.
    private val pads = mutableListOf<ItemBase>()
    // Set by reportAlignment; saveResultImage needs both this and relativeResult to be non-null
    // before it saves anything.
    private var alignResult: TestStripResult? = null
    private var relativeResult: PadResult? = null

    init {
        setTitleResId(R.string.camera_align_title)
        setHasOverlay(false)
        setAutoStart(true)
    }

    /**
     * Add the pad views to the rectangle view.
     */
    private fun addPadViews(view: View, strip: TestStrip, config: ActivityConfig) {
        val drawable = getPadDrawable()
        val centerArea = view.findViewById<RelativeLayout>(R.id.centerArea)
        var leftArea = view.findViewById<RelativeLayout>(R.id.leftArea)
        val rightArea = view.findViewById<RelativeLayout>(R.id.rightArea)
        // Free space between an area and a pad, in pixels; for example, a 48-unit area and a
        // 32-unit pad leave 16, and frames are inset by half of that.
        val areaPadding = (resources.getDimension(R.dimen.camera_align_area_width)
                - resources.getDimension(R.dimen.camera_align_pad_width)).toInt()

        // With the pad layout setting on, pads go into the right area; the resulting leftArea ==
        // rightArea check is passed on to DraggablePad.
        if (AppSettings.getInstance(requireContext().applicationContext).isPadLayout) {
            leftArea = rightArea
        }

        // Cleared first so that a second call does not append duplicate items.
        pads.clear()
        strip.pads2.forEachIndexed { index, pad ->
            if (pad.visible) {
                val imageView = View(context)
                imageView.background = drawable
                val width = resources.getDimension(R.dimen.camera_align_pad_width).toInt()
                val params = RelativeLayout.LayoutParams(width, width)
                // The pad's top offset within the strip, used for vertical placement only when the
                // controller has no point for this pad.
                val frameLoc = pad.size.top
                this.positionPad(params, leftArea, centerArea, strip, frameLoc,
                        this.controller?.findPoint(pad.name))
                leftArea.addView(imageView, params)

                // Each visible pad gets a selection frame in the centre area at the same top
                // margin, so the frame tracks the pad's row.
                val selectionFrame = View(context)
                selectionFrame.setBackgroundResource(STYLES.getStripFrame(config.activityType))
                val frameParams = createFrameParams(centerArea, params, areaPadding)
                centerArea.addView(selectionFrame, frameParams)

                val padCalibration = strip.findCalibration(pad.name)
                val padItem = DraggablePad(pad.name, index, selectionFrame, padCalibration,
                        leftArea == rightArea, this)
                imageView.setOnTouchListener(DragTouchListener(padItem))
                pads.add(padItem)
            } else {
                val padCalibration = strip.findCalibration(pad.name)
                // Hidden pads get no view; they sample a fixed frame as wide as the centre area
                // minus the padding and as tall as a selection frame.
                val padSampler = ControlTestSampler(pad.name, index, centerArea.width - areaPadding,
                        resources.getDimension(R.dimen.camera_align_selection_frame_height).toInt(),
                        padCalibration)
                pads.add(padSampler)
            }
        }
        // Runs only after every item exists, so each item can see the full list when processing.
        for (item2 in this.pads)
            item2.process(this.pads)
    }

    /**
     * Create the parameters used to position the item view on the frame.
     */
    private fun createFrameParams(centerArea: RelativeLayout, params: RelativeLayout.LayoutParams, areaPadding: Int): RelativeLayout.LayoutParams {
        val frameParams = RelativeLayout.LayoutParams(centerArea.width - areaPadding,
                resources.getDimension(R.dimen.camera_align_selection_frame_height).toInt())
        // A half-padding inset, floored at 0 when the pad is wider than the area.
        frameParams.leftMargin = areaPadding / 2
        if (frameParams.leftMargin < 0)
            frameParams.leftMargin = 0
        // The top margin is copied from the pad params, so positionPad must already have run on
        // them.
        frameParams.topMargin = params.topMargin
        return frameParams
    }

    /**
     * Position the specified pad on the correct location on the view.
     */
    private fun positionPad(params: RelativeLayout.LayoutParams, leftArea: RelativeLayout, centerArea: RelativeLayout, testStrip: TestStrip, frameLoc: Float, position: Point?) {
        // A known point centres the pad on x and centres the frame height on y; for example, x=100
        // with width 64 gives leftMargin 68. The top is then pulled up so the frame stays inside
        // the centre area.
        if (position != null) {
            val frameHeight = resources.getDimension(R.dimen.camera_align_selection_frame_height).toInt()
            params.leftMargin = position.x - (params.width / 2)
            params.topMargin = position.y - (frameHeight / 2)
            if (params.topMargin + frameHeight >= centerArea.height)
                params.topMargin = centerArea.height - frameHeight
        } else {
            // The fallback centres the pad horizontally, then offsets it by frameLoc's share of
            // the strip height. For example, area height 1000, pad 64, frameLoc 50 and strip
            // height 200 give 32 + 936 × 0.25 = 266. A zero strip height skips the division.
            params.leftMargin = (leftArea.width - params.width) / 2
            params.topMargin = if (testStrip.rect.height().toInt() == 0) params.height / 2 else params.height / 2 + ((leftArea.height - params.height) * (frameLoc / testStrip.rect.height())).toInt()
        }
        // The clamps keep the pad horizontally within the area and its top at or below 0. The last
        // clamp caps the top so that at least half the pad's height stays inside the area.
        if (params.leftMargin < 0)
            params.leftMargin = 0
        if (params.leftMargin + params.width >= leftArea.width)
            params.leftMargin = leftArea.width - params.width
        if (params.topMargin < 0)
            params.topMargin = 0
        if (params.topMargin + (params.height / 2) >= leftArea.height)
            params.topMargin = leftArea.height - (params.height / 2)
    }

    /**
     * Get the drawable that is used as a sampling pad.
     */
    private fun getPadDrawable(): Drawable {
        return ImageScaling.companion.loadTintedDrawableFromColorRes(requireContext(),
                R.drawable.ic_pad_black_80dp, R.color.camera_pad)
    }

    /**
     * Get the label for the currently rendered strip.
     */
    private fun getStripLabel(activityType: ActivityType): String {
        // Activity types other than these three give an empty label, which then goes into the
        // header strings as is.
        return when (activityType) {
            ActivityType.MeasureLH ->
                this.resources.getString(R.string.strip_lh)
            ActivityType.MeasureFSH ->
                this.resources.getString(R.string.strip_fsh)
            ActivityType.MeasurePdG ->
                this.resources.getString(R.string.strip_pdg)
            else -> ""
        }
    }

    /**
     * Recalculate pad values based on the the new selection.
     */
    private fun recalculatePads(source: Bitmap, name: String, strip: TestStrip) {
        var current: Int
        try {
            // Runs on the camera handler thread. Each pass takes every queued move at once, so one
            // pass serves them all. For example, if three moves arrive during a pass, the next
            // pass sees 3, adds 1 to processedCount and adds 2 to skippedCount.
            isProcessing = true

            // Process until no further moves are queued; extra queued moves are counted as skipped.
            while (true) {
                current = workQueue.getAndSet(0)
                if (current <= 0) {
                    // Clear the flag first, then look again, so a move counted in between is not
                    // left for a pass that never runs.
                    isProcessing = false
                    current = workQueue.getAndSet(0)
                    if (current <= 0) break
                    isProcessing = true
                }

                // Each pad is resampled from its own sampleArea of the source bitmap, using its
                // configured calibration and conversion.
                for (pad in pads)
                    pad.update(ColorSpaceConverter.companion.convert(source, pad.sampleArea, pad.configuration.calibration, pad.configuration.conversion), source, pad.sampleArea)

                processedCount++
                skippedCount += (current - 1)
            }
        }
        catch (throwable: Throwable) {
            // A failure ends the loop. The flag is still cleared and the report is still posted,
            // with whatever results the pads hold.
            throwable.printStackTrace()
        }
        finally {
            isProcessing = false
        }
        // The report touches views, so it runs on the UI thread; with no activity attached,
        // nothing reports and the button stays disabled.
        activity?.runOnUiThread {
            reportAlignment(name, strip)
        }
    }

    // Logs each pad and asks the strip for an overall quality. It builds the result from the pad
    // results, with a detection type corrected by whether any pad matched. It then stashes that
    // result and enables the action button.
    private fun reportAlignment(name: String, strip: TestStrip) {
        clearLog()
        logMessage("processing item: ${this.controller?.alignmentInfo?.current} / ${this.controller?.alignmentInfo?.size}")
        logMessage("recalculating on move: \"${name}\"")
        for (pad in pads)
            logMessage("${pad.name}: ${pad.sampleArea} - ${(pad.result?.value?.mean ?: 0.0).formatDouble(2)} (err: ${(pad.result?.error ?: 0.0).formatDouble(2)})")
        var quality = strip.analyze(pads)
        // Pads without a result are dropped, so this array can be shorter than the pad list.
        val results = pads.mapNotNull { it.result }.toTypedArray()
        val suffix = this.controller?.status
        val ctx = requireContext()
        val detection = DetectionType.companion.applyCorrection(this.controller?.strip, pads.any { it.isMatched })
        // Two photo records are attached: a raw JPEG capture at the thumbnail path, and a final
        // PNG at the described file path for the controller status. Both are stamped with the
        // current moment.
        val result = strip.buildResult(results, detection,
                PhotoItem(Moment.companion.nowPlus(0.0), ImageSaver.companion.getCaptureThumbnailFile(ctx, null).absolutePath, CaptureKind.RawCapture, ImageSaver.companion.jpegMimeType),
                PhotoItem(Moment.companion.nowPlus(0.0), ImageSaver.companion.getScaledDescribedFile(ctx, suffix).absolutePath, CaptureKind.FinalResult, ImageSaver.companion.pngMimeType))
        val relative = result.relativeResult
        logMessage("overall quality: ${quality} (count: ${processedCount}, skipped: ${skippedCount})")
        logMessage("relative result: ${if (relative == null) "-none-" else "${relative.value.mean.formatDouble(2)} (err: ${relative.error.formatDouble(2)})"}")
        logMessage("good enough: ${strip.isAcceptable(quality)}")

        // Stash the result for later use.
        alignResult = result
        relativeResult = relative
        actionButton.isEnabled = true
    }

    // Proceeds only when a stashed result, relative result, controller, primary bitmap and context
    // all exist; otherwise it shows a failure toast.
    private fun saveResultImage(view: View) {
        val result = this.alignResult
        val relative = this.relativeResult
        val activity = this.controller
        val source = activity?.primaryBitmap
        val ctx = context

        if (result != null && relative != null && activity != null && source != null && ctx != null) {
            try {
                // Draw frame and annotate the image, then save.
                val bitmap = activity.testStrip.renderReport(ctx, source, result.results, result.detectionType)
                // The rendered bitmap is saved before it is recycled, and it is not touched after
                // that. A failure anywhere here is only logged, with no toast and no result shown.
                ImageSaver.companion.saveDescribedImage(ctx, this.controller?.status, bitmap)
                bitmap.recycle()
                activity.showResult(result, relative)
            }
            catch (throwable: Throwable) {
                CrashlyticsLogger.companion.logError("CameraAlignFragment", "Unable to create result image", throwable)
            }
        }
        else Toaster.show(this, R.string.toast_camera_align_image_creation_failure)
    }

    private fun postPadLayout(view: View, testStrip: TestStrip) {
        // Deferred to the view's message queue, so it runs after any work already posted, such as
        // addPadViews.
        val layoutListener = Runnable { layoutPadsFromStrip(testStrip) }
        view.post(layoutListener)
    }

    /**
     * Layout all pads based on the strip size information.
     */
    private fun layoutPadsFromStrip(testStrip: TestStrip) {
        // Simulates a move for every strip pad without cancelTouched, so each one counts and posts
        // a pass. Passes that find the counter already drained simply report once more.
        testStrip.pads2.forEachIndexed { index, pad -> onPadMoved((index), pad.name, false) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_camera_cancel -> {
                // Cancel clears the current frame, and skip moves on to the next capture; both
                // consume the event.
                controller?.clearFrame()
                true
            }
            R.id.action_camera_skip -> {
                controller?.captureNext()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Update the button state for viewing report.
        this.actionButton.isEnabled = false

        // Post the aligned layout.
        this.controller?.let {
            postPadLayout(this.rootView, it.testStrip)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.rootView = view
        this.actionButton = view.findViewById(R.id.alignedButton)

        // Update the button text based on alignment info.
        this.controller?.alignmentInfo.let {
            if (it == null || it.isComplete())
                this.actionButton.setText(R.string.camera_align_action_button_done)
            else
                this.actionButton.setText(R.string.camera_align_action_button_continue)
        }
        // Disable the button until the pads have been processed.
        this.actionButton.isEnabled = false
        // Setup click handler to save and display the result.
        this.actionButton.setOnClickListener { saveResultImage(it) }

        this.imageView = view.findViewById(R.id.contentPreview)
        val bitmap = this.controller?.bitmap
        if (bitmap != null) {
            logMessage("setting original image...")
            this.imageView.setImageBitmap(bitmap)
        } else {
            // Landscape restores the cached pair rotated by 270; the overlay is drawn onto the
            // cached image before it is shown.
            val targetRotation = if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 270 else 0
            val (cachedImage, cachedOverlay) = ImageSaver.companion.loadScaledPair(this.requireContext(), this.controller?.status, targetRotation)
            if (cachedImage != null && cachedOverlay != null) {
                logMessage("setting restored-state image...")
                this.controller?.drawOverlay(cachedImage, cachedOverlay)
                this.imageView.setImageBitmap(cachedImage)
            }
        }

        this.controller?.secondaryBitmap?.let {
            logMessage("setting detected strip image preview...")
            val resolved = this.controller?.resultBitmap
            val settings = AppSettings.getInstance(this.requireContext().applicationContext)
            // The pad layout setting swaps which side shows the detected strip and which shows the
            // resolved bitmap.
            val left = view.findViewById<ImageView>(if (settings.isPadLayout) R.id.leftFullStrip else R.id.rightFullStrip)
            val right = view.findViewById<ImageView>(if (settings.isPadLayout) R.id.rightFullStrip else R.id.leftFullStrip)
            left.setImageBitmap(it)
            if (resolved != null)
                right.setImageBitmap(resolved)
        }

        this.viewFrame = view.findViewById(R.id.viewFrame)
        val config = this.controller?.assessment
        if (config != null)
            this.viewFrame.setBackgroundResource(STYLES.getStripFrame(config.activityType))

        // Use controller info if available...
        val activity = this.controller
        if (activity != null && config != null) {
            val stripCounter = view.findViewById<TextView>(R.id.stripCounterText)
            val alignmentInfo = activity.alignmentInfo
            val label = getStripLabel(activity.assessment.activityType)
            // A run of zero or one strips uses the single header; otherwise the header shows
            // current and size.
            if (alignmentInfo.size <= 1)
                stripCounter.text = this.resources.getString(R.string.camera_align_header_strip_single, label)
            else
                stripCounter.text = this.resources.getString(R.string.camera_align_header_strip_with_counter, alignmentInfo.current, alignmentInfo.size, label)

            // Wait for the view to be laid out, then add the pads.
            view.post {
                addPadViews(view, activity.testStrip, config)
                postPadLayout(view, activity.testStrip)
            }
        }
    }

    /**
     * Respond to a pad being moved by recalculating the relative results.
     */
    override fun onPadMoved(index: Int, name: String, cancelTouched: Boolean) {
        // The move is counted before the early return, so a running pass picks it up through its
        // recheck instead of starting another pass.
        workQueue.incrementAndGet()
        if (cancelTouched && isProcessing) return

        val source = this.controller?.primaryBitmap
        val testStrip = this.controller?.testStrip
        if (source != null && testStrip != null) {
            clearLog()
            logMessage("recalculating on move: \"$name\"")
            actionButton.isEnabled = false
            // The flag is set before posting, so later cancelTouched moves are folded into this
            // pass rather than queued as new ones.
            isProcessing = true
            for (pad in pads)
                logMessage("${pad.name}: ${pad.sampleArea}")
            cameraHandler?.post {
                recalculatePads(source, name, testStrip)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.controller?.let { activity ->
            inflater.inflate(R.menu.camera_align_toolbar_menu, menu)
            val cancelItem = menu.findItem(R.id.action_camera_cancel)
            val skipItem = menu.findItem(R.id.action_camera_skip)
            val info = activity.alignmentInfo
            // Skip shows while alignment is incomplete or the activity is running, and only if
            // skipping is allowed; cancel shows otherwise, so exactly one of the two is visible.
            val canSkip = (!info.isComplete() || activity.isRunning) && info.canSkip()
            cancelItem.isVisible = !canSkip
            skipItem.isVisible = canSkip
        }
    }

    companion object
}
