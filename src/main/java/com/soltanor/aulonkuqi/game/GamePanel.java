/*
 * Runs the game on a SurfaceView. surfaceCreated builds the background, the player, the ball lists
 * and a MainThread; surfaceDestroyed stops and joins that thread. Touches become tap points on a
 * queue. update spawns balls on a shrinking timer, moves them, matches queued taps against each
 * ball's last drawn circle, and ends the round when a ball drops past the bottom. Hit balls move
 * from footballs to removeFootballsList, where update keeps them rising and draw drops them once
 * they have left the top.
 */
package com.soltanor.aulonkuqi.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {

    public final DisplayMetrics  displayMetrics= getResources().getDisplayMetrics();
    /**
     * wdp and hdp are the screen size in density-independent pixels. Positions and spawn bounds
     * here use widthPx and heightPx.
     */
    public final float wdp=displayMetrics.widthPixels/displayMetrics.density;
    public final float hdp=displayMetrics.heightPixels/displayMetrics.density;
    public final float widthPx=displayMetrics.widthPixels;
    public final float heightPx=displayMetrics.heightPixels;
    private Bitmap foot;
    private Background rckt;
    private Background bg;
    private Player player;
    /**
     * footballs holds the falling balls. deleteList gathers balls to drop during one update and is
     * cleared at its end. removeFootballsList holds hit balls until draw sees they have left the
     * top.
     */
    private ArrayList<Football> footballs;
    private ArrayList<Football> deleteList;
    private ArrayList<Football> removeFootballsList;
    private long footballStartTime, logoStartTime;
    private MainThread thread;
    /**
     * reset becomes true when a ball drops past the bottom, which switches the idle text to the
     * final score. draw_removed records whether the last hit ball has finished rising.
     */
    private boolean reset, draw_removed;
    private Random rand = new Random();
    /**
     * Spawn interval in ms. It is 4000 between rounds and shrinks after each spawn.
     */
    public long delay=4000;
   private int best, removed_size;
/**
 * True while the logo shows. A release or three seconds ends it.
 */
private boolean newGame;
private float touchStartX, touchStartY;
private long touchStartTime;
    /**
     * A tap must last less than 3500 ms and move less than 50 px between press and release.
     */
    private static final int TIME_THRESHOLD = 3500;
    private static final float DISTANCE_THRESHOLD = 50;
    /**
     * Queued tap points. onTouchEvent adds them and update takes them in pairs, index 0 first.
     */
    private List<Float> clickX;
    private List<Float> clickY;

    public GamePanel(Context context){
        super(context);
        draw_removed=false;
        newGame=true;
        // The ball bitmap is decoded once and shared by every Football.
        foot = BitmapFactory.decodeResource(getResources(),R.drawable.ball);
        getHolder().addCallback(this);

        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        // retry is cleared after one pass whatever happens, so the thread is asked to stop and
        // joined once; an interrupted join is only logged.
        boolean retry = true;
        while(retry)
        {
            try{
                thread.setRunning(false);
                thread.join();
                thread=null;
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            retry=false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){
        // Every object that update and draw read is rebuilt here, so a recreated surface starts
        // with empty lists. The thread is started last, after all of them exist.
        thread = new MainThread(getHolder(), this);
        rckt = new Background(BitmapFactory.decodeResource(getResources(), R.drawable.rckt_logo));
        logoStartTime=System.nanoTime();
        bg = new Background(BitmapFactory.decodeResource(getResources(), R.drawable.stadium));

        player=new Player(BitmapFactory.decodeResource(getResources(), R.drawable.boateng1),BitmapFactory.decodeResource(getResources(), R.drawable.boateng2),BitmapFactory.decodeResource(getResources(), R.drawable.boateng3),widthPx,heightPx);

        footballs=new ArrayList<Football>();
        footballStartTime=System.nanoTime();
        deleteList=new ArrayList<Football>();
        removeFootballsList=new ArrayList<Football>();
        clickX=new ArrayList<Float>();
        clickY=new ArrayList<Float>();

        thread.setRunning(true);
        thread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // A press is recorded only during play, since only then is the release tested as a tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (player.isPlaying()) {
                touchStartX = event.getX();
                touchStartY = event.getY();
                touchStartTime = System.currentTimeMillis();
                reset=false;
            }

        }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            // A release first dismisses the logo, and otherwise starts a round at score 0 if none
            // is running. Only during play is it tested as a tap.
            if(newGame){
               newGame=false;
            }else if (!player.isPlaying()) {
                player.setPlaying(true);
                player.resetScore();
            } else {
                float touchMove = distanceBetweenPoints(touchStartX, touchStartY, event.getX(), event.getY());
                // A press at (0, 0) released at (30, 40) moves 50 px, which is not under the 50 px
                // limit, so it is not a tap.
                long elapsedTime = System.currentTimeMillis() - touchStartTime;

                // Only short, nearly stationary touches count as a tap
                if (player.isPlaying() && touchMove < DISTANCE_THRESHOLD && elapsedTime < TIME_THRESHOLD) {

                    // The tap point is the midpoint of press and release; x 100 and 140 give 120.
                    // It is queued for the next update, under the holder's lock that the game
                    // loop holds while it updates, so the loop never sees one list added to alone.
                    float touchCenterX = centerBetweenCoords(touchStartX, event.getX());
                    float touchCenterY = centerBetweenCoords(touchStartY, event.getY());
                    synchronized (getHolder()) {
                        clickX.add(touchCenterX);
                        clickY.add(touchCenterY);
                    }
                    reset = false;
                }
            }

        }
        else{
            return super.onTouchEvent(event);
        }
        return true;
    }


    /**
     * Does nothing while the logo shows. Between rounds it only updates best and resets the spawn
     * delay.
     */
    public void update(){
        if(!newGame) {
            if(player.isPlaying()) {
                // Dividing nanoseconds by 1000000 gives milliseconds to compare with delay.
                long footballElapsed = (System.nanoTime() - footballStartTime)/1000000;
                if (footballElapsed > delay) {
                    // With widthPx 1080 and heightPx 1920, a ball starts at x 135 to 944 and y 160
                    // to 479. The previous spawn time becomes its seed, so balls spawned at
                    // different times get different seeds.
                    footballs.add(new Football(foot, widthPx/8 + rand.nextInt((int) ((6*widthPx/8))), heightPx/12 + rand.nextInt((int)((heightPx/3) - (heightPx / 6))), widthPx, heightPx, footballStartTime));
                    footballStartTime = System.nanoTime();
                    // The interval drops by 150 ms per spawn up to score 10, by 50 up to 20, not
                    // at all from 21 to 24, by 20 from 25 to 34, and then by 10 until it holds at
                    // 500. From 4000, a first spawn at score 0 leaves 3850.
                    if (player.getScore() <= 10)
                        delay-=150;
                    else if(player.getScore()>10 && player.getScore()<=20)
                        delay-=50;

                    else if(player.getScore()>=25 && player.getScore()<35)
                        delay-=20;
                    else if(player.getScore()>=35) {
                       if(delay>500) {
                           delay -= 10;
                       }
                        else{
                            delay=500;
                       }
                    }

                    // A new spawn hides the kick sprite.
                    player.setDraw(false);
                }

                // Balls move before taps are tested, but the circles tested are the ones stored by
                // the last draw.
                for (Football f : footballs) {
                    f.update();
                }

                // Each queued tap is tested against every ball, so one tap can score on several
                // overlapping balls.
                while (clickX.size() > 0) {

                    for (Football f : footballs) {
                        player.update();
                        if (f.inCircle(clickX.get(0), clickY.get(0))) {
                            player.setX(f.getCentX());
                            player.setY(f.getCentY());
                            player.setRadius(f.getRadius());
                            player.setDraw(true);
                            player.addScore();
                            // The ball carries the new score, which speeds its rise.
                            f.setScore(player.getScore());
                            removeFootballsList.add(f);

                        }
                    }
                    clickX.remove(0);
                    clickY.remove(0);
                    // Hit balls leave footballs after each tap, so a later tap in the same update
                    // cannot score them again.
                    footballs.removeAll(removeFootballsList);
                    player.update();
                }
                // removal is set again every frame, so a ball already at the top has it cleared by
                // its own update, and draw then sees that ball as done.
                if (removeFootballsList.size() > 0) {
                    for (Football f : removeFootballsList) {
                        f.setRemoval(true);
                        f.update();
                    }
                }
                for (Football f : footballs) {
                    // A ball whose centre passes the bottom ends the round: every ball is dropped,
                    // and reset makes the idle screen show the score. Balls that leave the left,
                    // top or right edge are dropped without ending the round.
                    if (f.getCentY() > heightPx) {
                        deleteList.addAll(footballs);
                        player.setPlaying(false);
                        reset = true;
                        break;
                    } else if (f.getX() < 0 || f.getY() < 0 || (f.getCentX() + f.getRadius() > widthPx))
                        deleteList.add(f);
                }
                // Balls are removed after the loop because removing from footballs while iterating
                // over it would throw.
                footballs.removeAll(deleteList);
                deleteList.clear();
            }else {
               if(player.getScore()>best)
                   best=player.getScore();
                // The next round starts again from a 4000 ms spawn interval.
                delay=4000;
            }

        }
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        if(canvas!=null) {
            final int savedState = canvas.save();
             // The logo shows until 3000 ms after surfaceCreated, unless a release dismisses it
             // first.
             if(newGame){
                 rckt.draw(canvas);
                 if((System.nanoTime()-logoStartTime)/1000000>3000)
                     newGame=false;
             }else {
                 // Draw order sets the layering: stadium, text, player, rising balls, then falling
                 // balls on top.
                 bg.draw(canvas);
                 drawText(canvas);
                 player.draw(canvas);
                 if (removeFootballsList.size() > 0) {
                     int i, sz_removed = removeFootballsList.size();
                     for (i = 0; i < sz_removed; i++){
                         // Only balls that are still rising are drawn. Each pass overwrites
                         // draw_removed, so it ends up holding the state of the last ball.
                         if (removeFootballsList.get(i).getRemoval()) {
                             removeFootballsList.get(i).draw(canvas);
                         }
                         removed_size = i + 1;
                         draw_removed = !removeFootballsList.get(i).getRemoval();
                     }
                     // After the loop removed_size equals sz_removed, so the list is cleared once
                     // its last ball has left the top.
                     if (removed_size - sz_removed == 0 && draw_removed) {
                         removeFootballsList.clear();
                     }


                 }
                 for (Football f : footballs) {
                     f.draw(canvas);
                 }
                 canvas.restoreToCount(savedState);
             }
         }
    }
    public  void drawText(Canvas canvas){
      if(!player.isPlaying()){
          Paint paint = new Paint();
          paint.setColor(Color.WHITE);
          paint.setTextSize(100);
          paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
          if(!reset) {
              // The text positions are fixed pixel offsets from the screen centre, chosen for a
              // text size of 100.
              canvas.drawText("PRESS TO START", (widthPx / 2) - 400, heightPx / 2, paint);
          }else{
              canvas.drawText("YOUR SCORE: "+player.getScore(), (widthPx / 2) - 350, heightPx / 2, paint);
          }
      }else {
          Paint paint = new Paint();
          paint.setColor(Color.WHITE);
          paint.setTextSize(100);
          paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
          canvas.drawText("Score: " + player.getScore(), widthPx - 450, 100, paint);
          canvas.drawText("Best: " + best, 50, 100, paint);

      }
    }
    public boolean collision(Rect a,Rect b){
        return Rect.intersects(a,b);
    }

    public float distanceBetweenPoints(float paX, float paY, float pbX, float pbY) {
        // Euclidean distance in pixels; from (0, 0) to (30, 40) it is 50.
        return (float) Math.sqrt(Math.pow(pbX - paX, 2) + Math.pow(pbY - paY, 2));
    }

    public float centerBetweenCoords(float a, float b) {
        return ((b - a)/2) + a;
    }

}
