/*
 * Checks three controller helpers under Robolectric. The first test grants whatever ActivityLogin
 * requested and expects MainController.checkPermissionGranted to pass. The second expects
 * SharedPrefController's in and out marks to count only when dated today. The third expects one
 * releaseWakeLock to leave no lock held after two acquires.
 */
package com.dalbenia.childtrackingapp.parent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.PowerManager;

import com.dalbenia.childtrackingapp.parent.controller.MainController;
import com.dalbenia.childtrackingapp.parent.controller.SharedPrefController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The controllers' permission check, day marks and wake lock. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void permissionCheckPassesOnceTheUserGrantsWhatTheLoginAsked() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The permissions from the login screen's last request are copied into an ArrayList
        // because the list from Arrays.asList is fixed-size, and removeAll below would throw on
        // it.
        List<String> asked = new ArrayList<>(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // From Android 11 a request that names background location with the rest is ignored whole.
        assertFalse(asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        // From Android 13 no request grants storage, and none ever grants the overlay.
        asked.removeAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW));
        // Only the remaining permissions are granted, so the check below has to pass without
        // storage or overlay access.
        shadowOf(context).grantPermissions(asked.toArray(new String[0]));
        assertTrue(MainController.checkPermissionGranted(login));
    }

    @Test
    public void aMarkFromAnEarlierDayDoesNotCountToday() {
        // Both marks are stored as ISO dates (yyyy-MM-dd) from LocalDate.toString. The getters are
        // expected to answer true only for the mark carrying today's date.
        SharedPrefController.setOutMarked(context, LocalDate.now().minusDays(1).toString());
        SharedPrefController.setInMarked(context, LocalDate.now().toString());
        assertTrue(SharedPrefController.getInMarked(context));
        assertFalse(SharedPrefController.getOutMarked(context));
    }

    @Test
    public void oneReleaseEndsAWakeLockAcquiredTwice() {
        MainController.acquireWakeLock(context);
        // The first lock is kept aside because, after the second acquire, the latest lock the
        // shadow reports may be a different object; both are checked after the single release.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        MainController.acquireWakeLock(context);
        MainController.releaseWakeLock();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
