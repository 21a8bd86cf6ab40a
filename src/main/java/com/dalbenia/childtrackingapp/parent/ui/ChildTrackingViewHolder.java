/*
 * Groups three text views for a child's name, last known time and battery.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.widget.TextView;

class ChildTrackingViewHolder {
    public TextView child_name;
    public TextView last_known_date_time;
    public TextView last_known_battery;
}
