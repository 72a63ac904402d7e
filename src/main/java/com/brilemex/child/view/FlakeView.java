/*
 * Animates a field of bitmap flakes that fall and spin over the view. Each size change rebuilds
 * 200 flakes for the new width and restarts an endlessly repeating ValueAnimator. Each animator
 * tick moves and rotates every flake by the time since the previous tick, then invalidates, and
 * onDraw paints each flake through one shared Matrix. lastUpdateTime is the clock shared by the
 * tick, onSizeChanged and resume, so it is reset before each animator start to keep the first step
 * from spanning idle time.
 */
package com.brilemex.child.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.brilemex.child.lib.R;

import java.util.ArrayList;

// == FlakeView.java =============================
// View responsible for animating and drawing the falling flakes.

public class FlakeView extends View {
    /**
     * Number of flakes that are updated and drawn; addFlakes and onSizeChanged change it together
     * with the list.
     */
    int flakeCount = 0;
    ArrayList<Flake> flakes = new ArrayList<Flake>();
    long lastFpsTime, lastUpdateTime;
    public ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    String placeholderText = "";
    String debugText = "";
    Paint paint;
    Matrix flakeMatrix = new Matrix();
    Bitmap flakeBitmap;
    int frameCount = 0;
    float fps = 0;

    public FlakeView(Context context) {
        super(context);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes the source bitmap at half width and half height, and Flake scales it again for
        // each size.
        opts.inSampleSize = 2;
        flakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b, opts);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                // Calculate time elapsed in tenths of a second
                long now = System.currentTimeMillis();
                // Time is counted in tenths of a second, so speeds are units per tenth: a flake
                // with fallSpeed 100 moves 5 pixels over a 5 ms tick (5 / 100 = 0.05, times 100).
                float elapsedSeconds = (now - lastUpdateTime) / 100.0f;
                lastUpdateTime = now;

                // Update each flake
                for (int i = 0; i < flakeCount; i++) {
                    // Cache the flake object for slightly faster lookups
                    Flake flake = flakes.get(i);

                    // Fall down
                    flake.yPos += flake.fallSpeed * elapsedSeconds;

                    // If it's off the bottom of the screen, move it back to the top
                    if (flake.yPos > FlakeView.this.getHeight()) {
                        // Wraps the flake to just above the top edge, keeping its x position,
                        // speeds and spin.
                        flake.yPos = 0 - flake.height;
                    }

                    // Spin
                    flake.rotation = flake.rotation + (flake.spinSpeed * elapsedSeconds);
                }

                // Redraw the view
                FlakeView.this.invalidate();
            }
        });
        // With infinite repeats the 3000 ms duration only sets the cycle length; the listener
        // ignores the animated value and uses wall-clock time.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3000);
    }

    // Access the number of flakes
    int getNumFlakes() { return flakeCount; }
    private void setNumFlakes(int numFlakes) {
        flakeCount = numFlakes;
        debugText = "numFlakes: " + flakeCount;
    }

    // Add flakes to the view to increase its intensity
    public void addFlakes(int count) {
        for (int i = 0; i < count; i++) {
            flakes.add(Flake.createFlake(getWidth(), flakeBitmap, getContext()));
        }
        // Flakes are spread across getWidth(), so calls made after layout, as from onSizeChanged,
        // use the current width.
        setNumFlakes(flakeCount + count);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Clearing the list and zeroing the count first lets addFlakes rebuild exactly 200 flakes
        // for the new width.
        flakes.clear();
        flakeCount = 0;
        addFlakes(200);

        // Start the animator
        animator.cancel();
        // Resetting both clocks and the frame counter keeps the first tick and the first fps
        // sample from including time before the resize.
        lastFpsTime = System.currentTimeMillis();
        lastUpdateTime = lastFpsTime;
        frameCount = 0;
        animator.start();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw each flake
        for (int i = 0; i < flakeCount; i++) {
            Flake flake = flakes.get(i);
            // Rotates about the flake's centre: move the centre to the origin, rotate by rotation
            // degrees, then move to xPos,yPos plus half the size. Integer division drops the half
            // pixel for odd sizes.
            flakeMatrix.setTranslate(-flake.width/2, -flake.height/2);
            flakeMatrix.postRotate(flake.rotation);
            flakeMatrix.postTranslate(flake.width/2 + flake.xPos, flake.height/2 + flake.yPos);
            canvas.drawBitmap(flake.bitmap, flakeMatrix, null);
        }

        // Calculate the frames per second
        frameCount++;
        long now = System.currentTimeMillis();
        long elapsedMs = (now - lastFpsTime);
        // fps is averaged over windows longer than one second, for example 65 frames in 1300 ms
        // gives 50.
        if (elapsedMs > 1000) {
            float elapsedSec = elapsedMs / 1000.0f;
            fps = frameCount / elapsedSec;

            lastFpsTime = now;
            frameCount = 0;
        }
    }

    // Stop animation when the view is paused
    public void pause() {
        animator.cancel();
    }
    public void resume() {
        // Resetting the clock keeps the first tick after a pause from moving the flakes by the
        // whole paused time.
        lastUpdateTime = System.currentTimeMillis();
        animator.start();
    }
}
