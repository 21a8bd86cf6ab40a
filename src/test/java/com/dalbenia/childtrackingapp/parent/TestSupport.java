package com.dalbenia.childtrackingapp.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;
import com.dalbenia.childtrackingapp.parent.controller.WebLinkController.Links;
import com.dalbenia.childtrackingapp.parent.models.User;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and drives the app's screens as a user does. */
final class TestSupport {
    private static final URI DOMAIN = URI.create(System.getProperty("parent.domain"));
    /** The positions file that the stand-in reads; tests add the children's points to it. */
    private static final Path TRACKING = Paths.get("target", "tracking.txt");

    /** Starts stubs/ParentBackendStub.java as the README does, unless it already answers. */
    static void startBackend() throws Exception {
        if (answers()) {
            return;
        }
        Files.deleteIfExists(TRACKING);
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ParentBackendStub.java", "" + DOMAIN.getPort(), TRACKING.toString()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    static void stopBackend() throws Exception {
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
        while (answers()) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket(DOMAIN.getHost(), DOMAIN.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates an account on the backend and stores it the way a sign-in does. */
    static User signedInParent() throws Exception {
        String email = "parent" + System.nanoTime() + "@example.lk";
        MainController.getJsonObject(Links.CREATE_USER_ACCOUNT,
                MainController.getCreateAccountParams("Nimal Perera", email, "0771234567", "secret"));
        JSONObject jo = MainController.getJsonObject(Links.SIGNIN, MainController.getSigninParams(email, "secret"));
        User user = new User();
        user.setUserId(jo.getInt("uid"));
        user.setName(jo.getString("name"));
        user.setEmail(jo.getString("email"));
        user.setContact(jo.getString("contact"));
        SharedPrefController.setAuthorizedUser(RuntimeEnvironment.getApplication(), new Gson().toJson(user));
        return user;
    }

    /** Registers a child under the parent on the backend and returns the child's id. */
    static int registerChild(User parent, String name, String contact) throws Exception {
        MainController.getJsonObject(Links.REGISTER_CHILD, MainController.getRegisterKidsParams(
                name, contact, name.toLowerCase() + "@example.lk", parent.getUserId(), "qr"));
        JSONArray rows = MainController.getJsonObject(Links.DOWNLOAD_CHILD_DATA,
                MainController.getDownloadChildParams(parent.getUserId())).getJSONArray("data");
        return rows.getJSONObject(rows.length() - 1).getInt("id");
    }

    /** A point reported by a child's phone: id, date-time, lat, lng, battery. */
    static void addPoint(String line) throws IOException {
        Files.writeString(TRACKING, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Lets the app's worker threads and the main looper run until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the screen never got there");
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity mainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Taps a tile or button of the shown screen and returns the screen then shown. */
    static Fragment tap(MainActivity activity, int id) {
        shownFragment(activity).getView().findViewById(id).performClick();
        idleFor(100);
        return shownFragment(activity);
    }

    static SweetAlertDialog latestAlert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog other than the progress one and returns it once it shows. */
    static SweetAlertDialog awaitAlert() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && latestAlert().getAlertType() != SweetAlertDialog.PROGRESS_TYPE && latestAlert().isShowing());
        return latestAlert();
    }

    static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idleFor(1000);
    }

    /** A view of an activity, a fragment's view or a dialog's, looked up by id. */
    static View find(Object root, int id) {
        if (root instanceof Activity) {
            return ((Activity) root).findViewById(id);
        }
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static void type(Object root, int id, String text) {
        ((TextView) find(root, id)).setText(text);
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }
}
