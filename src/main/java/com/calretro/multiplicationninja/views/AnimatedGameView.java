package com.calretro.multiplicationninja.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.calretro.multiplicationninja.R;

import java.util.Timer;
import java.util.TimerTask;

// Base class for animated game views.
// Provides:
// 1) Timer driven redraws
// 2) Common background and foreground layer drawing
// 3) Grid layout derived from the view size
// 4) Masking effect applied through an offscreen bitmap
public abstract class AnimatedGameView extends ScaledView {
    
    int cellSize = 0;
    int cellScale = 0;
    int cellHalfSize = 0;
    
    int maxCellColumns = 5;
    int cellRows = 10;
    
    int gridTop = 0;
    int gridBottom = 0;
    int gridLeft = 0;
    int ninjaLane = 0;
    
    int msPerFrame = 150;
    
    Timer timer;
    TimerTask frameTask;

    public boolean running = false;
    public volatile long gameScore = 0;
        
    /**
     * Field initializers run after the View constructor has returned, so getContext() already
     * returns the context here.
     */
    NinjaRenderer ninjaRenderer = new NinjaRenderer(getContext());
    
    // Gradient paint for drawing background pattern
    Paint gradientPaint;
    
    /**
     * Cancels both tasks but leaves running true, so a later resumeTimers starts a fresh timer. A
     * cancelled Timer cannot be scheduled again, which is why startTimers always builds a new one.
     */
    public void stopTimers()
    {
        if (null != timer)
            timer.cancel();
        if (null != frameTask)
            frameTask.cancel();
    }
    
    public void startTimers()
    {
        running = true;                
        frameTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so the redraw is requested with
                // postInvalidate rather than invalidate. The score goes up by one each tick, so it
                // counts frames elapsed.
                postInvalidate();
                gameScore++;
            }
        };
   
        // Animate every 'msPerFrame' milliseconds
        timer = new Timer();
        // A zero delay draws the first frame at once. With a fixed rate, a late tick is followed
        // by catch-up ticks so the average period stays at msPerFrame.
        timer.scheduleAtFixedRate(frameTask, 0, msPerFrame);
    }

    // Restart the timers if they were started before
    public void resumeTimers() {
        if (running) {
            startTimers();
        }
    }
    
    public long getMsPerFrame() {
        return msPerFrame;
    }
    
    public long getUserGameScore() {
        return gameScore;
    }
    
    protected abstract void drawForegroundLayer(Canvas canvas);
    protected abstract void drawBackgroundLayer(Canvas canvas);
    
    public AnimatedGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private Canvas overlayCanvas;
    private Bitmap maskBitmap;
    private Bitmap overlayBitmap;
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Clip and translate to the view bounds...
        super.onDraw(canvas);

        // Draw normal canvas output to overlay canvas...        
        if (null != overlayCanvas) {            
            // draw background fill in...
            overlayCanvas.setMatrix(null);
            // The fill covers the whole overlay each frame before the layers draw, so it paints
            // over the previous frame's content.
            overlayCanvas.drawRect(backgroundRect, gradientPaint);

            // Draw background and foreground layers...
            drawBackgroundLayer(overlayCanvas);
            drawForegroundLayer(overlayCanvas);

            // Apply canvas mask effect to overlay canvas...
            overlayCanvas.setMatrix(null);
            // DST_IN keeps overlay pixels in proportion to the mask's alpha. The mask is fully
            // opaque white, so the overlay passes through unchanged.
            overlayCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        }
            
        // Draw overlay canvas to output canvas to apply canvas mask effect...
        if (overlayBitmap != null) {
            // The overlay bitmap and canvas stay null until a size with positive width and height
            // arrives, so nothing is drawn before that.
            canvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, null);
        }
    }    

    Rect backgroundRect;
    // Recompute layout, paints and offscreen bitmaps for the new size...
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Update dimensions from the drawable bounds...
        width = bounds.right - bounds.left;
        // super.onSizeChanged has just set bounds to (0, 0, newWidth, newHeight), so these equal
        // the new size.
        height = bounds.bottom - bounds.top;
                
        if (height <= 0 || width <= 0)
            return;

        // Derive center coordinates...
        halfWidth = (int)(width / 2.0);
        halfHeight = (int)(height / 2.0);

        // Set cell size to ensure cellRows rows always fit on screen...
        cellScale = cellSize = (int)(height / (double)cellRows);

        // Adjust cell size if the row is too narrow to fit maxCellColumns...
        if (maxCellColumns * cellSize > width) {
            // Example: a 400x1000 view with 10 rows gives 100 px cells, but only 4 columns would
            // fit, so the cell shrinks to 400/5 = 80 px.
            cellScale = cellSize = (int)(width / (double)maxCellColumns);
        }

        cellHalfSize = (int)(cellSize / 2.0);

        // Grid bottom lies 70% of the way from grid top to the bottom edge...
        gridTop = (int)((height - (cellScale * cellRows)) / 2.0);
        // Same example: gridTop = (1000 - 800) / 2 = 100, gridBottom = 100 + 0.7 * 900 = 730,
        // gridLeft = 200 - 40 = 160, which centres one cell horizontally.
        gridBottom = gridTop + (int)((height - gridTop) * 0.7);
        gridLeft = halfWidth - cellHalfSize;
 
        // Add gradient fill for background pattern...
        gradientPaint = new Paint();
        // The gradient runs horizontally from x = 0 to the centre. MIRROR reflects it, so the
        // right edge returns to the first colour.
        Shader shader = new LinearGradient(0, halfHeight, halfWidth, halfHeight,
            getResources().getColor(R.color.colorGameBackground1),
            getResources().getColor(R.color.colorGameBackground2), Shader.TileMode.MIRROR);
        gradientPaint.setShader(shader);
        
        backgroundRect = new Rect(0, 0, width, height);

        // Generate cropping mask which never changes...
        paint = new Paint();

        if (maskBitmap != null) {
            // Old bitmaps are recycled before reallocating, so each resize frees their pixel
            // memory at once.
            maskBitmap.recycle();
            maskBitmap = null;
        }
        
        // ARGB_4444 stores 4 bits per channel.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(maskBitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // no clipping...
        maskCanvas.drawRect(new RectF(0, 0, width, height), paint);

        // The fill paint is replaced only after the mask has been drawn with it. onDraw uses this
        // DST_IN paint to apply the mask.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }        
        
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        overlayCanvas = new Canvas(overlayBitmap);
        
    }
}
