package com.soltanor.aulonkuqi.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A full-screen backdrop, used for the logo screen and the pitch. draw stretches the bitmap over
 * the whole canvas.
 */
public class Background {
    private Bitmap image;

    public Background(Bitmap image){
        this.image=image;
    }

    public void draw(Canvas canvas){
        canvas.drawBitmap(this.image,null,new Rect(0,0,canvas.getWidth(),canvas.getHeight()),null);
    }
}
