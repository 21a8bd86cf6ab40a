/*
 * Builds the parent's home screen: a profile card filled from the signed-in user held by
 * SharedPrefController, plus tiles that each open another screen. onCreateView inflates the
 * layout, creates the Handler and loads the user, then initView binds labels and listeners before
 * the tiles are enabled. Each navigation tile first disables the register, view and track tiles,
 * then posts the fragment swap through the Handler after a short delay, so the swap runs only
 * after the click handler has returned. The theme tile asks for confirmation, stores a flag and
 * then finishes the hosting activity.
 */
package com.dalbenia.childtrackingapp.parent.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.MainActivity;
import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.dalbenia.childtrackingapp.parent.ui.FragmentCallChilds;
import com.dalbenia.childtrackingapp.parent.ui.FragmentRegisterKids;
import com.dalbenia.childtrackingapp.parent.ui.FragmentTrackMyKids;
import com.dalbenia.childtrackingapp.parent.ui.FragmentViewClock;
import com.dalbenia.childtrackingapp.parent.ui.FragmentViewMyChilds;
import com.dalbenia.childtrackingapp.parent.ui.FragmentWeatherView;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    /**
     * Assigned only in initView, so these stay null until onCreateView has called it.
     */
    private LinearLayout btn_register_kids, btn_view_my_childs, btn_track_child, btn_change_theme, btn_show_clock, btn_call_child, btn_weather, btn_search_child;
    private TextView lbl_contact, lbl_username, lbl_mail;
    /**
     * Read once per view creation and may be null; initView then shows N/A in all three labels.
     */
    private User user;
    /**
     * Created with no looper argument in onCreateView, so it binds to the thread running that
     * call, and the navigation it posts runs there too.
     */
    private Handler handler;

    /**
     * Disables only three tiles; the clock, call, search, weather and theme tiles stay clickable
     * while a posted navigation is pending.
     */
    private void lockControlls() {
        btn_register_kids.setEnabled(false);
        btn_view_my_childs.setEnabled(false);
        btn_track_child.setEnabled(false);
    }

    /**
     * Re-enables the same three tiles; because onCreateView calls it, a recreated view starts with
     * them active again.
     */
    private void unlockControlls() {
        btn_register_kids.setEnabled(true);
        btn_view_my_childs.setEnabled(true);
        btn_track_child.setEnabled(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        handler = new Handler();
        // Must run before initView, which reads user to fill the profile labels.
        user = SharedPrefController.getAuthorizedUser(getContext());
        initView(root);
        // Must follow initView, which assigns the tile fields; calling it earlier would
        // dereference null fields.
        unlockControlls();
        return root;
    }

    private void initView(View root) {
        lbl_contact = root.findViewById(R.id.lbl_contact);
        lbl_username = root.findViewById(R.id.lbl_username);
        lbl_mail = root.findViewById(R.id.lbl_mail);

        btn_change_theme = root.findViewById(R.id.btn_change_theme);
        btn_change_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("Are you sure ?");
                dialog.setContentText("Do you want to change the theme?");
                dialog.setConfirmButton("YES", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The flag is written before the success dialog appears, so it stays
                        // stored even if that dialog is never confirmed.
                        SharedPrefController.setChangeThemeStatus(getContext(), true);
                        SweetAlertDialog d = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                        d.setCancelable(false);
                        d.setTitleText("Information");
                        d.setContentText("Successfully changed the theme");
                        d.setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // getActivity() returns null once the fragment is detached; the
                                // catch turns the resulting NullPointerException into a printed
                                // stack trace instead of a crash.
                                try {
                                    getActivity().finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        d.show();
                    }
                });
                // No listener is attached to NO; the theme flag is written only on the YES path.
                dialog.setCancelButton("NO", null);
                dialog.show();
            }
        });


        if (user != null) {
            // Concatenating with an empty string turns the value into text, so a null field is
            // shown as the word null.
            lbl_contact.setText(user.getContact() + "");
            lbl_username.setText(user.getName() + "");
            lbl_mail.setText(user.getEmail() + "");
        } else {
            lbl_contact.setText("N/A");
            lbl_username.setText("N/A");
            lbl_mail.setText("N/A");
        }


        btn_track_child = root.findViewById(R.id.btn_track_child);
        btn_track_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking comes before the post so repeated taps on the three locked tiles cannot
                // queue a second swap; taps on the other tiles still can.
                lockControlls();
                // The 50 ms delay queues the swap on the Handler instead of running it inside this
                // click, so the fragment is replaced only after the click returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadFragment(new FragmentTrackMyKids(), getParentFragmentManager());
                    }
                }, 50);
            }
        });


        btn_show_clock = root.findViewById(R.id.btn_show_clock);
        btn_show_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clock tile is not among the three locked tiles, so this call only blocks the
                // others.
                lockControlls();
                // Waits 10 ms instead of the 50 ms used by the other tiles; either way the swap
                // runs after this click returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadFragment(new FragmentViewClock(), getParentFragmentManager());
                    }
                }, 10);
            }
        });


        btn_call_child = root.findViewById(R.id.btn_call_child);
        btn_call_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadFragment(new FragmentCallChilds(), getParentFragmentManager());
                    }
                }, 50);
            }
        });


        btn_search_child = root.findViewById(R.id.btn_search_child);
        btn_search_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the same list screen as the view tile but passes 1 instead of 0.
                        MainActivity.loadFragment(new FragmentViewMyChilds(1), getParentFragmentManager());
                    }
                }, 50);
            }
        });


        btn_weather = root.findViewById(R.id.btn_weather);
        btn_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadFragment(new FragmentWeatherView(), getParentFragmentManager());
                    }
                }, 50);
            }
        });


        btn_register_kids = root.findViewById(R.id.btn_register_kids);
        btn_register_kids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register tile disables itself here, so a second tap has no effect until the
                // view is recreated.
                lockControlls();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadFragment(new FragmentRegisterKids(), getParentFragmentManager());
                    }
                }, 50);
            }
        });

        btn_view_my_childs = root.findViewById(R.id.btn_view_my_childs);
        btn_view_my_childs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes 0, which sets this tile apart from the search tile, whose call
                        // passes 1 to the same screen.
                        MainActivity.loadFragment(new FragmentViewMyChilds(0), getParentFragmentManager());
                    }
                }, 50);
            }
        });
    }
}
