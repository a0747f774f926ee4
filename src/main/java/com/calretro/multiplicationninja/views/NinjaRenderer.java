/*
 * Loads a fixed set of vector drawables once, when the renderer is built, and offers draw methods
 * that paint one of them into a canvas the caller passes in. Each draw method saves the canvas,
 * moves the origin to (x, y), sizes the chosen drawable to width by height from that origin, draws
 * it and restores the canvas, so the caller's transform is unchanged afterwards. The face and
 * shuriken methods pick a drawable by index. drawNinjaScaling alternates between two frames using
 * timing state that this object keeps between calls. The drawables are shared across calls, so
 * their bounds are set again on every draw.
 */
package com.calretro.multiplicationninja.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.calretro.multiplicationninja.R;

/**
 * Its View base supplies getResources for loading the drawables; no onDraw is overridden here, so
 * nothing is drawn unless a caller hands a canvas to one of the methods below.
 */
public class NinjaRenderer extends View {
    // shuriken
    VectorDrawableCompat shuriken0;
    /**
     * Together with shuriken0 these are ten animation frames, chosen by drawShuriken's frame
     * argument from 0 to 9.
     */
    VectorDrawableCompat shuriken1;
    VectorDrawableCompat shuriken2;
    VectorDrawableCompat shuriken3;
    VectorDrawableCompat shuriken4;
    VectorDrawableCompat shuriken5;
    VectorDrawableCompat shuriken6;
    VectorDrawableCompat shuriken7;
    VectorDrawableCompat shuriken8;
    VectorDrawableCompat shuriken9;

    // face...
    VectorDrawableCompat ninjaFace15;
    /**
     * Sixteen faces, declared from the highest index down; drawNinjaFace maps index n to
     * ninjaFaceN for n from 0 to 14.
     */
    VectorDrawableCompat ninjaFace14;
    VectorDrawableCompat ninjaFace13;
    VectorDrawableCompat ninjaFace12;
    VectorDrawableCompat ninjaFace11;
    VectorDrawableCompat ninjaFace10;
    VectorDrawableCompat ninjaFace9;
    VectorDrawableCompat ninjaFace8;
    VectorDrawableCompat ninjaFace7;
    VectorDrawableCompat ninjaFace6;
    VectorDrawableCompat ninjaFace5;
    VectorDrawableCompat ninjaFace4;
    VectorDrawableCompat ninjaFace3;
    VectorDrawableCompat ninjaFace2;
    VectorDrawableCompat ninjaFace1;
    VectorDrawableCompat ninjaFace0;

    // ninja scaling frames
    VectorDrawableCompat ninjaScaling;
    /**
     * Plain and power variants each have two frames; drawNinjaScaling picks the variant by
     * enablePowerEffect and the frame by flipFrame.
     */
    VectorDrawableCompat ninjaScalingFlip;
    VectorDrawableCompat ninjaScalingPower;
    VectorDrawableCompat ninjaScalingFlipPower;

    // cartoon powers...
    VectorDrawableCompat ninjaSurprise;

    /**
     * Each of these three is drawn only by its own method and is sized on every call.
     */
    VectorDrawableCompat ninjaLaptop;
    VectorDrawableCompat powerupCalculator;

    VectorDrawableCompat powerupWhistle;

    /**
     * Frame currently shown by drawNinjaScaling; it keeps its value between calls and changes only
     * inside that method.
     */
    boolean flipFrame = false;
    /**
     * System.nanoTime reading taken at the last flip, in nanoseconds; it is only ever compared
     * with later nanoTime readings.
     */
    long lastFlipTime = 0L;

    public NinjaRenderer(Context context) {
        super(context);
        // getResources depends on the context passed to super, so loading has to come after that
        // call; creating every drawable here avoids reloading resources on each frame.
        loadDrawables();
    }

