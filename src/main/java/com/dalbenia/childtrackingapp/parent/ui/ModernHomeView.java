/*
 * Home screen that greets the signed-in user and turns taps on its tiles into screen changes. Most
 * tiles follow one pattern: they disable three main buttons, then after a 10 or 50 ms delay on a
 * main-thread Handler they call MainActivity.loadFragment with a new fragment and the parent
 * fragment manager. The theme and sign-out tiles instead ask for confirmation in a
 * SweetAlertDialog, then update or clear the stored preferences and finish the activity.
 * onCreateView sets the Handler and the user before calling initView, because initView relies on
 * both.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.MainActivity;
import com.dalbenia.childtrackingapp.parent.R;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.models.User;

public class ModernHomeView extends Fragment {


    private TextView lbl_username;
    /**
     * findViewById in initView infers these field types, so the layout's views must really be
     * LinearLayout or RelativeLayout, or the assignment throws ClassCastException.
     */
    private LinearLayout btn_call_child,btn_change_theme,btn_track_child,btn_track_child_two,btn_modern_signout,btn_show_clock;
    private RelativeLayout btn_register_kids,btn_view_my_childs,btn_weather,btn_search_child;
    private User user;

    private Handler handler;

    public ModernHomeView() {
        // Required empty public constructor
    }

    // disable the main navigation buttons
    private void lockControlls()
    {
        // Only these three buttons are locked. The clock, call, weather, second track, search,
        // theme and sign-out tiles stay clickable during the delay. A disabled view receives no
        // clicks, so a second tap on these three cannot post another load.
        btn_register_kids.setEnabled(false);
        btn_view_my_childs.setEnabled(false);
        btn_track_child.setEnabled(false);
    }

    // re-enable the main navigation buttons
    private void unlockControlls()
    {
        btn_register_kids.setEnabled(true);
        btn_view_my_childs.setEnabled(true);
        btn_track_child.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_modern_home_view, container, false);
        // The Handler is created on the UI thread, so every postDelayed below runs back on the UI
        // thread, where the fragment change is made.
        handler = new Handler();
        // The user may be null; initView shows N/A in that case.
        user = SharedPrefController.getAuthorizedUser(getContext());

        initView(v);
        return v;
    }

    private void initView(View v){
        lbl_username  = v.findViewById(R.id.lbl_username);

        if(user!=null){
            // Concatenating with an empty string turns the name into a String for setText.
            lbl_username.setText(""+user.getName());
        }else{
            lbl_username.setText("N/A");
        }

        btn_register_kids = v.findViewById(R.id.btn_register_kids);
        btn_search_child = v.findViewById(R.id.btn_search_child);

        btn_view_my_childs = v.findViewById(R.id.btn_view_my_childs);

        //BUTTONS
        btn_track_child = v.findViewById(R.id.btn_track_child);
        // This is a second way into the same tracking screen as btn_track_child, but it is not one
        // of the locked buttons.
        btn_track_child_two = v.findViewById(R.id.btn_track_child_two);
        btn_call_child = v.findViewById(R.id.btn_call_child);
        btn_show_clock = v.findViewById(R.id.btn_show_clock);
        btn_change_theme = v.findViewById(R.id.btn_change_theme);
        btn_weather = v.findViewById(R.id.btn_weather);

        btn_modern_signout = v.findViewById(R.id.btn_modern_signout);


        btn_show_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock screen loads after 10 ms, while every other navigation tile waits 50
                // ms.
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // getParentFragmentManager is the manager that holds this fragment, and
                        // MainActivity.loadFragment receives it together with the new fragment.
                        MainActivity.loadFragment(new FragmentViewClock(), getParentFragmentManager());
                    }
                }, 10);
            }
        });

        btn_call_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.loadFragment(new FragmentCallChilds(), getParentFragmentManager());
                    }
                }, 50);
            }
        });

        btn_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.loadFragment(new FragmentWeatherView(), getParentFragmentManager());
                    }
                }, 50);
            }
        });

        btn_change_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes until YES is pressed; the NO button is given no listener of its
                // own.
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)

                    .setTitleText("Are you sure ?").
                    setContentText("Do you want to change the theme?")
                    .setConfirmButton("YES", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                            // The theme flag is stored as false before the success dialog appears.
                            SharedPrefController.setChangeThemeStatus(getContext(),false);
                            SweetAlertDialog successDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE);
                            // This dialog cannot be cancelled, so the only way out is OK, which
                            // finishes the activity.
                            successDialog.setCancelable(false);
                            successDialog
                                    .setTitleText("Information")
                                    .setContentText("Successfully changed the theme.")
                                    .setConfirmButton("OK", new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            // getActivity returns null once the fragment is
                                            // detached; the try stops the resulting
                                            // NullPointerException from escaping the dialog's
                                            // click handler.
                                            try {
                                                getActivity().finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();

                        }
                    })
                    .setCancelButton("NO", null)
                    .show();


            }
        });


        btn_track_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Each tap builds a new FragmentTrackMyKids, which downloads the children
                        // again.
                        MainActivity.loadFragment(new FragmentTrackMyKids(), getParentFragmentManager());
                    }
                }, 50);
            }
        });

        btn_track_child_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.loadFragment(new FragmentTrackMyKids(), getParentFragmentManager());
                    }
                }, 50);
            }
        });



        btn_search_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Search and view-my-children open the same fragment class and differ only
                        // in the int passed: 1 here and 0 below.
                        MainActivity.loadFragment(new FragmentViewMyChilds(1), getParentFragmentManager());
                    }
                }, 50);

            }
        });

        btn_view_my_childs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.loadFragment(new FragmentViewMyChilds(0), getParentFragmentManager());
                    }
                }, 50);

            }
        });

        btn_register_kids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockControlls();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.loadFragment(new FragmentRegisterKids(), getParentFragmentManager());
                    }
                }, 50);

            }
        });

        btn_modern_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure ?")
                    .setContentText("Do you want to logout?")
                    .setConfirmButton("YES", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // The stored data is cleared before the activity is finished. Unlike
                            // the theme flow, this dialog is not dismissed first.
                            SharedPrefController.clearData(getContext());

                            try {
                                // As in the theme flow, the try catches the NullPointerException
                                // thrown if the fragment is already detached.
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                        .setCancelButton("NO", null)
                    .show();
            }
        });
    }
}
