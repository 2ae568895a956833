package com.soltanor.aulonkuqi.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: its whole content is a new GamePanel.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(new GamePanel(this));
    }
}