    // Pre-cache drawables...
    private void loadDrawables() {
        // cartoon ninja variants...
        ninjaScaling =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_scaling, null);
        ninjaScalingFlip =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_scaling_flip, null);
        ninjaScalingPower =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_scaling_pwr, null);
        ninjaScalingFlipPower =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_scaling_flip_pwr, null);

        // cartoon powers...
        ninjaSurprise =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_surprise, null);

        ninjaLaptop =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_laptop, null);
        powerupCalculator =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_powerup_ninja_calculator, null);

        powerupWhistle =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_powerup_ninja_whistle, null);

        // shuriken animation frames...
        shuriken0 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken0, null);
        shuriken1 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken1, null);
        shuriken2 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken2, null);
        shuriken3 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken3, null);
        shuriken4 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken4, null);
        shuriken5 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken5, null);
        shuriken6 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken6, null);
        shuriken7 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken7, null);
        shuriken8 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken8, null);
        shuriken9 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_shuriken9, null);

        // faces for the cartoon character...
        ninjaFace15 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_15, null);
        ninjaFace14 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_14, null);
        ninjaFace13 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_13, null);
        ninjaFace12 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_12, null);
        ninjaFace11 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_11, null);
        ninjaFace10 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_10, null);
        ninjaFace9 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_9, null);
        ninjaFace8 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_8, null);
        ninjaFace7 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_7, null);
        ninjaFace6 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_6, null);
        ninjaFace5 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_5, null);
        ninjaFace4 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_4, null);
        ninjaFace3 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_3, null);
        ninjaFace2 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_2, null);
        ninjaFace1 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_1, null);
        ninjaFace0 =
            VectorDrawableCompat.create(getResources(), R.drawable.vd_ninja_face_0, null);
    }

    // Draw the scaling ninja, alternating between two frames
    public void drawNinjaScaling(Canvas canvas, int width, int height, float x, float y, boolean enablePowerEffect) {
        canvas.save();
        canvas.translate(x, y);

        // Toggle frame every 300 ms
        if ((System.nanoTime() - lastFlipTime) > 300000000L) {
            // The flip is driven by draw calls, not by a timer, so the frame only changes when a
            // call arrives after the 300 ms threshold. Example: with calls every 150 ms, a call
            // 150 ms after a flip is below the threshold and one at exactly 300 ms is not strictly
            // greater, so the next flip comes on the call about 450 ms later.
            flipFrame = !flipFrame;
            lastFlipTime = System.nanoTime();
        }

        // The power flag chooses the variant and flipFrame chooses the frame within it, so four
        // drawables can appear here. Each is sized right before it is drawn, because the same
        // instance may have been drawn at another size earlier.
        if (enablePowerEffect) {
            if (flipFrame) {
                ninjaScalingFlipPower.setBounds(0, 0, width, height);
                ninjaScalingFlipPower.draw(canvas);
            } else {
                ninjaScalingPower.setBounds(0, 0, width, height);
                ninjaScalingPower.draw(canvas);
            }
        }
        else {
            if (flipFrame) {
                ninjaScalingFlip.setBounds(0, 0, width, height);
                ninjaScalingFlip.draw(canvas);
            } else {
                ninjaScaling.setBounds(0, 0, width, height);
                ninjaScaling.draw(canvas);
            }
        }
        canvas.restore();
    }    

    /**
     * Draws the face matching faceIndex, scaled to width x height with its top-left
     * corner at (x, y).
     */
    public void drawNinjaFace(Canvas canvas, int faceIndex, int width, int height, float x, float y) {
        canvas.save();
        // After the translate, bounds starting at (0, 0) put the face's top-left corner at (x, y)
        // in the caller's coordinates.
        canvas.translate(x, y);

        // Indexes 0 to 14 pick the matching face. Any other value, including a negative one, falls
        // through to ninjaFace15.
        switch (faceIndex) {          // Draw cartoon ninja...
            case 0:
                // draw ninja face
                ninjaFace0.setBounds(0, 0, width, height);
                ninjaFace0.draw(canvas);
                break;
            case 1:
                ninjaFace1.setBounds(0, 0, width, height);
                ninjaFace1.draw(canvas);
                break;
            case 2:
                ninjaFace2.setBounds(0, 0, width, height);
                ninjaFace2.draw(canvas);
                break;
            case 3:
                ninjaFace3.setBounds(0, 0, width, height);
                ninjaFace3.draw(canvas);
                break;
            case 4:
                ninjaFace4.setBounds(0, 0, width, height);
                ninjaFace4.draw(canvas);
                break;
            case 5:
                ninjaFace5.setBounds(0, 0, width, height);
                ninjaFace5.draw(canvas);
                break;
            case 6:
                ninjaFace6.setBounds(0, 0, width, height);
                ninjaFace6.draw(canvas);
                break;
            case 7:
                ninjaFace7.setBounds(0, 0, width, height);
                ninjaFace7.draw(canvas);
                break;
            case 8:
                ninjaFace8.setBounds(0, 0, width, height);
                ninjaFace8.draw(canvas);
                break;
            case 9:
                ninjaFace9.setBounds(0, 0, width, height);
                ninjaFace9.draw(canvas);
                break;
            case 10:
                ninjaFace10.setBounds(0, 0, width, height);
                ninjaFace10.draw(canvas);
                break;
            case 11:
                ninjaFace11.setBounds(0, 0, width, height);
                ninjaFace11.draw(canvas);
                break;
            case 12:
                ninjaFace12.setBounds(0, 0, width, height);
                ninjaFace12.draw(canvas);
                break;
            case 13:
                ninjaFace13.setBounds(0, 0, width, height);
                ninjaFace13.draw(canvas);
                break;
            case 14:
                ninjaFace14.setBounds(0, 0, width, height);
                ninjaFace14.draw(canvas);
                break;
            default:    // >= 15
                // Indexes of 15 and above, and negative ones, all land on this face, so a caller
                // stepping the index past 15 keeps getting this drawable.
                ninjaFace15.setBounds(0, 0, width, height);
                ninjaFace15.draw(canvas);
                break;
        }
        canvas.restore();
    }

    /**
     * Uses the same save, translate, size, draw and restore order as the other single-drawable
     * methods; width and height set the drawn size, not a clip.
     */
    public void drawNinjaSurprise(Canvas canvas, int width, int height, float x, float y) {
        canvas.save();
        canvas.translate(x, y);

        // draw ninja face
        ninjaSurprise.setBounds(0, 0, width, height);
        ninjaSurprise.draw(canvas);

        canvas.restore();
    }

    public void drawPowerupCalculator(Canvas canvas, int width, int height, float x, float y) {
        canvas.save();
        canvas.translate(x, y);

        // setBounds changes the shared drawable, so leaving it out would draw at whatever size the
        // previous call used.
        powerupCalculator.setBounds(0, 0, width, height);
        powerupCalculator.draw(canvas);

        canvas.restore();
    }

    public void drawNinjaLaptop(Canvas canvas, int width, int height, float x, float y) {
        canvas.save();
        canvas.translate(x, y);

        // As with the calculator, the size from the last call would stick if this line were
        // removed.
        ninjaLaptop.setBounds(0, 0, width, height);
        ninjaLaptop.draw(canvas);

        canvas.restore();
    }

    public void drawPowerupWhistle(Canvas canvas, int width, int height, float x, float y) {
        canvas.save();
        canvas.translate(x, y);

        // Bounds are relative to the translated origin, so (x, y) sets the position and width and
        // height set the size.
        powerupWhistle.setBounds(0, 0, width, height);
        powerupWhistle.draw(canvas);

        canvas.restore();
    }

    /**
     * Unlike the other methods, this one sizes the drawable before translating. The order makes no
     * difference, because bounds are in the drawable's own coordinates, which the later translate
     * shifts to (x, y).
     */
    public void drawShuriken(Canvas canvas, int frame, int width, int height, float x, float y) {
        canvas.save();

        // draw selected shuriken animation frame, frame 0 for unknown values
        VectorDrawableCompat shurikenFrame = shuriken0;

        // Example: frame 3 draws shuriken3, while frame 10 or -1 keeps shuriken0. A caller that
        // moves frame upward has to wrap it back to 0 after 9, or the animation stays on
        // shuriken0.
        switch (frame) {
            case 1:
                shurikenFrame = shuriken1;
                break;
            case 2:
                shurikenFrame = shuriken2;
                break;
            case 3:
                shurikenFrame = shuriken3;
                break;
            case 4:
                shurikenFrame = shuriken4;
                break;
            case 5:
                shurikenFrame = shuriken5;
                break;
            case 6:
                shurikenFrame = shuriken6;
                break;
            case 7:
                shurikenFrame = shuriken7;
                break;
            case 8:
                shurikenFrame = shuriken8;
                break;
            case 9:
                shurikenFrame = shuriken9;
                break;
            default:
                break;
        }

        shurikenFrame.setBounds(0, 0, width, height);

        canvas.translate(x, y);

        shurikenFrame.draw(canvas);

        // Restoring here undoes the translate above, so the caller's later drawing is not offset.
        canvas.restore();
    }
}
