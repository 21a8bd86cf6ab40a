/*
 * Holds the dashboard screen's text in a LiveData, seeds it with a fixed string at construction
 * and exposes it read-only through getText.
 */
package com.dalbenia.childtrackingapp.parent.ui.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
