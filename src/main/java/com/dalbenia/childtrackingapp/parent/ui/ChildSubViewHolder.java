/*
 * Groups five text views for one child row: name, mail, contact, code and registration date.
 */
package com.dalbenia.childtrackingapp.parent.ui;

import com.google.android.material.textview.MaterialTextView;

class ChildSubViewHolder {
    MaterialTextView lbl_childs_name;
    MaterialTextView lbl_childs_mail;
    MaterialTextView lbl_childs_contact;
    MaterialTextView lbl_childs_code;
    MaterialTextView lbl_child_registered_date;
}
