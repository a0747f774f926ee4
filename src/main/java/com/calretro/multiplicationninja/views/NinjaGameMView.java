/*
 * Runs a dodging game on top of AnimatedGameView: items fall down lanes, and the player moves the
 * ninja between lanes -2 and 2. drawBackgroundLayer is the per-frame step: it spawns items on a
 * timer that shortens over time, moves and draws every item, and tests each one for a collision.
 * drawForegroundLayer draws the ninja. Touching a plain item calls endGame, which saves a higher
 * score and runs the callback from setGameOverCallback. Power-ups (freeze, bomb, boost) suspend
 * collisions while their flags are set.
 */
package com.calretro.multiplicationninja.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;

import com.calretro.multiplicationninja.ui.GameActivity;

import java.util.ArrayList;

public class NinjaGameMView extends AnimatedGameView {
    ArrayList<FallingItem> items = new ArrayList<>();
    int spawnInterval = 2000;
    int spawnTimer = 0;
    /**
     * Counts spawns in a cycle of 11: the item created while it equals 10 carries a power-up, and
     * the counter then wraps to 0. A bomb sets it to -10, so the next 10 spawns are not added.
     */
    int spawnPhase = 0;
    /**
     * Counts down once per spawn; when a spawn finds it at 0, freeze and boost end.
     */
    int powerCountdown = 0;
    int spawnBurst = 5;
    int ninjaX = 0;
    int ninjaTop = 0;
    int hitPower = 0;
    int lastLane = 0;
    int previousLane = 0;
    boolean freezeActive = false;
    boolean bombActive = false;
    boolean boostActive = false;
    boolean gameOver = false;
    float lastTouchX = 0;
    float touchDownX = 0;
    /**
     * Static, so every instance shares one player, and each constructor replaces it.
     */
    static MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    Canvas canvas;
    Context context;
    Runnable gameOverCallback;

    @Override
    protected void drawForegroundLayer(Canvas canvas) {
        // ninjaLane is the current lane, so the ninja's x is gridLeft plus lane × cellSize.
        // ninjaTop holds the ninja's top edge for the collision test.
        ninjaX = gridLeft + ninjaLane * cellSize;
        ninjaTop = gridBottom;
        if(!gameOver) {
            ninjaRenderer.drawNinjaScaling(canvas, cellSize, cellScale, ninjaX, gridBottom, freezeActive);
        }
        else{
            ninjaRenderer.drawNinjaSurprise(canvas, cellSize, cellScale, ninjaX, gridBottom);
        }
    }

    @Override
    protected void drawBackgroundLayer(Canvas canvas) {
        // Items spawn after spawnIntervalFrames / spawnBurst frames. Example: with msPerFrame 20,
        // 2000 / 20 / 5 = 20, so an item spawns once the timer passes 20, which is every 21
        // frames. spawnInterval then drops by 2 each frame until it reaches 800.
        float spawnIntervalFrames = ((float) spawnInterval / msPerFrame); //Interval number of frames/spawn delay

        if(spawnTimer > spawnIntervalFrames / spawnBurst) {
            spawnTimer = 0;
            previousLane = lastLane;
            // Redrawn until the new lane differs from the previous one, so two spawns in a row
            // never share a lane. ceil of [0, 5) yields 1 to 5 except for an exact 0, giving lanes
            // 2 down to -2.
            while(previousLane == lastLane) {
                //generates random target lane
                lastLane = (3 - (int) (Math.ceil(Math.random() * 5)));
            }
            // Speed msPerFrame / spawnInterval, applied as a fraction of height per frame, carries
            // an item down one view height in about spawnInterval ms. That speed is fixed at
            // spawn, so later items fall faster. The x value matches the ninja's x once resetGame
            // has set gridLeft.
            FallingItem fi = new FallingItem(
                    (float) msPerFrame/spawnInterval, lastLane,
                    (halfWidth + cellSize * lastLane) - cellHalfSize,
                    -cellScale, (spawnPhase == 10));
            fi.skin = (int) (Math.round(Math.random() * 9)); //Selects a random look for falling items
            // While a boost is running, items spawned while the countdown is still above 1 get
            // power 10.
            if(powerCountdown > 0) {
                powerCountdown--;
                if(powerCountdown > 1) {
                    if(boostActive) {
                        fi.power = 10;
                    }
                }
            } else if(powerCountdown == 0){
                freezeActive = false;
                boostActive = false;
            }
            if(spawnPhase == 10) {
                spawnPhase = -1;
            }
            spawnPhase++;
            if(spawnPhase >= 0) items.add(fi);
            if(spawnPhase == 2) {
                bombActive = false;
            }
        }
        // Iterating backward lets remove(i) drop an item without skipping the next one. The break
        // is needed because a bomb hit inside checkCollision clears the list mid-loop.
        for(int i = items.size() - 1; i >= 0; i--) {
            items.get(i).y += (height * items.get(i).speed);
            items.get(i).drawItem(canvas, cellSize, cellScale);
            checkCollision(canvas, items.get(i));
            // A bomb clears every falling item
            if(spawnPhase == -10) {
                items.clear();
                break;
            }
            if(items.get(i).y > (height + cellScale)) {
                items.remove(i);
            }
        }
        spawnTimer++;
        if(spawnInterval > 800) spawnInterval-=2;
    }

