/*
 * Holds one call-list row's name label and call button, kept as that row's tag.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

class CallChildViewObject {
    public TextView lblchildName;
    public MaterialButton btnCall;
}
