/*
 * Draws the footballer at the bottom of the screen and, after a hit, a kick sprite at the hit
 * ball's position. GamePanel places the kick sprite with setX, setY and setRadius, sets draw on a
 * hit, and keeps the score here. update clears draw once the last draw and the previous update are
 * more than delay ms apart. Nothing is drawn between rounds.
 */
package com.soltanor.aulonkuqi.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Player{
    private float y;
    private float x;
    private Bitmap sprite1;
    private Bitmap sprite2;
    private Bitmap sprite3;
    private Bitmap resized1;
    private Bitmap resized2;
    private boolean playing;
    private boolean draw;
    private int score=0;
    /**
     * Times of the last draw and the last update, taken from System.nanoTime.
     */
    private long playerDrawTime, playerUpdateTime;
    /**
     * Longest gap in ms between a draw and an update before the kick sprite is hidden.
     */
    private long delay=1000;
    private float radius;
    /**
     * Screen width and height in pixels.
     */
    private float xPx;
    private float yPx;


    public Player(Bitmap sprite1,Bitmap sprite2, Bitmap sprite3, float xPx, float yPx){
        this.sprite1=sprite1;
        this.sprite2=sprite2;
        this.sprite3=sprite3;
        this.xPx=xPx;
        this.yPx=yPx;
    }

    public void update(){
        // The gap is measured against the previous update's time, before that time is refreshed
        // below. With a draw at 2.5 s and the last update at 1 s, the gap is 1500 ms, which is
        // over delay, so draw is cleared.
        long elapsed=Math.abs(playerDrawTime-playerUpdateTime)/1000000;
        if(elapsed>delay){
            this.draw=false;
        }
        playerUpdateTime=System.nanoTime();
    }

    public void draw(Canvas canvas){
        playerDrawTime=System.nanoTime();
        if(isPlaying()) {
            if (!this.draw) {
                // The idle sprite is scaled by screen height over width, about 1.78 on a 1080 by
                // 1920 screen, and stands centred on the bottom edge.
                resized1 = Bitmap.createScaledBitmap(this.sprite1, (int) (this.sprite1.getWidth()*yPx/xPx),(int) ( this.sprite1.getHeight()*yPx/xPx), true);
                canvas.drawBitmap(resized1, this.xPx / 2 - (resized1.getWidth()/2), this.yPx - resized1.getHeight(), null);
            } else {
                // The kick sprite is picked by screen half and scaled by y over screen height, so
                // a hit at y 960 of 1920 draws it at half size. Each side is kept at 1 px or more,
                // since a y near 0 would scale it to zero, which createScaledBitmap rejects.
                if (x <= this.xPx / 2) {
                    resized2 = Bitmap.createScaledBitmap(this.sprite2, Math.max(1,(int) (this.sprite2.getWidth()*(this.y/this.yPx))),Math.max(1,(int) (this.sprite2.getHeight()*(this.y/this.yPx))), true);
                    canvas.drawBitmap(resized2, this.x, this.y - radius, null);
                } else {
                    resized2 = Bitmap.createScaledBitmap(this.sprite3, Math.max(1,(int) (this.sprite3.getWidth()*(this.y/this.yPx))),Math.max(1,(int) (this.sprite3.getHeight()*(this.y/this.yPx))), true);
                    // On the right half the sprite is right-aligned, so its right edge ends radius
                    // px past x.
                    canvas.drawBitmap(resized2, this.x - resized2.getWidth()+radius, this.y - radius, null);
                }
            }
        }
    }
    public void resetScore(){
        this.score=0;
    }
    public int getScore(){
        return score;
    }
    public void addScore(){
        score++;
    }
    public void setScore(int s){
        this.score=s;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public float getY() {
        return y;
    }

    public long getDelay(){
        return this.delay;
    }

    public void setDelay(int delay){
        this.delay=delay;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public Rect getRectangle(){
        // Returns a fixed 200 px square from (x, y), not tied to the sprite size.
        return new Rect((int)this.x,(int)this.y,(int)(this.x+200),(int) (this.y+200));
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

}
