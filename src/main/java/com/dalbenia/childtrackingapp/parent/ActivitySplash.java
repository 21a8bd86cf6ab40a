/*
 * Shows a splash layout with no action bar for three seconds, then finishes itself. It opens
 * MainActivity if the remember flag from SharedPrefController is set, or ActivityLogin if it is
 * not. The delay comes from a java.util.Timer whose task runs on the timer's own thread, not the
 * main thread.
 */
package com.dalbenia.childtrackingapp.parent;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity {
    private Timer timer;

    private void hide(){
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        ActionBar bar=getSupportActionBar();
        if(bar!=null){
            bar.hide();
        }
    }
    private void goToSignin() {
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, and startActivity and finish are called from there.
                if(SharedPrefController.getRememberStatus(ActivitySplash.this)){
                    Intent intent=new Intent(ActivitySplash.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent=new Intent(ActivitySplash.this,ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }

            }
        };

        timer=new Timer();
        // Runs once after 3000 ms, with no repeat.
        timer.schedule(timerTask,3000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hide();
        goToSignin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the 3 s pass drops the pending screen and the timer's thread.
        timer.cancel();
    }
}
