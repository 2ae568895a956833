package com.soltanor.aulonkuqi.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop. While running, each frame locks the surface's canvas and, synchronized on the
 * holder, updates the panel and draws it, then posts the canvas and sleeps out the rest of the
 * frame.
 */
public class MainThread extends Thread {
    private static final int FPS = 30;
    private SurfaceHolder surfaceHolder;
    private GamePanel gamePanel;
    private volatile boolean running;

    public MainThread(SurfaceHolder surfaceHolder, GamePanel gamePanel){
        super();
        this.surfaceHolder=surfaceHolder;
        this.gamePanel=gamePanel;
    }

    @Override
    public void run(){
        long targetTime=1000/FPS;
        while(running){
            long startTime=System.nanoTime();
            Canvas canvas=surfaceHolder.lockCanvas();
            try{
                synchronized(surfaceHolder){
                    gamePanel.update();
                    // lockCanvas gives null when the surface can't be drawn on. The game still
                    // updates, but draw is not handed null, since View.draw(null) throws.
                    if(canvas!=null)
                        gamePanel.draw(canvas);
                }
            }finally{
                if(canvas!=null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }
            long waitTime=targetTime-(System.nanoTime()-startTime)/1000000;
            if(waitTime>0){
                try{
                    sleep(waitTime);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void setRunning(boolean running){
        this.running=running;
    }
}
