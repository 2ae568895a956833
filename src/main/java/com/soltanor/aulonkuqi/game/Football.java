/*
 * Models one ball that falls down the screen and, once hit, rises off the top. Each update moves
 * the ball down and grows its draw scale, or, when it is marked for removal, moves it up and
 * shrinks it. On the first update the ball's starting x picks one of four screen quarters, and a
 * Random built from the fixed seed picks one of four drift patterns for that quarter. draw scales
 * the bitmap by speed, centres it on x and y, and records that centre and radius for inCircle to
 * test a touch against. Before the first draw the radius is 0.
 */
package com.soltanor.aulonkuqi.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class Football {
    /**
     * The player's score, copied in when the ball is hit. Each point adds 0.5 px to every drift
     * and fall step and 1 px to every rising step.
     */
    private int score;
    /**
     * Stays true until update has sorted the start x into a quarter. If x is at or past wdpx, no
     * branch matches, so provo stays true and pos keeps its default of 0.
     */
    private boolean provo;
    private Bitmap image;
    private boolean removal;
    private float x;
    private float y;
    private Bitmap resized;
    private float hdpx;
    private float wdpx;
    private float accelY;
    private Random rd;
    /**
     * Screen quarter of the start x, from 0 at the left to 3 at the right.
     */
    private int pos;
    /**
     * Drift pattern from 1 to 4 within the chosen quarter.
     */
    private int select;
    private long seed;
    /**
     * Draw scale of the bitmap. It starts at 0.04, grows while the ball falls until it reaches 0.4
     * or slightly more, and drops by about 0.05 per update while the ball rises.
     */
    private float speed;
    /**
     * Centre recorded by the last draw. GamePanel reads it for hits and for its bottom-edge check.
     */
    private float centX;
    private float centY;
    /**
     * Half the height of the last drawn bitmap, truncated to whole pixels.
     */
    private float radius;
    /**
     * Extra pixels beyond the radius that still count as a hit. It is also the width of the
     * translucent ring drawn around the ball.
     */
    private static final float TOUCH_THRESHOLD = 20;

    /**
     * wdpx and hdpx are the bounds update works in, in screen pixels. seed fixes the
     * drift path for the ball's whole life.
     */
    public Football(Bitmap image, float x, float y, float wdpx,float hdpx, long seed){
        this.score=0;
        this.speed=0.04f;
        this.removal=false;
        this.image=image;
        this.x=x;
        this.y=y;
        this.wdpx=wdpx;
        this.hdpx=hdpx;
        this.provo=true;
        this.seed=seed;
        // rd is seeded here, but update replaces it before every use.
        this.rd=new Random(this.seed);
    }

    /**
     * Runs one frame of motion. Steps grow with position, so the ball speeds up as it drops and
     * drifts. A fall step is 7 px plus y*20/hdpx, or 25 in one pattern. A drift step has a base of
     * 5, 10 or 15 px plus up to 20 or 25 px more.
     */
    public void update(){
        if(!removal){
            // Pick the screen quarter once, from the starting x position
            if(provo){
                // With wdpx 1080 the cut points are 270, 540 and 810, so a start x of 400 gives
                // pos 1.
                if(this.x<=wdpx/4) {
                    pos=0;
                    provo=false;
                }else if(this.x>wdpx/4 && this.x<=wdpx/2) {
                    pos=1;
                    provo = false;
                }else if(this.x>wdpx/2 && this.x<=wdpx*3/4) {
                    pos=2;
                    provo = false;
                }else if(this.x>wdpx*3/4 && this.x<wdpx) {
                    pos=3;
                    provo = false;
                }
            }
            switch(pos){
                case 0:
                    // Rebuilding the Random from the same seed makes nextInt(4)+1 return the same
                    // value every frame, which keeps the ball on one pattern for its life.
                    rd=new Random(this.seed);
                    select=rd.nextInt(4)+1;
                    switch(select){
                        case 1:
                            // This pattern falls straight down. With hdpx 1920, y 480 and score 4,
                            // the step is 7 + 5 + 2, so y becomes 494.
                            this.y = this.y + 7 + (this.y * 20 / this.hdpx) + score * 0.5f;
                            // Growth ranges from about 0.004 to 0.009 per frame and is larger
                            // lower on the screen; at y 494 of 1920 it adds about 0.0053. The
                            // limit is checked before the add, so speed can end just above 0.4.
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y) *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 2:
                            // The ball drifts right only while it is left of half the width; past
                            // that it falls straight.
                            if (this.x < (this.wdpx / 2))
                                this.x = this.x + 5 + (this.x * 20 / wdpx) + score * 0.5f;
                            this.y = this.y + 7 + (y * 20 / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 3:
                            // This pattern drifts right until three quarters of the width.
                            if (this.x < (3 * this.wdpx / 4))
                                this.x = this.x + 10 + (this.x * 20 / wdpx) + score * 0.5f;
                            this.y = this.y + 7 + (y * 20 / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 4:
                            // The steepest rightward pattern for the left quarter stops drifting
                            // at 7/8 of the width.
                            if (this.x < (this.wdpx - (this.wdpx/8)))
                                this.x = this.x + 15 + (25 * this.x / wdpx) + score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20 / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+=  (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                    }
                    break;
                case 1:
                    rd=new Random(this.seed);
                    select=rd.nextInt(4)+1;
                    switch(select){
                        case 1:
                            // Leftward steps grow as x gets smaller: 20*(1 - x/wdpx) is 15 at x
                            // 270 of 1080, so the step there is 5 + 15 plus the score term.
                            if(this.x>wdpx/8)
                                this.x = this.x - 5 - (20 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y=this.y + 7 +(this.y * 20 / hdpx) + score * 0.5f;
                            if(this.speed<0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 2:
                            // The second pattern of the second quarter falls straight down.
                            this.y = this.y + 7 + (this.y * 20 / this.hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+=this.y * 0.005f / this.hdpx + 0.004f;
                            break;
                        case 3:
                            if (this.x < (3 * this.wdpx / 4))
                                this.x = this.x + 5 + (this.x * 20 / wdpx) + score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20 / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 4:
                            if (this.x < (this.wdpx - (this.wdpx/8)))
                                this.x = this.x + 10 + (this.x * 20 / wdpx) + score * 0.5f;
                            // This pattern scales the fall by 25 instead of 20, so it drops faster
                            // than the others.
                            this.y = this.y + 7 + (25 * this.y / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                    }
                    break;
                case 2:
                    rd=new Random(this.seed);
                    select=rd.nextInt(4)+1;
                    switch(select){
                        case 1:
                            // The ball stops drifting left once x is within wdpx/8 + 30 px of the
                            // left edge.
                            if (this.x > (this.wdpx / 8 + 30))
                                this.x = this.x - 10 - (20 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20 / hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 2:
                            if (this.x > (this.wdpx / 4))
                                this.x = this.x - 5 - (20 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 3:
                            // The third pattern of the third quarter falls straight down.
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= (this.y *0.005f/ this.hdpx) + 0.004f;
                            break;
                        case 4:
                            if (this.x < (this.wdpx - (this.wdpx/8)))
                                this.x = this.x + 5 + (this.x * 20/ wdpx) + score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y ) *0.005f / this.hdpx) + 0.004f;
                            break;
                    }
                    break;
                // Quarter 3 mirrors quarter 0. Its first three patterns drift left with bases of
                // 15, 10 and 5, and its fourth falls straight.
                case 3:
                    rd=new Random(this.seed);
                    select=rd.nextInt(4)+1;
                    switch(select){
                        case 1:
                            if (this.x >  this.wdpx / 8)
                                this.x = this.x - 15 - (25 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y ) *0.005f / this.hdpx) + 0.004f;
                            break;
                        case 2:
                            if (this.x >  this.wdpx / 4)
                                this.x = this.x - 10 - (20 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y ) *0.005f / this.hdpx) + 0.004f;
                            break;
                        case 3:
                            if (this.x >  this.wdpx/2)
                                this.x = this.x - 5 - (20 * (1 - (this.x / wdpx))) - score * 0.5f;
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y ) *0.005f / this.hdpx) + 0.004f;
                            break;
                        case 4:
                            this.y = this.y + 7 + (this.y * 20/ hdpx) + score * 0.5f;
                            if (this.speed < 0.4f)
                                this.speed+= ((this.y ) *0.005f / this.hdpx) + 0.004f;
                            break;
                    }
                    break;

            }

        }else if(removal){
            // Send the ball back up and shrink it until it leaves the top edge
            if (this.y > 0) {
                // With hdpx 1920, y 960 and score 4, the rising step is 50 + 10 + 4, which takes y
                // to 896.
                this.y = this.y - 50 - ((1 - this.y / hdpx) * 20) - this.score;
                if (this.speed > 0) {
                    // score / 1000 is integer division, so that term is 0 below a score of 1000.
                    this.speed=this.speed - 0.05f - ((1 - this.y / hdpx) * 0.005f) - (score / 1000);
                }
            }else{
                // Clearing removal is what GamePanel's draw reads to tell that the ball has left
                // the top.
                removal = false;
            }
        }
    }


    /**
     * Draws the ball and refreshes centX, centY and radius, so touches are always tested against
     * the last drawn frame.
     */
    public void draw(Canvas canvas){
        // The scale truncates to int and is kept at 1 px or more: a kicked ball's speed can fall
        // to zero or below while it rises, and createScaledBitmap rejects a zero width or height.
        resized=Bitmap.createScaledBitmap(this.image,Math.max(1,(int)(this.image.getWidth()*this.speed)),Math.max(1,(int)(this.image.getHeight()*this.speed)),true);
        this.radius=resized.getHeight()/2;
        this.centX=x;
        this.centY=y;
        // The bitmap is offset by radius on both axes, and radius comes from its height.
        canvas.drawBitmap(resized,this.x-this.radius,this.y-this.radius,null);
        Paint whiteCircle=new Paint();
        // An alpha of 100 out of 255 makes the hit ring translucent.
        whiteCircle.setARGB(100,255,255,255);
        canvas.drawCircle(this.centX, this.centY, this.radius + TOUCH_THRESHOLD,whiteCircle );
        if (resized != null) {
            // A new scaled copy is made every frame and recycled right after drawing, so resized
            // is null between draws.
            resized.recycle();
            resized = null;
        }
    }

    public void setRemoval(boolean removal){
        this.removal=removal;
    }

    public boolean getRemoval(){
        return this.removal;
    }

    public Rect getRectangle(){
        // Returns a square of side 2*radius with (x, y) as its top-left corner, using the radius
        // from the last draw.
        return new Rect((int)this.x,(int)this.y,(int)(this.x+(2*this.radius)),(int)(this.y+(2*this.radius)));
    }

    public boolean inCircle(float coodX, float coodY) {

        double distToCentX = Math.pow(coodX - this.centX, 2);
        double distToCentY = Math.pow(coodY - this.centY, 2);
        // With radius 30, a touch 45 px from the centre counts as a hit, since 45 <= 30 + 20.
        return Math.sqrt(distToCentX + distToCentY) <= this.radius + TOUCH_THRESHOLD;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y=y;
    }

    public void setX(int x){
        this.x=x;
    }

    public int getScore(){
        return this.score;
    }

    /**
     * GamePanel sets this when the ball is hit, which speeds its rise.
     */
    public void setScore(int s){
        this.score=s;
    }

    public void setSpeed(float s){this.speed=s;}

    public float getSpeed(){return this.speed;}

    public float getCentX() {
        return centX;
    }

    public void setCentX(float centX) {
        this.centX = centX;
    }

    public float getCentY() {
        return centY;
    }

    public void setCentY(float centY) {
        this.centY = centY;
    }

    public boolean isProvo() {
        return provo;
    }

    /**
     * Setting provo to true makes the next update choose the quarter again from the current x.
     */
    public void setProvo(boolean provo) {
        this.provo = provo;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
