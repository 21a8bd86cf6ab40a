package com.dalbenia.childtrackingapp.parent.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalbenia.childtrackingapp.parent.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the current date and time, refreshed every second.
 */
public class FragmentViewClock extends Fragment {

    private TextView lbl_date,lbl_time;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Timer timer;

    public FragmentViewClock() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_clock, container, false);

        initView(v);
        return v;
    }

    private void initView(View v){
        lbl_date = v.findViewById(R.id.lbl_date);
        lbl_time = v.findViewById(R.id.lbl_time);

        // A delay of 0 shows values at once, and then they update every 1000 ms. The timer runs on
        // its own thread, so the views are updated through post. onDestroyView stops it, and the
        // next view starts its own.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Date now = new Date();
                // views may only be touched on the UI thread
                lbl_time.post(new Runnable() {
                    @Override
                    public void run() {
                        // One formatter serves both labels. This works because both calls run one
                        // after the other on the UI thread, and the pattern is reset before each
                        // format.
                        dateFormat.applyPattern("yyyy-MM-dd");
                        lbl_date.setText(dateFormat.format(now));

                        // hh is the 12-hour clock and a is the AM/PM marker, so 14:05:09 is shown
                        // as "02:05:09 PM".
                        dateFormat.applyPattern("hh:mm:ss a");
                        lbl_time.setText(dateFormat.format(now));
                    }
                });
            }
        },0,1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }



}
