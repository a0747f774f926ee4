/*
 * Keeps the view's size and a bounds rectangle anchored at the origin, both updated in
 * onSizeChanged. In onDraw it clips drawing to those bounds and moves the origin to their top-left
 * corner.
 */
package com.calretro.multiplicationninja.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ScaledView extends View {
    protected int width;
    protected int height;

    protected int halfWidth;
    protected int halfHeight;

    protected Rect bounds;
    protected Paint paint;
    
    public ScaledView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Clip canvas output to the bounds and move the origin to their corner...
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds is set only in onSizeChanged, so drawing depends on that call having happened
        // first.
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top);

    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        this.width = newWidth;
        this.height = newHeight;

        bounds = new Rect(0, 0, width, height);
    }
}
