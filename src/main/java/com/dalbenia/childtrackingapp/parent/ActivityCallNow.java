/*
 * Sets up the call-now screen. It loads the layout, makes a Handler, prepares a non-cancelable
 * progress dialog with a download message and finds the children list. onCreate only builds these:
 * it starts no download, shows no dialog and fills no list.
 */
package com.dalbenia.childtrackingapp.parent;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ActivityCallNow extends AppCompatActivity {
    private SweetAlertDialog progress;
    private Handler handler;
    private ListView lst_my_childs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_now);

        handler=new Handler();

        progress=new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progress.setCancelable(false);
        progress.setContentText("Downloading child data...");

        lst_my_childs=findViewById(R.id.lst_my_childs);


    }
}
