/*
 * Drives MainActivity under Robolectric against the local backend. The stored theme flag picks the
 * home fragment and the bar colour. Home tiles must open their screens, and the change-theme and
 * sign-out alerts must flip or clear preferences and finish the activity. The clock must tick and
 * then stop its timer, and the weather and call-now screens must load. TestSupport helpers tap
 * views, confirm SweetAlert dialogs and idle the main looper, so each assertion reads the screen
 * after queued UI work has run.
 */
package com.dalbenia.childtrackingapp.parent;

import static com.dalbenia.childtrackingapp.parent.TestSupport.confirm;
import static com.dalbenia.childtrackingapp.parent.TestSupport.idleFor;
import static com.dalbenia.childtrackingapp.parent.TestSupport.latestAlert;
import static com.dalbenia.childtrackingapp.parent.TestSupport.mainActivity;
import static com.dalbenia.childtrackingapp.parent.TestSupport.shownFragment;
import static com.dalbenia.childtrackingapp.parent.TestSupport.tap;
import static com.dalbenia.childtrackingapp.parent.TestSupport.text;
import static com.dalbenia.childtrackingapp.parent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;

import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.dalbenia.childtrackingapp.parent.ui.FragmentCallChilds;
import com.dalbenia.childtrackingapp.parent.ui.FragmentRegisterKids;
import com.dalbenia.childtrackingapp.parent.ui.FragmentSettings;
import com.dalbenia.childtrackingapp.parent.ui.FragmentTrackMyKids;
import com.dalbenia.childtrackingapp.parent.ui.FragmentViewClock;
import com.dalbenia.childtrackingapp.parent.ui.FragmentViewMyChilds;
import com.dalbenia.childtrackingapp.parent.ui.FragmentWeatherView;
import com.dalbenia.childtrackingapp.parent.ui.ModernHomeView;
import com.dalbenia.childtrackingapp.parent.ui.home.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The main screen, both homes, theme, sign out, clock, weather, call-now. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Sign-in and the screens' downloads post to the backend, so it must be answering.
        // startBackend returns at once if something already accepts connections on the configured
        // port.
        TestSupport.startBackend();
    }

    @Test
    public void themeFlagPicksTheHomeAndBarAndBackAsksFirst() {
        MainActivity classic = mainActivity();
        BottomNavigationView nav = classic.findViewById(R.id.nav_view);
        // With no theme flag stored, the classic home and a white bar are expected.
        assertTrue(shownFragment(classic) instanceof HomeFragment);
        assertEquals(Color.WHITE, ((ColorDrawable) nav.getBackground()).getColor());
        nav.setSelectedItemId(R.id.navigation_settings);
        // This runs the navigation's fragment transaction on the main looper before the shown
        // fragment is read.
        idleFor(100);
        assertTrue(shownFragment(classic) instanceof FragmentSettings);
        nav.setSelectedItemId(R.id.navigation_home);
        idleFor(100);
        assertTrue(shownFragment(classic) instanceof HomeFragment);

        // Back on the home does not close the app: the activity keeps running until the alert's
        // confirm button is clicked.
        classic.onBackPressed();
        assertEquals("Do you want to exit now?", latestAlert().getContentText());
        assertFalse(classic.isFinishing());
        confirm(latestAlert());
        assertTrue(classic.isFinishing());

        SharedPrefController.setChangeThemeStatus(context, true);
        // The flag is set before a new activity is built, and that activity is expected to show
        // the modern home with a black bar.
        MainActivity modern = mainActivity();
        assertTrue(shownFragment(modern) instanceof ModernHomeView);
        assertEquals(Color.BLACK, ((ColorDrawable) modern.findViewById(R.id.nav_view).getBackground()).getColor());
    }

    /**
     * Each row pairs a tile id with the fragment class it must open. A fresh activity per row
     * makes every tap start from the home screen.
     */
    private void assertTilesOpen(Object[][] tiles) throws InterruptedException {
        for (Object[] tile : tiles) {
            MainActivity main = mainActivity();
            assertEquals(tile[1], tap(main, (Integer) tile[0]).getClass());
            // lets the screen's download finish here rather than in a later test
            for (int i = 0; i < 5; i++) {
                // The real sleeps let a worker thread's network reply arrive, and each idle runs
                // what that reply posted to the main looper. Five rounds give about half a second.
                Thread.sleep(100);
                idleFor(10);
            }
        }
    }

    @Test
    public void homesShowTheUserAndTheirTilesOpenEachScreen() throws Exception {
        // No user is stored before any sign-in, so all three labels are expected to read N/A.
        View empty = shownFragment(mainActivity()).getView();
        assertEquals("N/A", text(empty, R.id.lbl_username));
        assertEquals("N/A", text(empty, R.id.lbl_contact));
        assertEquals("N/A", text(empty, R.id.lbl_mail));

        // signedInParent creates a fresh account on the backend and stores it in preferences as a
        // sign-in does. The next activity's home should therefore show its name, contact and mail.
        User user = TestSupport.signedInParent();
        View home = shownFragment(mainActivity()).getView();
        assertEquals(user.getName(), text(home, R.id.lbl_username));
        assertEquals(user.getContact(), text(home, R.id.lbl_contact));
        assertEquals(user.getEmail(), text(home, R.id.lbl_mail));
        // The search tile is expected to open the same list screen as the view-my-children tile.
        assertTilesOpen(new Object[][]{
                {R.id.btn_register_kids, FragmentRegisterKids.class},
                {R.id.btn_view_my_childs, FragmentViewMyChilds.class},
                {R.id.btn_search_child, FragmentViewMyChilds.class},
                {R.id.btn_track_child, FragmentTrackMyKids.class},
                {R.id.btn_call_child, FragmentCallChilds.class},
                {R.id.btn_show_clock, FragmentViewClock.class},
                {R.id.btn_weather, FragmentWeatherView.class}});

        SharedPrefController.setChangeThemeStatus(context, true);
        assertEquals(user.getName(), text(shownFragment(mainActivity()).getView(), R.id.lbl_username));
        // The modern home has one more tile, btn_track_child_two, which also leads to the tracking
        // screen.
        assertTilesOpen(new Object[][]{
                {R.id.btn_register_kids, FragmentRegisterKids.class},
                {R.id.btn_view_my_childs, FragmentViewMyChilds.class},
                {R.id.btn_search_child, FragmentViewMyChilds.class},
                {R.id.btn_track_child, FragmentTrackMyKids.class},
                {R.id.btn_track_child_two, FragmentTrackMyKids.class},
                {R.id.btn_call_child, FragmentCallChilds.class},
                {R.id.btn_show_clock, FragmentViewClock.class},
                {R.id.btn_weather, FragmentWeatherView.class}});
    }

    @Test
    public void changeThemeSwitchesTheFlagBothWays() {
        MainActivity classic = mainActivity();
        tap(classic, R.id.btn_change_theme);
        assertEquals("Do you want to change the theme?", latestAlert().getContentText());
        // The question is confirmed, then the alert shown after it is confirmed too. Only then are
        // the flag and the finishing activity checked.
        confirm(latestAlert());
        confirm(latestAlert());
        assertTrue(SharedPrefController.getChangeThemeStatus(context));
        assertTrue(classic.isFinishing());

        // A new activity picks up the flag just set, so the same button on the modern home must
        // clear it again.
        MainActivity modern = mainActivity();
        assertTrue(shownFragment(modern) instanceof ModernHomeView);
        tap(modern, R.id.btn_change_theme);
        confirm(latestAlert());
        confirm(latestAlert());
        assertFalse(SharedPrefController.getChangeThemeStatus(context));
        assertTrue(modern.isFinishing());
    }

    @Test
    public void signOutClearsThePreferencesFromTheBarAndTheModernTile() throws Exception {
        TestSupport.signedInParent();
        MainActivity classic = mainActivity();
        ((BottomNavigationView) classic.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_signout);
        assertEquals("Do you want to logout?", latestAlert().getContentText());
        confirm(latestAlert());
        // Confirming sign-out from the bar must leave no authorized user in preferences and finish
        // the activity.
        assertNull(SharedPrefController.getAuthorizedUser(context));
        assertTrue(classic.isFinishing());

        TestSupport.signedInParent();
        SharedPrefController.setChangeThemeStatus(context, true);
        MainActivity modern = mainActivity();
        tap(modern, R.id.btn_modern_signout);
        confirm(latestAlert());
        assertNull(SharedPrefController.getAuthorizedUser(context));
        // Signing out from the modern tile also clears the theme flag, so a later launch shows the
        // classic home.
        assertFalse(SharedPrefController.getChangeThemeStatus(context));
        assertTrue(modern.isFinishing());
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on by default, so this count
        // tells whether the clock's timer thread is still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void clockShowsTodayAndA12HourTimeEverySecond() throws Exception {
        // The baseline is taken before the clock opens because other timers may already be
        // running. The end of the test waits for the count to fall back to this number.
        long timers = timerThreads();
        MainActivity main = mainActivity();
        View clock = tap(main, R.id.btn_show_clock).getView();
        waitUntil(() -> !text(clock, R.id.lbl_time).isEmpty());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(clock, R.id.lbl_date));
        String first = text(clock, R.id.lbl_time);
        // The pattern admits only hours 01 to 12, so 24-hour values such as 13:05:09 or 00:30:00
        // fail. The time string itself serves as the assertion message.
        assertTrue(first, first.matches("(0[1-9]|1[0-2]):[0-5]\\d:[0-5]\\d [AP]M"));
        // A change in the label shows it updates on its own. waitUntil gives up after 200 rounds
        // of 50 ms, roughly ten seconds.
        waitUntil(() -> !first.equals(text(clock, R.id.lbl_time)));
        // leaving the clock stops its timer
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        waitUntil(() -> timerThreads() == timers);
    }

    @Test
    public void weatherLoadsItsPageInsideTheApp() {
        WebView web = tap(mainActivity(), R.id.btn_weather).getView().findViewById(R.id.web_weather);
        // The shadow records the URL handed to the WebView rather than fetching it. A
        // WebViewClient must also be set, which keeps followed links inside the WebView instead of
        // handing them to a browser.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertNotNull(shadowOf(web).getWebViewClient());
    }

    @Test
    public void callNowScreenIsDeclaredAndOpensWithItsList() {
        Intent intent = new Intent(context, ActivityCallNow.class);
        // resolveActivity gives null for an activity missing from the manifest, so this checks the
        // declaration before launching the screen.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        assertNotNull(Robolectric.buildActivity(ActivityCallNow.class, intent).setup().get().findViewById(R.id.lst_my_childs));
    }
}