    private class FallingItem {
        float speed = 0;
        int lane = 0;
        float x = 0;
        float y = 0;
        int skin = -1;
        int power = 0;

        private void drawItem(Canvas canvas, int w, int h) {
            switch (power) {
                case 0:
                default:
                    ninjaRenderer.drawShuriken(canvas, skin, w, h, x, y);
                    break;
                case 1:
                    ninjaRenderer.drawPowerupCalculator(canvas, w / 2, h / 2, x, y);
                    break;
                case 2:
                    ninjaRenderer.drawNinjaLaptop(canvas, w / 2, h / 2, x, y);
                    break;
                case 3:
                    ninjaRenderer.drawPowerupWhistle(canvas, w / 2, h / 2, x, y);
                    break;
                case 10:
                    ninjaRenderer.drawNinjaFace(canvas, 0xF, w / 2, h / 2, x, y);
                    break;
            }
        }

        /**
         * The loop rerolls until nonzero. (int)(random × 3.4) gives 1 or 2 with chance 5/12 each
         * and 3 with chance 1/6.
         */
        private FallingItem(float speed, int lane, float x, float y, boolean hasPowerUp) {
            this.speed = speed;
            this.lane = lane;
            this.x = x;
            this.y = y;
            if(hasPowerUp) {
                while (power == 0) power = (int) (Math.random() * 3.4);
            }
        }
    }

    public NinjaGameMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        musicPlayer = new MusicPlayer(context);
        soundPlayer = new SoundPlayer(context, 30);
        this.context = context;
    }

    private void activateBomb() {
        spawnPhase = -10;
        powerCountdown = 10;
        bombActive = true;
    }

    /**
     * Requires setGameOverCallback to have been called. The score is saved only when it beats
     * GameActivity.highScore, and gameOver switches the ninja drawing to the surprised pose.
     */
    private void endGame() {
        if(timer != null) timer.cancel();
        running = false;
        gameOver = true;
        if(gameScore > GameActivity.highScore) {
            AppSettings.saveNinjaHighScore(getContext(), gameScore);
        }
        soundPlayer.playSound(context, 6);
        soundPlayer.playSound(context, 7);
        gameOverCallback.run();
    }

    private void activateFreeze() {
        powerCountdown = 10;
        freezeActive = true;
    }

    private void activateBoost(Canvas canvas) {
        // Power 10 is nonzero, so touching these items does not end the game; the switch in
        // checkCollision falls through to default.
        for(int i = items.size() - 1; i >= 0; i--) {
            items.get(i).power = 10;
        }
        powerCountdown = 8;
        boostActive = true;
    }

    protected void checkCollision(Canvas canvas, FallingItem fi) {
        // While any power-up flag is set, no item can hit the ninja.
        if(bombActive | freezeActive | boostActive) return;
        if(fi.lane == ninjaLane) {
            // Top or bottom edge of the ninja lies within the item
            if((ninjaTop > fi.y && ninjaTop < fi.y + cellScale) || ((ninjaTop + cellScale) > fi.y && (ninjaTop + cellScale) < fi.y + cellScale)) {
                if(fi.power == 0) {
                    endGame();
                } else {
                    hitPower = fi.power;
                    this.canvas = canvas;
                    if(musicPlayer != null) {
                        musicPlayer.stop();
                        musicPlayer.play(context, 25, false);
                    }
                    switch (hitPower) {
                        case 1:
                            activateFreeze();
                            break;
                        case 2:
                            activateBomb();
                            break;
                        case 3:
                            activateBoost(this.canvas);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void pauseGame() {
        if(timer != null) timer.cancel();
        if(musicPlayer != null) musicPlayer.stop();
        soundPlayer.release();
    }

    public void resetGame() {
        // gridLeft centers lane 0. The timer and the running flag are left unchanged here.
        items = new ArrayList<>();
        spawnInterval = 2000;
        spawnTimer = 0;
        spawnPhase = 0;
        powerCountdown = 0;
        ninjaX = 0;
        ninjaTop = 0;
        hitPower = 0;
        lastLane = 0;
        previousLane = 0;
        freezeActive = false;
        bombActive = false;
        boostActive = false;
        gameOver = false;
        lastTouchX = 0;
        touchDownX = 0;

        gridLeft = halfWidth - cellHalfSize;
        ninjaLane = 0;

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!running) return true;
        event.getActionIndex();
        int action = event.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = event.getX();
                // A swipe moves the ninja one lane; a tap moves it toward the tapped half
                if(lastTouchX - touchDownX >= width / 10.0F) {
                    if (ninjaLane < 2) {
                        ninjaLane++;
                        soundPlayer.playSound(context, 5);
                    }
                }
                else if(lastTouchX - touchDownX <= -width / 10.0F) {
                    if (ninjaLane > -2) {
                        ninjaLane--;
                        soundPlayer.playSound(context, 5);
                    }
                }
                else if(touchDownX >= halfWidth) {
                    if (ninjaLane < 2) {
                        ninjaLane++;
                        soundPlayer.playSound(context, 5);
                    }
                }
                else {
                    if (ninjaLane > -2) {
                        ninjaLane--;
                        soundPlayer.playSound(context, 5);
                    }
                }
                break;
        }
        return true;
    }

    public void setGameOverCallback(Runnable r) {
        gameOverCallback = r;
    }
}
