/*
 * Robolectric tests of the account screens, run against a backend that is started before each
 * test. They check that the splash screen opens login or the main screen according to the stored
 * remember flag. They also check that a new account can sign in and is remembered, and that
 * refused sign-ins and duplicate emails show the server's message while the screen stays open.
 */
package com.dalbenia.childtrackingapp.parent;

import static com.dalbenia.childtrackingapp.parent.TestSupport.awaitAlert;
import static com.dalbenia.childtrackingapp.parent.TestSupport.confirm;
import static com.dalbenia.childtrackingapp.parent.TestSupport.type;
import static com.dalbenia.childtrackingapp.parent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash routing, sign in and create account, with their refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestSupport.startBackend();
    }

    /**
     * Builds the splash, checks that its action bar is hidden, then sleeps past the splash's delay
     * so the activity it starts can be read back.
     */
    private Intent splashOpens() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        Thread.sleep(3500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByTheRememberFlag() throws Exception {
        // With nothing stored, the remember flag reads false and the splash opens login; after the
        // flag is set, a fresh splash opens the main screen.
        assertEquals(ActivityLogin.class.getName(), splashOpens().getComponent().getClassName());
        SharedPrefController.setRememberStatus(context, true);
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
    }

    /**
     * Fills the form, clicks remember once so it turns checked, and presses sign in without
     * waiting for the reply.
     */
    private ActivityLogin signIn(String username, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.txt_username, username);
        type(login, R.id.txt_password, password);
        login.findViewById(R.id.chk_remember).performClick();
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    @Test
    public void createdAccountSignsInAndIsRemembered() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btn_create_account).performClick();
        Intent create = shadowOf(login).getNextStartedActivity();
        ActivityCreateAccount account = Robolectric.buildActivity(ActivityCreateAccount.class, create).setup().get();
        // nanoTime makes the email unique on each run, so the server does not refuse it as a
        // duplicate.
        String email = "kamala" + System.nanoTime() + "@example.lk";
        type(account, R.id.txt_full_name, "Kamala Silva");
        type(account, R.id.txt_email, email);
        type(account, R.id.txt_contact, "0711111111");
        type(account, R.id.txt_password, "pass1");
        type(account, R.id.txt_confirm_password, "pass2");
        account.findViewById(R.id.btn_register_now).performClick();
        // A password mismatch is caught on the device and produces only a toast, with no dialog.
        assertEquals("Password confirmation failed.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(account, R.id.txt_confirm_password, "pass1");
        account.findViewById(R.id.btn_register_now).performClick();
        SweetAlertDialog done = awaitAlert();
        assertEquals("Information", done.getTitleText());
        // Confirming the information alert closes the create-account screen.
        confirm(done);
        assertTrue(account.isFinishing());

        ActivityLogin signedIn = signIn(email, "pass1");
        // Sign-in answers asynchronously, so the test polls until the login screen finishes.
        waitUntil(() -> signedIn.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        // The remember box checked in signIn is stored, along with the parent's name returned by
        // the server.
        assertTrue(SharedPrefController.getRememberStatus(context));
        assertEquals("Kamala Silva", SharedPrefController.getAuthorizedUser(context).getName());
    }

    @Test
    public void refusedSignInAndDuplicateAccountShowTheServersMessage() throws Exception {
        ActivityLogin login = signIn("nobody@example.lk", "wrong");
        assertEquals("Invalid username or password.", awaitAlert().getContentText());
        // A refusal keeps the login screen open and stores no signed-in user.
        assertFalse(login.isFinishing());
        assertNull(SharedPrefController.getAuthorizedUser(context));

        // Reuses the email of an existing parent, so the server refuses the new account.
        String email = TestSupport.signedInParent().getEmail();
        ActivityCreateAccount account = Robolectric.buildActivity(ActivityCreateAccount.class).setup().get();
        type(account, R.id.txt_full_name, "Again");
        type(account, R.id.txt_email, email);
        type(account, R.id.txt_contact, "0712222222");
        type(account, R.id.txt_password, "x");
        type(account, R.id.txt_confirm_password, "x");
        account.findViewById(R.id.btn_register_now).performClick();
        // Polls until the latest alert carries the server's duplicate-email message; the screen
        // must stay open.
        waitUntil(() -> "An account with this email already exists.".equals(TestSupport.latestAlert().getContentText()));
        assertFalse(account.isFinishing());
    }
}
