/*
 * Drags a view inside its RelativeLayout parent by rewriting its left and top margins: a down
 * event records the finger's offset from the view's corner, each move applies it clamped to the
 * parent, and up resets it and notifies the listener.
 */
package app.ui.drag

import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import app.ui.listener.DragListener

/**
 * Centralized class for dragging a view to relocate on the screen.
 */
class DragTouchListener(private val listener: DragListener?) : View.OnTouchListener {
	private var offsetX = 0
	private var offsetY = 0
	
	override fun onTouch(v: View, event: MotionEvent?): Boolean {
		if (null == event) {
			return false
		}
		return when (event.action and MotionEvent.ACTION_MASK) {
			MotionEvent.ACTION_DOWN -> {
				val x = event.rawX.toInt()
				val y = event.rawY.toInt()
				val lParams = v.layoutParams as RelativeLayout.LayoutParams
				// The offset keeps the grab point fixed: touching at rawX 150 on a view with
				// leftMargin 100 stores 50.
				offsetX = x - lParams.leftMargin
				offsetY = y - lParams.topMargin
				true
			}
			MotionEvent.ACTION_UP -> {
				offsetX = 0
				offsetY = 0
				
				// notify listener that dragging is over
				listener?.onDragEnded()
				true
			}
			MotionEvent.ACTION_MOVE -> {
				val x = event.rawX.toInt()
				val y = event.rawY.toInt()
				val lParams = v.layoutParams as RelativeLayout.LayoutParams
				val layout = v.parent as RelativeLayout
				
				// apply left movement
				lParams.leftMargin = x - offsetX
				if (lParams.leftMargin < 0) {
					lParams.leftMargin = 0
				}
				// Checked after the zero clamp, so a view wider than its parent ends with a
				// negative margin.
				if (lParams.leftMargin + v.width > layout.width) {
					lParams.leftMargin = layout.width - v.width
				}
				
				// apply top movement
				lParams.topMargin = y - offsetY
				if (lParams.topMargin < 0) {
					lParams.topMargin = 0
				}
				if (lParams.topMargin + v.height > layout.height) {
					lParams.topMargin = layout.height - v.height
				}
				
				// Reassigning the params makes the view request a new layout with the changed
				// margins.
				v.layoutParams = lParams
				
				// notify listener about view movement
				listener?.onDragMoved(v, lParams.leftMargin, lParams.topMargin)
				
				v.invalidate()
				true
			}
			else -> false
		}
	}
}
