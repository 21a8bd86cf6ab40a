/*
 * ViewModel subclass that adds no state or behaviour of its own.
 */
package com.dalbenia.childtrackingapp.parent.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
