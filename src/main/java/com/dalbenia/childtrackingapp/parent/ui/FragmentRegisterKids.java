/*
 * Registers a new child for the signed-in parent from a form of name, contact and email. Two check
 * boxes work as a pair that chooses how the app is shared, stored in appShareType as qr or mail,
 * and they toggle whether the email field is enabled. The register button checks the required
 * fields, disables itself and sends the form from a background thread. A main-thread Handler then
 * shows either the server's success message, whose OK returns to the home screen, or a warning
 * that turns the button back on.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.MainActivity;
import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.dalbenia.childtrackingapp.parent.ui.home.HomeFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

public class FragmentRegisterKids extends Fragment {
    private TextInputEditText txt_child_name;
    private TextInputEditText txt_child_contact;
    private TextInputEditText txt_child_email;
    private MaterialButton btn_register_child_now;
    private MaterialCheckBox chk_qr;
    private MaterialCheckBox chk_mail;
    /**
     * Stays null until one of the two check boxes is clicked, and is passed to
     * getRegisterKidsParams as it stands.
     */
    private String appShareType = null;
    private User user;
    private Handler handler;
    private SweetAlertDialog progress;

    public FragmentRegisterKids() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_kids, container, false);
        // user and handler are set before initView because the listeners it installs read them;
        // the Handler binds to this main thread, so posted Runnables may touch views.
        user = SharedPrefController.getAuthorizedUser(getContext());
        handler = new Handler();
        initView(view);
        return view;
    }

    private void initView(View view) {
        progress = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        progress.setContentText("Registering...");
        // Not cancelable, so only the final posted dismissal closes it.
        progress.setCancelable(false);
        chk_qr = view.findViewById(R.id.chk_qr);
        chk_mail = view.findViewById(R.id.chk_mail);

        // These listeners use txt_child_email, which is looked up further down; this works because
        // clicks can only arrive after initView has returned.
        chk_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appShareType = "qr";
                if (chk_mail.isChecked()) {
                    chk_mail.setChecked(false);
                    // The email field is disabled only when switching away from mail; a first
                    // click on QR leaves it as the layout set it.
                    txt_child_email.setEnabled(false);
                }
                // The click has already toggled the box, so clicking a box that was checked would
                // uncheck it; forcing it back on keeps the clicked choice selected.
                chk_qr.setChecked(true);
            }
        });

        chk_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appShareType = "mail";
                if (chk_qr.isChecked()) {
                    chk_qr.setChecked(false);
                    txt_child_email.setEnabled(true);
                }
                chk_mail.setChecked(true);
            }
        });
        txt_child_name = view.findViewById(R.id.txt_child_name);
        txt_child_contact = view.findViewById(R.id.txt_child_contact);
        txt_child_email = view.findViewById(R.id.txt_child_email);
        btn_register_child_now = view.findViewById(R.id.btn_register_child_now);
        btn_register_child_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and contact are required; email and share type are sent as they are,
                // even when empty or null.
                if (txt_child_name.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Provide child name.", Toast.LENGTH_SHORT).show();
                } else if (txt_child_contact.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Provide child contact no.", Toast.LENGTH_SHORT).show();

                } else {
                    // Disabled before the request starts so repeated taps send it once; each
                    // failure path turns it back on, while a successful reply leaves it off.
                    btn_register_child_now.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the dialog is posted because this runs on the worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progress != null) {
                                        progress.show();
                                    }
                                }
                            });
                            try {
                                // The form values, the user's id and appShareType are read here on
                                // the worker thread and sent as one blocking request; a null reply
                                // or a result of false goes to the warning branch.
                                JSONObject jsonObject = MainController.getJsonObject(WebLinkController.Links.REGISTER_CHILD, MainController.getRegisterKidsParams(txt_child_name.getText().toString(), txt_child_contact.getText().toString(),
                                        txt_child_email.getText().toString(), user.getUserId(), appShareType));
                                if (jsonObject != null && jsonObject.getBoolean("result")) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                                                sweetAlertDialog.setTitleText("Information");
                                                // Not cancelable, so the OK button is the only way
                                                // out, and OK is what moves to the home screen.
                                                sweetAlertDialog.setCancelable(false);
                                                // The dialog text is the server's msg field; if that
                                                // key is missing, getString throws, the catch below
                                                // turns the button back on and no dialog appears.
                                                sweetAlertDialog.setContentText(jsonObject.getString("msg"));
                                                sweetAlertDialog.setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismiss();
                                                        // OK swaps this screen for a new HomeFragment
                                                        // through the parent fragment manager.
                                                        MainActivity.loadFragment(new HomeFragment(), getParentFragmentManager());
                                                    }
                                                });
                                                sweetAlertDialog.show();
                                            } catch (Exception e) {
                                                btn_register_child_now.setEnabled(true);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn_register_child_now.setEnabled(true);
                                            // The screen may have been left while the request ran.
                                            if (getContext() == null) return;
                                            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A failed request re-enables the button and warns, as a refusal
                                // does.
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_register_child_now.setEnabled(true);
                                        if (getContext() == null) return;
                                        new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE).setTitleText("Warning !").setContentText("Something went wrong please try again.").show();
                                    }
                                });
                            }
                            // Posted last, and the Handler runs posts in order, so the progress
                            // dialog closes after the success or warning post has run.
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

                }
            }
        });
    }
}
