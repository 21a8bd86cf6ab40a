/*
 * Exercises the change-password dialog opened from the settings tab of a freshly signed-in parent
 * whose password starts as secret. A matching change must be accepted and clear the fields, and
 * each empty field must give its own toast. A mismatch must send nothing, and a wrong current
 * password must show the backend's message. Leaving the tab before the reply arrives must leave
 * the home shown. Whether a password works is always asked of the backend's sign-in script
 * directly.
 */
package com.dalbenia.childtrackingapp.parent;

import static com.dalbenia.childtrackingapp.parent.TestSupport.awaitAlert;
import static com.dalbenia.childtrackingapp.parent.TestSupport.confirm;
import static com.dalbenia.childtrackingapp.parent.TestSupport.idleFor;
import static com.dalbenia.childtrackingapp.parent.TestSupport.tap;
import static com.dalbenia.childtrackingapp.parent.TestSupport.text;
import static com.dalbenia.childtrackingapp.parent.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController.Links;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.dalbenia.childtrackingapp.parent.ui.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change the password from the settings tab, and the checks before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private User user;
    private MainActivity main;
    private Dialog dialog;

    @Before
    public void openChangePasswordDialog() throws Exception {
        TestSupport.startBackend();
        user = TestSupport.signedInParent();
        main = TestSupport.mainActivity();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        idleFor(100);
        tap(main, R.id.btn_change_password);
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the three fields in order and clicks btn_change. The app's own checks then decide
     * whether a request is sent.
     */
    private void change(String current, String fresh, String again) {
        type(dialog, R.id.txt_current_password, current);
        type(dialog, R.id.txt_new_password, fresh);
        type(dialog, R.id.txt_re_pass, again);
        dialog.findViewById(R.id.btn_change).performClick();
    }

    /**
     * Posts straight to the sign-in script, bypassing the app's screens, and returns the reply's
     * result flag for this user's email and the given password.
     */
    private boolean signsInWith(String password) throws Exception {
        return MainController.getJsonObject(Links.SIGNIN,
                MainController.getSigninParams(user.getEmail(), password)).getBoolean("result");
    }

    @Test
    public void changedPasswordSignsInAndTheFieldsClear() throws Exception {
        change("secret", "fresh1", "fresh1");
        assertEquals("Password changing successful", awaitAlert().getContentText());
        confirm(TestSupport.latestAlert());
        // After success, the current and retype fields are expected empty; the new-password field
        // is not checked.
        assertEquals("", text(dialog, R.id.txt_current_password));
        assertEquals("", text(dialog, R.id.txt_re_pass));
        assertTrue(signsInWith("fresh1"));
    }

    @Test
    public void emptyFieldsToastEachAndAMismatchSendsNothing() throws Exception {
        change("", "", "");
        assertEquals("Enter your current password", ShadowToast.getTextOfLatestToast());
        change("secret", "", "");
        assertEquals("Enter a new password", ShadowToast.getTextOfLatestToast());
        change("secret", "fresh2", "");
        assertEquals("Re-type new password", ShadowToast.getTextOfLatestToast());
        change("secret", "fresh2", "fresh3");
        assertEquals("Password confirmation failed.", ShadowToast.getTextOfLatestToast());
        // The pause lets any request that had started come back. The latest dialog still being
        // this one means no progress or result alert opened, and secret still working means
        // nothing changed.
        Thread.sleep(300);
        idleFor(100);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(signsInWith("secret"));
    }

    @Test
    public void leavingSettingsBeforeTheReplyKeepsTheAppRunning() throws Exception {
        change("secret", "fresh5", "fresh5");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        // The navigation runs at once, so the settings fragment is already gone when its reply
        // returns.
        main.getSupportFragmentManager().executePendingTransactions();
        // Polls up to 100 times at 50 ms, about five seconds, until the backend has taken the new
        // password.
        for (int i = 0; i < 100 && !signsInWith("fresh5"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        idleFor(100);
        // After the late reply's main-thread work has run, the home must still be the shown
        // fragment.
        assertTrue(TestSupport.shownFragment(main) instanceof HomeFragment);
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessage() throws Exception {
        change("not-it", "fresh4", "fresh4");
        assertEquals("The current password is wrong.", awaitAlert().getContentText());
        // The rejected change must leave the original password working.
        assertTrue(signsInWith("secret"));
    }
}
