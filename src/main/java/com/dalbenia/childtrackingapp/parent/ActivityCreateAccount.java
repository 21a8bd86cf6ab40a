/*
 * Registers a new account from a form. Once both password fields match, the click handler sends
 * the four fields, built by MainController.getCreateAccountParams, to the CREATE_USER_ACCOUNT link
 * through MainController.getJsonObject on a worker thread. Every view change is posted to handler,
 * which is bound to the main thread, in a fixed order: show progress, then one result dialog, then
 * dismiss progress. The handler's queue runs these posts in that order. A success dialog closes
 * this screen, while any failure leaves the form as it was for another try.
 */
package com.dalbenia.childtrackingapp.parent;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

public class ActivityCreateAccount extends AppCompatActivity {
    private static final String TAG = "ACA_TAG";

    private SweetAlertDialog progress;
    private TextInputEditText txt_full_name;
    private TextInputEditText txt_email;
    private TextInputEditText txt_contact;
    private TextInputEditText txt_password;
    private TextInputEditText txt_confirm_password;
    private MaterialButton btn_register_now;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // Created on the main thread, so work posted from the worker thread runs on the UI thread.
        // It must exist before initView wires the button, because the click code uses it.
        handler=new Handler();

        initView();
    }

    private void initView() {
        // Built once and reused for every attempt. Because it is not cancelable, only the last
        // post in the worker removes it.
        progress=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        progress.setContentText("Creating Account...");
        progress.setCancelable(false);

        txt_full_name=findViewById(R.id.txt_full_name);
        txt_email=findViewById(R.id.txt_email);
        txt_contact=findViewById(R.id.txt_contact);
        txt_password=findViewById(R.id.txt_password);
        txt_confirm_password=findViewById(R.id.txt_confirm_password);
        btn_register_now=findViewById(R.id.btn_register_now);

        btn_register_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the password is typed the same twice.
                if(!txt_password.getText().toString().equals(txt_confirm_password.getText().toString())){
                    Toast.makeText(ActivityCreateAccount.this,"Password confirmation failed.",Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new thread per click keeps network I/O off the main thread, which Android does
                // not allow to do it. The text fields are read inside this thread.
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than called directly, since dialogs may only be shown from
                        // the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progress!=null){
                                    progress.show();
                                }
                            }
                        });

                        try{
                            // Blocks this worker thread until a reply arrives. Any exception
                            // thrown here lands in the outer catch.
                            final JSONObject jo=MainController.getJsonObject(
                                    WebLinkController.Links.CREATE_USER_ACCOUNT,
                                    MainController.getCreateAccountParams(
                                            txt_full_name.getText().toString(),
                                            txt_email.getText().toString(),
                                            txt_contact.getText().toString(),
                                            txt_password.getText().toString()
                                    )
                            );

                            // Success needs a non-null reply whose "result" is true. A missing
                            // "result" key throws, skips both dialogs and falls to the outer
                            // catch, which shows the generic warning.
                            if(jo!=null && jo.getBoolean("result")){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the reply has no "msg" string, getString throws and
                                        // this catch only logs it, so no dialog appears. The
                                        // progress dialog is still removed by the final post.
                                        try{
                                            SweetAlertDialog dialog=new SweetAlertDialog(ActivityCreateAccount.this,SweetAlertDialog.SUCCESS_TYPE);
                                            dialog.setCancelable(false);
                                            dialog.setTitleText("Information");
                                            dialog.setContentText(jo.getString("msg"));
                                            dialog.setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    // Dismisses first, then finish() closes this screen
                                                    // and returns to the one that opened it, such as the
                                                    // login screen.
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            SweetAlertDialog dialog=new SweetAlertDialog(ActivityCreateAccount.this,SweetAlertDialog.WARNING_TYPE);
                                            dialog.setCancelable(false);
                                            dialog.setTitleText("Warning !");
                                            // Also reached when jo is null, which gets the generic
                                            // message.
                                            dialog.setContentText(jo!=null?jo.getString("msg"):"Something went wrong please try again.");
                                            // Only dismisses the dialog, so the form keeps its
                                            // text and the user can correct it and press register
                                            // again.
                                            dialog.setCancelButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            });
                                            dialog.show();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // setCancelable is not called here, unlike the other two dialogs, so
                            // this warning keeps the dialog's default cancel behaviour.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new SweetAlertDialog(ActivityCreateAccount.this,SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                                }
                            });
                        }


                        // Queued after whichever result dialog was posted, so the spinner goes
                        // away once the outcome is on screen. isShowing avoids dismissing a dialog
                        // that never appeared.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progress!=null && progress.isShowing()){
                                    progress.dismiss();
                                }
                            }
                        });
                    }
                });

                thread.start();


            }
        });
    }
}
