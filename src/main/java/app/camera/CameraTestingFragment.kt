/*
 * Shows a testing screen with up to three strip images, one each for LH, FSH and PdG, along with a
 * rotated camera-feed hint and a button that starts the camera through the controller. In
 * onViewCreated, each strip's visibility is set from the controller's assessments. A posted
 * callback then places four guidelines around the strip area, based on how many strips ended up
 * visible. The skip menu item switches the torch off and consumes the event.
 */
package app.camera

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import app.activity3.ActivityType

import com.evvazo.pearl.R

class CameraTestingFragment :
	CameraBaseFragment(R.layout.fragment_camera_intro3_testing)
{
	private lateinit var rotateAnimation: Animation
	private lateinit var infoFeedText: TextView

	private lateinit var leftGuideStrip: Guideline
	private lateinit var leftGuideText: Guideline
	private lateinit var rightGuideStrip: Guideline
	private lateinit var rightGuideText: Guideline

	private lateinit var stripsArea: LinearLayout
	private lateinit var stripImageLh: ImageView
	private lateinit var stripImageFsh: ImageView
	private lateinit var stripImagePdg: ImageView

	private lateinit var actionButton: Button

	/**
	 * These base-class flags are set at construction, before any view exists: strips hidden, auto
	 * start on, and not ready.
	 */
	init
	{
		isStripVisible = false
		isAutoStart = true
		setReady(false)
		titleResId = R.string.camera_testing_title
	}

	//-----------------------------------------------------------------------------------------------

	private fun onActionClick(view: View)
	{
		controller?.startCamera()
	}

	private fun updateGuides()
	{
		// Calculate the number of strips visible
		val stripViews = arrayOf(stripImageLh, stripImageFsh, stripImagePdg)
		// Only strips left visible by the setStripsVisibility calls are counted, so updateGuides
		// must run after those calls.
		val stripCount = stripViews.count { it.visibility == View.VISIBLE }

		// Calculate the multiplier on the stripArea width:
		// - 2 = use half the width (when at most one strip is shown)
		// - 4 = use a quarter of the width (when more than one strip is shown)
		val stripMultiplier = if (stripCount > 1) 4.0 else 2.0

		// Get the margin between the strip and the label guides
		val textOffset = resources.getDimensionPixelOffset(R.dimen.camera_timer_info_left_margin)

		// Set the strip guides to within the strip area
		var leftParams = leftGuideStrip.layoutParams as ConstraintLayout.LayoutParams
		// Example: with left 100 and width 400 and two strips visible, this guide goes to 100 +
		// 400/4 = 200 and the right guide to 500 - 100 = 400. With one strip visible, both guides
		// meet at 300, the middle of the area.
		leftParams.guideBegin = stripsArea.left + (stripsArea.width / stripMultiplier).toInt()
		leftGuideStrip.layoutParams = leftParams

		var rightParams = rightGuideStrip.layoutParams as ConstraintLayout.LayoutParams
		rightParams.guideBegin = stripsArea.right - (stripsArea.width / stripMultiplier).toInt()
		rightGuideStrip.layoutParams = rightParams

		// Set the text guides to the edge of the strip area,
		// offset by the required margins
		leftParams = leftGuideText.layoutParams as ConstraintLayout.LayoutParams
		// The text guides sit outside the strip area by textOffset, to the left of its left edge
		// and to the right of its right edge.
		leftParams.guideBegin = stripsArea.left - textOffset
		leftGuideText.layoutParams = leftParams

		rightParams = rightGuideText.layoutParams as ConstraintLayout.LayoutParams
		rightParams.guideBegin = stripsArea.right + textOffset
		rightGuideText.layoutParams = rightParams
	}

	private fun onViewPosted()
	{
		updateGuides()
	}

	//-----------------------------------------------------------------------------------------------

	override fun onOptionsItemSelected(item: MenuItem): Boolean
	{
		if (item.itemId == R.id.action_camera_skip)
		{
			controller?.setTorch(false)
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		val stripBackground: ImageView = view.findViewById(R.id.stripBackgroundImage)
		stripsArea = view.findViewById(R.id.stripsArea)

		stripImageLh = view.findViewById(R.id.stripImage1)
		stripImageFsh = view.findViewById(R.id.stripImage2)
		stripImagePdg = view.findViewById(R.id.stripImage3)

		leftGuideStrip = view.findViewById(R.id.leftGuideStrip)
		leftGuideText = view.findViewById(R.id.leftGuideText)
		rightGuideStrip = view.findViewById(R.id.rightGuideStrip)
		rightGuideText = view.findViewById(R.id.rightGuideText)

		val assessments = controller?.assessments

		// Each call passes one strip and the activity type whose assessment decides its
		// visibility. The controller may be null, in which case assessments is null as well.
		setStripsVisibility(arrayOf(stripImageLh), assessments, ActivityType.MeasureLH)
		setStripsVisibility(arrayOf(stripImageFsh), assessments, ActivityType.MeasureFSH)
		setStripsVisibility(arrayOf(stripImagePdg), assessments, ActivityType.MeasurePdG)

		// ---------------------------

		infoFeedText = view.findViewById(R.id.infoCameraFeedText)
		rotateAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate_vertical)
		// fillAfter keeps the text in the animation's end pose instead of snapping back once the
		// animation finishes.
		rotateAnimation.fillAfter = true
		infoFeedText.animation = rotateAnimation

		// ---------------------------

		actionButton = view.findViewById(R.id.timerButton)
		actionButton.setOnClickListener { onActionClick(it) }

		// Posted so that updateGuides reads stripsArea's left, right and width after layout; read
		// directly here, they would not yet be measured.
		view.post { onViewPosted() }
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
	{
		inflater.inflate(R.menu.camera_testing_toolbar_menu, menu)
	}
}
