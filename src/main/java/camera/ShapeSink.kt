package camera

import android.graphics.Point

/** Receives the quadrilaterals found in a source frame, in source-frame coordinates. */
interface ShapeSink {
    fun addQuad(
        rotation: Int, p1: Point, p2: Point, p3: Point, p4: Point, until: Float, filter: Int,
        colorIndex: Int, code: String?
    )
}
