/*
 * Robolectric tests of the children screens, each starting a backend, signing a parent in and
 * opening the main screen. They register children through the form and by helper, then check the
 * all-children list, name search, the call list's dial intent, the tracking overview with its map
 * markers, and one child's day of points. Where a screen downloads on a worker thread, the tests
 * poll until the rows arrive and the progress has closed. Play services is absent, so the map is
 * replaced by a proxy that records the markers added to it. The last test stops the backend and
 * restarts it in finally so later tests find it running.
 */
package com.dalbenia.childtrackingapp.parent;

import static com.dalbenia.childtrackingapp.parent.TestSupport.addPoint;
import static com.dalbenia.childtrackingapp.parent.TestSupport.awaitAlert;
import static com.dalbenia.childtrackingapp.parent.TestSupport.confirm;
import static com.dalbenia.childtrackingapp.parent.TestSupport.find;
import static com.dalbenia.childtrackingapp.parent.TestSupport.idleFor;
import static com.dalbenia.childtrackingapp.parent.TestSupport.latestAlert;
import static com.dalbenia.childtrackingapp.parent.TestSupport.mainActivity;
import static com.dalbenia.childtrackingapp.parent.TestSupport.registerChild;
import static com.dalbenia.childtrackingapp.parent.TestSupport.shownFragment;
import static com.dalbenia.childtrackingapp.parent.TestSupport.signedInParent;
import static com.dalbenia.childtrackingapp.parent.TestSupport.tap;
import static com.dalbenia.childtrackingapp.parent.TestSupport.text;
import static com.dalbenia.childtrackingapp.parent.TestSupport.type;
import static com.dalbenia.childtrackingapp.parent.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController.Links;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.dalbenia.childtrackingapp.parent.ui.FragmentSettings;
import com.dalbenia.childtrackingapp.parent.ui.FragmentTrackMyKids;
import com.dalbenia.childtrackingapp.parent.ui.home.HomeFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Register, list, search, call and track the children, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
    private User user;
    private MainActivity main;

    /**
     * A fresh signed-in parent per test; several tests rely on this parent starting with no
     * children, for example when they expect exactly two rows.
     */
    @Before
    public void signedIn() throws Exception {
        TestSupport.startBackend();
        user = signedInParent();
        main = mainActivity();
    }

    /** The rows that the list's adapter makes, and that the download has finished. */
    private ListView loadedList(View screen, int id) throws InterruptedException {
        ListView list = screen.findViewById(id);
        // Waits for rows and for the latest alert, which during a download is the progress dialog,
        // to be closed. The dismiss is posted after the rows, so both conditions together mean the
        // download is done.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !latestAlert().isShowing());
        return list;
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter inflate and fill a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void registeringAChildByMailSendsItsAddressAndReturnsHome() throws Exception {
        View form = tap(main, R.id.btn_register_kids).getView();
        CheckBox qr = form.findViewById(R.id.chk_qr);
        CheckBox mail = form.findViewById(R.id.chk_mail);
        View email = form.findViewById(R.id.txt_child_email);
        // Checking mail unchecks QR and enables the email field; checking QR does the reverse.
        mail.performClick();
        assertTrue(mail.isChecked() && !qr.isChecked() && email.isEnabled());
        qr.performClick();
        assertTrue(qr.isChecked() && !mail.isChecked() && !email.isEnabled());
        mail.performClick();
        type(form, R.id.txt_child_name, "Sanduni");
        type(form, R.id.txt_child_contact, "0751234567");
        type(form, R.id.txt_child_email, "sanduni@example.lk");
        form.findViewById(R.id.btn_register_child_now).performClick();
        // The register button is disabled while the request runs.
        assertFalse(form.findViewById(R.id.btn_register_child_now).isEnabled());
        assertTrue(awaitAlert().getContentText().startsWith("Child registered"));
        confirm(latestAlert());
        assertTrue(shownFragment(main) instanceof HomeFragment);

        // Reads the children straight from the server; index 0 holds the new child because this
        // parent had none before.
        JSONObject child = MainController.getJsonObject(Links.DOWNLOAD_CHILD_DATA,
                MainController.getDownloadChildParams(user.getUserId())).getJSONArray("data").getJSONObject(0);
        assertEquals("Sanduni", child.getString("name"));
        assertEquals("sanduni@example.lk", child.getString("mail"));
    }

    @Test
    public void registerChildAsksForNameAndContactAndReenablesAfterARefusal() throws Exception {
        User unknown = new User();
        unknown.setUserId(987654);
        // Stores a parent id the server does not know, so a fully filled form is refused by the
        // server.
        SharedPrefController.setAuthorizedUser(RuntimeEnvironment.getApplication(), new Gson().toJson(unknown));
        View form = tap(mainActivity(), R.id.btn_register_kids).getView();
        View register = form.findViewById(R.id.btn_register_child_now);
        register.performClick();
        assertEquals("Provide child name.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.txt_child_name, "Tharu");
        register.performClick();
        assertEquals("Provide child contact no.", ShadowToast.getTextOfLatestToast());
        // Name is checked before contact, each with a toast, and no dialog opens while either is
        // missing.
        assertNull(ShadowDialog.getLatestDialog());

        type(form, R.id.txt_child_contact, "0759999999");
        register.performClick();
        assertEquals("Something went wrong please try again.", awaitAlert().getContentText());
        // After the refusal the button is enabled again, so the user can retry.
        assertTrue(register.isEnabled());
    }

    @Test
    public void myChildrenListsEveryChildWithItsDetails() throws Exception {
        registerChild(user, "Amaya", "0761111111");
        registerChild(user, "Bimal", "0762222222");
        View screen = tap(main, R.id.btn_view_my_childs).getView();
        assertEquals(View.GONE, screen.findViewById(R.id.search_bar).getVisibility());
        ListView list = loadedList(screen, R.id.lst_my_childs);
        assertEquals(2, list.getAdapter().getCount());
        View amaya = row(list, 0);
        assertEquals("Amaya", text(amaya, R.id.lbl_childs_name));
        assertEquals("amaya@example.lk", text(amaya, R.id.lbl_childs_mail));
        assertEquals("0761111111", text(amaya, R.id.lbl_childs_contact));
        // The server gives each child a six-digit code.
        assertTrue(text(amaya, R.id.lbl_childs_code).matches("\\d{6}"));
        // Expects the registration date to be today's date on the test machine, in year-month-day
        // form.
        assertEquals(LocalDate.now().toString(), text(amaya, R.id.lbl_child_registered_date));
    }

    @Test
    public void myChildrenAndSearchComeThroughARecreatedMainScreen() {
        // For both list screens, opening the tile and then recreating the activity must not throw.
        // Recreation builds the fragment through the empty constructor, so the type has to come
        // back from its arguments.
        for (int tile : new int[]{R.id.btn_view_my_childs, R.id.btn_search_child}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            tap(controller.get(), tile);
            // Android rebuilds the shown fragment through its no-argument constructor, with its saved arguments.
            controller.recreate();
        }
    }

    @Test
    public void searchListsOnlyTheMatchingChildren() throws Exception {
        registerChild(user, "Amaya", "0761111111");
        registerChild(user, "Bimal", "0762222222");
        View screen = tap(main, R.id.btn_search_child).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_bar).getVisibility());
        // A lowercase part of one name finds that child, and the other child is not listed.
        type(screen, R.id.txt_search_child, "bim");
        screen.findViewById(R.id.btn_search_child).performClick();
        ListView list = loadedList(screen, R.id.lst_my_childs);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bimal", text(row(list, 0), R.id.lbl_childs_name));
    }

    @Test
    public void callButtonDialsTheChildsNumber() throws Exception {
        registerChild(user, "Chamod", "0773333333");
        ListView list = loadedList(tap(main, R.id.btn_call_child).getView(), R.id.lst_my_childs);
        View chamod = row(list, 0);
        assertEquals("Chamod", text(chamod, R.id.lbl_childs_name));
        // The row's call button starts ACTION_CALL with a tel: URI built from the child's contact
        // number.
        chamod.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0773333333", call.getDataString());
    }

    @Test
    public void trackMyChildrenShowsLastPositionsAndOpensOneChild() throws Exception {
        int dinu = registerChild(user, "Dinu", "0774444444");
        registerChild(user, "Eshan", "0775555555");
        // Point text is the child id, date-time, latitude, longitude and battery, separated by
        // commas; the later of the two points is the one the row should show.
        addPoint(dinu + ",2026-12-17 08:15:00,6.93,79.85,64");
        addPoint(dinu + ",2026-12-16 10:00:00,6.90,79.86,70");
        View screen = tap(main, R.id.btn_track_child).getView();
        ListView list = screen.findViewById(R.id.lst_all_kids);
        // This screen signals the end of loading by hiding its progress view rather than with an
        // alert.
        waitUntil(() -> list.getAdapter() != null && screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        View first = row(list, 0);
        assertEquals("Dinu", text(first, R.id.child_name));
        assertEquals("2026-12-17 08:15:00", text(first, R.id.last_known_date_time));
        // The row shows the later point's time, and its battery written with a space before the
        // percent sign; a child with no points shows N/A.
        assertEquals("64 %", text(first, R.id.last_known_battery));
        assertEquals("N/A", text(row(list, 1), R.id.last_known_date_time));
        // Dinu, the one child with a position, is marked on the map, with or without a location permission
        List<MarkerOptions> markers = new ArrayList<>();
        ((FragmentTrackMyKids) shownFragment(main)).onMapReady(recordingMap(markers));
        // Only a child with a reported position gets a marker.
        assertEquals(1, markers.size());
        assertEquals("Dinu", markers.get(0).getTitle());

        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        // Lets the main looper run so that the activity started by the click is recorded.
        idleFor(500);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTrackEachChild.class.getName(), opened.getComponent().getClassName());
        // The started activity receives the child's server id in the child extra.
        assertEquals(dinu, opened.getIntExtra("child", 0));
    }

    /** Play services is not on this machine: the map that the screen draws on only records its markers. */
    private static GoogleMap recordingMap(List<MarkerOptions> markers) {
        // Both the camera-update factory and the map get a recording proxy, so code that builds
        // camera moves and markers runs without play services.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) recorder(ICameraUpdateFactoryDelegate.class, markers));
        return new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class, markers));
    }

    private static Object recorder(Class<?> type, List<MarkerOptions> markers) {
        // Answers every call on the interface. addMarker also saves its options; an interface
        // return gets another recorder so chained calls keep working. A primitive return gets that
        // type's zero value, read from a new one-element array, and void or object returns get
        // null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addMarker")) {
                markers.add((MarkerOptions) args[0]);
            }
            Class<?> answer = method.getReturnType();
            if (answer.isInterface()) {
                return recorder(answer, markers);
            }
            return answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
        });
    }

    /**
     * Presses search and waits until the spinner holds a different adapter and the progress view
     * is hidden; comparing adapter identity proves that a new result list was set.
     */
    private SpinnerAdapter searchTimes(ActivityTrackEachChild track) throws InterruptedException {
        Spinner times = track.findViewById(R.id.txt_time_frame);
        SpinnerAdapter before = times.getAdapter();
        track.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> times.getAdapter() != before && find(track, R.id.progress).getVisibility() == View.GONE);
        return times.getAdapter();
    }

    @Test
    public void trackOneChildListsTheDaysTimesAndTheirBattery() throws Exception {
        int id = registerChild(user, "Fathima", "0776666666");
        addPoint(id + ",2026-12-10 07:00:00,6.91,79.84,95");
        addPoint(id + ",2026-12-10 07:30:00,6.92,79.85,91");
        addPoint(id + ",2026-12-11 07:00:00,6.95,79.90,40");
        Intent intent = new Intent(main, ActivityTrackEachChild.class).putExtra("child", id);
        ActivityTrackEachChild track = Robolectric.buildActivity(ActivityTrackEachChild.class, intent).setup().get();
        track.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 selects the twelfth month, which the field then
        // shows numbered 12.
        picker.updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("2026-12-10", text(track, R.id.txt_date));

        SpinnerAdapter times = searchTimes(track);
        // The three entries are ALL plus the two times of the chosen day; the next day's point is
        // left out.
        assertEquals(3, times.getCount());
        assertEquals("ALL", times.getItem(0).toString());
        assertEquals("07:30:00", times.getItem(2).toString());
        ((Spinner) track.findViewById(R.id.txt_time_frame)).setSelection(2);
        idleFor(100);
        // Selecting the second time shows that point's battery, written without a space, unlike
        // the overview list.
        assertEquals("91%", text(track, R.id.txt_battery_level));
        // the chosen point is marked on the map, with or without a location permission
        List<MarkerOptions> markers = new ArrayList<>();
        track.onMapReady(recordingMap(markers));
        assertEquals(1, markers.size());
        // The marker sits on the selected point's coordinates.
        assertEquals(new LatLng(6.92, 79.85), markers.get(0).getPosition());

        // a second search starts again from an empty list
        assertEquals(3, searchTimes(track).getCount());
    }

    @Test
    public void unreachableServerLeavesTheScreenUsableWithItsProgressClosed() throws Exception {
        // With the backend stopped, the call list's download fails: a warning shows, no adapter is
        // ever set, and the bottom navigation still switches screens.
        TestSupport.stopBackend();
        try {
            ListView list = tap(main, R.id.btn_call_child).getView().findViewById(R.id.lst_my_childs);
            assertEquals("Something went wrong please try again.", awaitAlert().getContentText());
            assertNull(list.getAdapter());
            ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
            idleFor(100);
            assertTrue(shownFragment(main) instanceof FragmentSettings);
        } finally {
            // Restarted in finally so that a failing assertion does not leave the backend stopped.
            TestSupport.startBackend();
        }
    }
}
