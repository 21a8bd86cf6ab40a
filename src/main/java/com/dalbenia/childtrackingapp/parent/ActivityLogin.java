/*
 * Signs a parent in. onBtnSignin sends username and password to the SIGNIN link on a worker
 * thread. On success it saves the profile, serialized with Gson, and the remember-me choice
 * through SharedPrefController, then opens MainActivity. All view work is posted to the
 * main-thread handler in the order progress, outcome, dismiss. The remember flag written here is
 * what ActivitySplash reads to decide whether to skip this screen on the next start.
 */
package com.dalbenia.childtrackingapp.parent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private TextInputEditText txt_username;
    private TextInputEditText txt_password;
    private MaterialCheckBox chk_remember;
    private SweetAlertDialog loginProgress;
    private Handler handler;
    private MaterialTextView btn_create_account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The permission check runs each time this screen is created, before any sign-in attempt.
        MainController.checkPermissionGranted(this);
        handler=new Handler();

        initView();
    }

    private void initView() {
        loginProgress=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        loginProgress.setCancelable(false);
        loginProgress.setContentText("Downloading user profile...");

        txt_username=findViewById(R.id.txt_username);
        txt_password=findViewById(R.id.txt_password);
        chk_remember=findViewById(R.id.chk_remember);
        btn_create_account=findViewById(R.id.btn_create_account);

        btn_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration on top of this screen. ActivityCreateAccount finishes itself
                // after a successful registration, which brings the user back here.
                Intent intent=new Intent(ActivityLogin.this, ActivityCreateAccount.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Has the shape of a click handler. Each call starts its own worker thread for one sign-in
     * request.
     */
    public void onBtnSignin(View view) {

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(loginProgress!=null){
                            loginProgress.show();
                        }
                    }
                });

                try{
                    // Runs on the worker thread and blocks it until the server replies or an
                    // exception is thrown.
                    final JSONObject jo=MainController.getJsonObject(WebLinkController.Links.SIGNIN,
                            MainController.getSigninParams(
                                    txt_username.getText().toString(),
                                    txt_password.getText().toString())
                    );

                    // Only a non-null reply with result true counts as signed in. uid must parse
                    // as an int, and name, email and contact must be present, or the catch skips
                    // storing and navigation and shows the generic warning.
                    if(jo!=null && jo.getBoolean("result")){
                        User user=new User();
                        user.setUserId(jo.getInt("uid"));
                        user.setName(jo.getString("name"));
                        user.setEmail(jo.getString("email"));
                        user.setContact(jo.getString("contact"));
                        // The stored string is the Gson form of user, so any code that reads it
                        // back must parse it as a User with Gson.
                        String userJson=new Gson().toJson(user);

                        SharedPrefController.setAuthorizedUser(ActivityLogin.this,userJson);
                        // The flag is written on every successful sign-in, so unchecking the box
                        // replaces an earlier true. ActivitySplash goes straight to MainActivity
                        // only when the flag is true.
                        if(chk_remember.isChecked()){
                            SharedPrefController.setRememberStatus(ActivityLogin.this,true);
                        }else{
                            SharedPrefController.setRememberStatus(ActivityLogin.this,false);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent=new Intent(ActivityLogin.this,MainActivity.class);
                                startActivity(intent);
                                // finish() removes the login screen, so it is not left underneath
                                // MainActivity.
                                finish();
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Shows the server's msg when the reply exists. If msg is
                                    // missing, getString throws and the catch only logs it, so no
                                    // warning appears.
                                    new SweetAlertDialog(ActivityLogin.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Warning !")
                                            .setContentText(jo!=null?jo.getString("msg"):"Something went wrong please try again.")
                                            .setConfirmButton("OK",null)
                                            .show();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new SweetAlertDialog(ActivityLogin.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Warning !")
                                    .setContentText("Something went wrong please try again.")
                                    .setConfirmButton("OK",null)
                                    .show();
                        }
                    });
                }

                // Posted last, so it runs after the navigation or the warning dialog that was
                // queued above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(loginProgress!=null && loginProgress.isShowing()){
                            loginProgress.dismiss();
                        }
                    }
                });

            }
        });

        thread.start();
    }
}
