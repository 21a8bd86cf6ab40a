/*
 * Lets the signed-in parent change their password from a dialog. Each tap on the change-password
 * button inflates a new dialog layout, points the dialog fields at it and shows it. The dialog's
 * change button checks the three inputs and, when the new password and its retype match, sends the
 * update from a background thread. A main-thread Handler then shows success, the server's refusal
 * message or a generic warning, and finally closes the progress dialog.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends Fragment {
    /**
     * Created on the main thread in onCreateView, so Runnables posted from the worker thread run
     * where views may be touched.
     */
    private Handler handler;
    private SweetAlertDialog progress;

    private AlertDialog alertDialog;
    /**
     * Read from stored preferences when the view is created; its id is sent with each password
     * change.
     */
    private User user;
    private MaterialButton btn_change_password;

    /**
     * Reassigned each time the dialog opens, so the handlers below always act on the fields of the
     * most recently inflated dialog.
     */
    private TextInputEditText txt_current_password, txt_new_password, txt_re_pass;
    private MaterialButton btn_change;

    public FragmentSettings() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        handler = new Handler();
        user = SharedPrefController.getAuthorizedUser(getContext());
        // handler and user are set before initView, whose listeners read both.
        initView(view);
        return view;
    }

    private void initView(View view) {
        progress = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so only the final posted dismissal closes it.
        progress.setCancelable(false);
        progress.setContentText("Please wait...");

        btn_change_password = view.findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh layout is inflated on each tap, so earlier input is not carried into the
                // new dialog.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_change_password_dialog, null);

                txt_current_password = dialogView.findViewById(R.id.txt_current_password);
                txt_new_password = dialogView.findViewById(R.id.txt_new_password);
                txt_re_pass = dialogView.findViewById(R.id.txt_re_pass);
                btn_change = dialogView.findViewById(R.id.btn_change);
                btn_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in the order current, new, retype; the first empty field
                        // shows a toast and nothing is sent.
                        if (txt_current_password.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), "Enter your current password", Toast.LENGTH_SHORT).show();
                        } else if (txt_new_password.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), "Enter a new password", Toast.LENGTH_SHORT).show();
                        } else if (txt_re_pass.getText().toString().isEmpty()) {
                            Toast.makeText(getContext(), "Re-type new password", Toast.LENGTH_SHORT).show();
                        } else {
                            // Exact string match with no trimming: a new password abc1 and a
                            // retype of abc1 followed by a space differ, so a toast appears and no
                            // request is made.
                            if (txt_new_password.getText().toString().equals(txt_re_pass.getText().toString())) {
                                // No button is disabled while the request runs, so each tap with
                                // valid input starts another thread and request.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Views may only change on the main thread, so showing the
                                        // dialog is posted.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progress != null) {
                                                    progress.show();
                                                }
                                            }
                                        });
                                        try {
                                            // The field values are read when the worker runs, and
                                            // all three go with the user's id in one blocking
                                            // request.
                                            JSONObject jsonObject = MainController.getJsonObject(WebLinkController.Links.UPDATE_PASSWORD, MainController.getPasswordChangingParams(user.getUserId(), txt_current_password.getText().toString(), txt_new_password.getText().toString()));
                                            // Three outcomes follow: a null reply gets the generic
                                            // warning, a result of true the success dialog, and a
                                            // result of false the server's own msg text.
                                            if (jsonObject != null) {
                                                if (jsonObject.getBoolean("result")) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The screen may have been left while the request ran.
                                                            if (getContext() == null) return;
                                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                                                            // Not cancelable, so OK is the only way out and the
                                                            // inputs are cleared before the user goes on.
                                                            sweetAlertDialog.setCancelable(false);
                                                            sweetAlertDialog.setTitleText("Information");
                                                            sweetAlertDialog.setContentText("Password changing successful");
                                                            sweetAlertDialog.setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                                                                @Override
                                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                    sweetAlertDialog.dismiss();
                                                                    // OK clears the three inputs of the latest dialog so
                                                                    // another change can be typed; the password dialog
                                                                    // itself is not closed here.
                                                                    txt_current_password.setText("");
                                                                    txt_new_password.setText("");
                                                                    txt_re_pass.setText("");
                                                                }
                                                            });
                                                            sweetAlertDialog.show();
                                                        }
                                                    });
                                                } else {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (getContext() == null) return;
                                                            try {
                                                                // A refusal without a msg key makes getString throw;
                                                                // the exception is only logged, so no warning
                                                                // appears.
                                                                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText(jsonObject.getString("msg")).show();
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getContext() == null) return;
                                                        new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again").show();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            // Any other failure, including a missing "result" key,
                                            // gets the generic warning.
                                            e.printStackTrace();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getContext() == null) return;
                                                    new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again").show();
                                                }
                                            });
                                        }

                                        // Posted last, and the Handler runs posts in order, so the
                                        // progress dialog closes after the outcome dialog's post
                                        // has run.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progress != null) {
                                                    if (progress.isShowing()) {
                                                        progress.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                // A mismatch is caught here, before any thread starts or any
                                // request is sent.
                                Toast.makeText(getContext(), "Password confirmation failed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The dialog is built only after the change button's listener is attached, so the
                // button works as soon as the dialog shows.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setView(dialogView);

                alertDialog = dialogBuilder.create();
                dialogBuilder.show();
            }
        });
    }
}
