/*
 * Describes one drawable object: an image resource id, weight values and an angle fixed at
 * construction, and an x/y position that callers set later. The bitmap is decoded from the
 * application's resources on the first getBitmap call and then reused by every later call.
 */
package com.ralrito.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrito.ITGApplication;

public class SpaceObject {
    /**
     * The weights and the angle stay at 0 when a shorter constructor is used; for example, new
     * SpaceObject(id) has weightX, weightY and angle all 0.
     */
    private float weightX;
    private float weightY;
    private int angle;

    private final int imgResId;
    private Bitmap bitmap;

    private int x;
    private int y;

    public SpaceObject(int imgResId) {
        this.imgResId = imgResId;
    }

    public SpaceObject(float weightX, float weightY, int imgResId) {
        this.imgResId = imgResId;
        this.weightX = weightX;
        this.weightY = weightY;
    }

    public SpaceObject(float weightX, float weightY, int imgResId, int angle) {
        this.imgResId = imgResId;
        this.weightX = weightX;
        this.weightY = weightY;
        this.angle = angle;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ITGApplication.getApp().getResources(), imgResId);
        }

        return bitmap;
    }

    /**
     * Returns null until getBitmap has decoded the image, so callers can look at the cached bitmap
     * without starting a decode.
     */
    public Bitmap getCreatedBitmap() {
        return bitmap;
    }

    public float getWeightX() {
        return weightX;
    }

    public float getWeightY() {
        return weightY;
    }

    public int getAngle() {
        return angle;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
