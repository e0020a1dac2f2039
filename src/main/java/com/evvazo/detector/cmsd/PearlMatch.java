/*
 * Holds one match from the native matcher: four corner points, a reliability score, persistence
 * and age. Width, height and center are derived once in the constructor. Detector turns the
 * corners into OpenCV point lists, either for the whole quad or for a band cut along two of its
 * edges, to drive perspective warps.
 */
package com.evvazo.detector.cmsd;

import android.graphics.Point;

import androidx.annotation.Keep;

import org.opencv.core.MatOfPoint2f;

/**
 * Kept from shrinking and renaming because native code returns arrays of this class.
 */
@Keep
public final class PearlMatch {
    public static final Companion Companion = new Companion();
    private final long age;
    private final Point center;
    private final int height;
    private final Point p1;
    private final Point p2;
    private final Point p3;
    private final Point p4;
    private final int persistence;
    private final float reliability;
    private final int width;

    public PearlMatch(Point p1, Point p2, Point p3, Point p4, float reliability, int persistence, long age) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.reliability = reliability;
        this.persistence = persistence;
        this.age = age;
        // Width is the p1–p2 distance and height the p1–p4 distance, truncated: corners (0,0) and
        // (3,4) give 5.
        this.width = Companion.computeDistance(this.p1, this.p2);
        this.height = Companion.computeDistance(this.p1, this.p4);
        // The center uses integer division of the summed coordinates, so x values summing to 10
        // give 2.
        this.center = new Point((this.p1.x + this.p2.x + this.p3.x + this.p4.x) / 4, (this.p1.y + this.p2.y + this.p3.y + this.p4.y) / 4);
    }

    public final long getAge() {
        return this.age;
    }

    public final Point getCenter() {
        return this.center;
    }

    public final Point getP1() {
        return this.p1;
    }

    public final Point getP2() {
        return this.p2;
    }

    public final Point getP3() {
        return this.p3;
    }

    public final Point getP4() {
        return this.p4;
    }

    public final int getPersistence() {
        return this.persistence;
    }

    public final float getReliability() {
        return this.reliability;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Lists p4, p3, p2, p1, which the warp maps to the output's top-left, top-right, bottom-right
     * and bottom-left.
     */
    public final MatOfPoint2f toMatOfPoint2f(int orientation) {
        return new MatOfPoint2f(new org.opencv.core.Point[]{Companion.copyPoint(this.p4), Companion.copyPoint(this.p3), Companion.copyPoint(this.p2), Companion.copyPoint(this.p1)});
    }

    // Corners of the band between the fractions from and to along the p4-p1 and p3-p2 edges.
    public final MatOfPoint2f toMatOfPoint2f(int orientation, double from, double to) {
        return new MatOfPoint2f(new org.opencv.core.Point[]{Companion.interpolate(this.p4, this.p1, from), Companion.interpolate(this.p3, this.p2, from), Companion.interpolate(this.p3, this.p2, to), Companion.interpolate(this.p4, this.p1, to)});
    }

    public static final class Companion {
        private Companion() {
        }

        private final org.opencv.core.Point copyPoint(Point point) {
            return new org.opencv.core.Point(point.x, point.y);
        }

        /**
         * Linear interpolation, where fraction 0 gives from and 1 gives to; from (0,100) to (0,0)
         * at 0.25 gives (0,75).
         */
        private final org.opencv.core.Point interpolate(Point from, Point to, double fraction) {
            return new org.opencv.core.Point(from.x + ((to.x - from.x) * fraction), from.y + ((to.y - from.y) * fraction));
        }

        private final int computeDistance(Point first, Point second) {
            return (int) Math.hypot(Math.abs(first.x - second.x), Math.abs(first.y - second.y));
        }
    }
}
