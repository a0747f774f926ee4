/*
 * Draws a grid of face images from NinjaRenderer: rows by columns cells, plus a row of extra cells
 * below, placed outward from the view's center. The constructor reads the counts, scale and
 * background flag from layout attributes, and setValues replaces the counts and color at run time.
 * onSizeChanged computes a square cell size and allocates a white mask and an offscreen buffer.
 * onDraw paints into the buffer, applies the mask and copies the buffer to the screen, and draws
 * nothing until a positive size has created the buffer.
 */
package com.calretro.multiplicationninja.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.res.ResourceIds;

import com.calretro.multiplicationninja.R;

public class DiagramMView extends ScaledView {
    private Canvas bufferCanvas;
    private Bitmap maskBitmap;
    private Bitmap bufferBitmap;
    private int columns = 0;
    private int rows = 0;
    private int extraCount = 0;
    private int boxWidth = 0;
    private int halfBoxWidth = 0;
    private int halfBoxHeight = 0;
    private int boxHeight = 0;
    /**
     * Multiplies the cell size, which starts at a twelfth of the width and of the height.
     */
    private float boxScale = 1;
    private boolean drawBackground = true;
    int colorIndex = 0;
    NinjaRenderer drawer;

    public DiagramMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        drawer = new NinjaRenderer(getContext());
        //Sets up variables from attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs, ResourceIds.ids, 0, 0);
        try {
            // These indices are positions in ResourceIds.ids. The defaults give an empty grid at
            // scale 1 with the background on.
            columns = a.getInt(3, 0);
            rows = a.getInt(4, 0);
            extraCount = a.getInt(1, 0);
            boxScale = a.getFloat(0, 1.0f);
            drawBackground = a.getBoolean(2, true);
        } finally {
            a.recycle();
        }
    }

    /**
     * Even column indices step left and odd ones step right, so the columns grow outward from the
     * center with no gaps. The rows work the same way upward and downward. Example: with boxWidth
     * 10, halfWidth 100 and halfHeight 200, columns 0 to 3 start at x 90, 100, 80 and 110, and
     * rows 0 to 3 start at y 180, 190, 170 and 200. With 4 rows, the extra row starts at y 215.
     */
    protected void drawGrid(Canvas canvas) {
        for (int i = 0; i < rows; i++) {
            if(i%2==0) {
                for (int j = 0; j < columns; j++) {
                    if (j % 2 == 0) {
                        drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth - (boxWidth * j) / 2 - boxWidth, halfHeight - (boxHeight * i) / 2 - boxHeight - boxHeight);

                    } else {
                        drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth + (boxWidth * j) / 2 - halfBoxWidth, halfHeight - (boxHeight * i) / 2 - boxHeight - boxHeight);
                    }
                }
            }
            else {
                for (int j = 0; j < columns; j++) {
                    if (j % 2 == 0) {
                        drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth - (boxWidth * j) / 2 - boxWidth, halfHeight + (boxHeight * i) / 2 - halfBoxHeight - boxHeight);
                    } else {
                        drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth + (boxWidth * j) / 2 - halfBoxWidth, halfHeight + (boxHeight * i) / 2 - halfBoxHeight - boxHeight);
                    }
                }
            }
        }
        for(int i = 0; i < extraCount; i++){
            if(i % 2 == 0) {
                drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth - (boxWidth * i) / 2 - boxWidth, halfHeight + (boxHeight * (rows + 2)) / 2 - halfBoxHeight - boxHeight);
            } else {
                drawer.drawNinjaFace(canvas, colorIndex, boxWidth, boxWidth, halfWidth + (boxWidth * i) / 2 - halfBoxWidth, halfHeight + (boxHeight * (rows + 2)) / 2 - halfBoxHeight - boxHeight);
            }
        }
    }

    /**
     * Operation ids 100, 200 and 300 pick a random color index from 0 to 15. Rounding a value in
     * [0, 15) makes 0 and 15 half as likely as the others. Any other id uses the column count as
     * the color index. The grid is redrawn, but the cell size is not recomputed.
     */
    public void setValues(int operationId, int columnCount, int rowCount, int extra) {
        columns = columnCount;
        rows = rowCount;
        extraCount = extra;
        if(operationId == 100 || operationId == 200 || operationId == 300) {
            colorIndex = (int) Math.round(Math.random() * 15);
        } else {
            colorIndex = columnCount;
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bufferCanvas != null) {
            if(drawBackground) {
                bufferCanvas.drawColor(getResources().getColor(R.color.colorScrollBackground));
            }
            bufferCanvas.setMatrix(null);
            drawGrid(bufferCanvas);
            bufferCanvas.setMatrix(null);
            bufferCanvas.drawBitmap(maskBitmap,0f, 0f, paint);
        }
        if(bufferBitmap != null) canvas.drawBitmap(bufferBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;

        if(height > 0 && width > 0) {
            halfWidth = (int) (width/2.0);
            halfHeight = (int) (height/2.0);
            boxWidth = (int) ((width/12.0) * boxScale);
            boxHeight = (int) ((height/12.0) * boxScale);
            if (boxHeight < boxWidth) {
                boxWidth = boxHeight;
            } else {
                boxHeight = boxWidth;
            }

            halfBoxWidth = (int) (boxWidth/2.0);
            halfBoxHeight = (int) (boxHeight/2.0);

            if(maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas maskCanvas = new Canvas(maskBitmap);
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            maskCanvas.drawRoundRect(new RectF(0, 0, width, height), 0, 0, paint);
            // The white fill uses a fresh paint, since an earlier resize left the DST_IN paint in
            // the field. After the fill, paint is replaced with the DST_IN paint that onDraw uses
            // for masking.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            if(bufferBitmap != null) {
                bufferBitmap.recycle();
                bufferBitmap = null;
            }
            bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(bufferBitmap);
        }
    }

    /**
     * Has no effect until the next onSizeChanged, where the cell size is computed, and it does not
     * trigger a redraw.
     */
    public void setBoxScale(float scale) {
        this.boxScale = scale;
    }
}
