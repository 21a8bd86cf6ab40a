/*
 * Hosts the signed-in screens under a bottom navigation bar and swaps fragments into
 * nav_host_fragment. At creation, the theme flag from SharedPrefController picks ModernHomeView
 * with a black bar and white text, or HomeFragment with a white bar and black text. The home tab
 * checks the same flag again but does not recolour the bar. Settings loads FragmentSettings, while
 * sign-out asks for confirmation, then clears stored data and closes the activity. A back press
 * also needs a YES in a dialog before the default back handling runs.
 */
package com.dalbenia.childtrackingapp.parent;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.ui.FragmentSettings;
import com.dalbenia.childtrackingapp.parent.ui.ModernHomeView;
import com.dalbenia.childtrackingapp.parent.ui.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView navView;

    @Override
    public void onBackPressed() {
        SweetAlertDialog dialog=new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
        // Not cancelable, so another back press or a tap outside does not dismiss it.
        dialog.setCancelable(false);
        dialog.setTitleText("Warning !");
        dialog.setContentText("Do you want to exit now?");
        dialog.setConfirmButton("YES", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Calls the superclass version, so the default back action runs instead of this
                // override showing the dialog again.
                MainActivity.super.onBackPressed();
            }
        });
        dialog.setCancelButton("NO", null);
        dialog.show();


    }

    /**
     * A new fragment instance is made on every tap, so reselecting home builds it again.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationListner =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            if(SharedPrefController.getChangeThemeStatus(MainActivity.this)){
                                loadFragment(new ModernHomeView(),getSupportFragmentManager());

                            }else{
                                loadFragment(new HomeFragment(),getSupportFragmentManager());
                            }
                            break;
                        case R.id.navigation_settings:
                            loadFragment(new FragmentSettings(),getSupportFragmentManager());
                            break;
                        case R.id.navigation_signout:
                            SweetAlertDialog dialog=new SweetAlertDialog(MainActivity.this,
                                    SweetAlertDialog.WARNING_TYPE);
                            dialog.setTitleText("Are you sure ?");
                            dialog.setContentText("Do you want to logout?");
                            // Runs only on YES, and clearData happens before the activity
                            // finishes. This dialog does not call setCancelable(false), unlike the
                            // back dialog.
                            dialog.setConfirmButton("YES", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    SharedPrefController.clearData(MainActivity.this);
                                    finish();
                                }
                            });
                            dialog.setCancelButton("NO", null);
                            dialog.show();
                            break;
                    }
                    // Returning true for every item lets the bar show it as selected, sign-out
                    // included, even when the dialog is declined.
                    return true;
                }
            };

    /**
     * Static and given the manager as a parameter, so it needs no MainActivity instance. replace
     * drops whatever fragment was in nav_host_fragment, and with no back stack entry, back does
     * not step through earlier tabs.
     */
    public static void loadFragment(Fragment fragment,FragmentManager manager){
        manager.beginTransaction().
                replace(R.id.nav_host_fragment,fragment).
                commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navView = findViewById(R.id.nav_view);
        // The first fragment is loaded directly below, not through this listener.
        navView.setOnNavigationItemSelectedListener(navigationListner);

        if(SharedPrefController.getChangeThemeStatus(this)){
            loadFragment(new ModernHomeView(),getSupportFragmentManager());
            navView.setBackgroundColor(Color.BLACK);
            navView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
        }else{
            loadFragment(new HomeFragment(),getSupportFragmentManager());
            navView.setBackgroundColor(Color.WHITE);
            navView.setItemTextColor(ColorStateList.valueOf(Color.BLACK));
        }
    }

}
