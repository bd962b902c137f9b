/*
 * Drives the map page under Robolectric through its install, permission and launch flows, checking
 * the files written under external storage, the button, the progress bar and the dialogs. JUnit
 * makes a new instance per test, so each test builds its own page in the field initialisers. An
 * install runs on a background thread that posts back to the main looper, so runInstall waits for
 * that thread and then drains the looper before anything is asserted; dialogs and toasts likewise
 * appear only once the looper is idled.
 */
package net.solsatec.manpac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ProgressBar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapPageActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * setup() takes the page through create, start and resume, so its views exist when the button
     * is looked up below.
     */
    private final ActivityController<MapPageActivity> controller = Robolectric.buildActivity(MapPageActivity.class).setup();
    private final MapPageActivity activity = controller.get();
    private final Button button = activity.findViewById(R.id.install_map);

    /** Runs the action, waits for the extraction thread that it starts, then runs what that thread posted. */
    private static void runInstall(Runnable action) throws InterruptedException {
        // Snapshot of the live threads, so any thread the action starts can be told apart
        // afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads get names of the form Thread-N, so this skips framework
            // threads; each join waits at most 10 seconds, after which the test goes on and its
            // asserts fail instead of hanging.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // Runs what the finished thread posted to the main looper; without this, the button,
        // progress and dialog asserts would see the state from before the install.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File world(String name) {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + name);
    }

    /**
     * An installed map is the myc folder with levelname.txt reading Map and db/CURRENT naming
     * MANIFEST-000001, each ending in a newline; comparing bytes catches any extra or missing
     * byte.
     */
    private static void assertMapInstalled() throws Exception {
        assertTrue(world("myc").isDirectory());
        assertArrayEquals("Map\n".getBytes(), Files.readAllBytes(world("myc/levelname.txt").toPath()));
        assertArrayEquals("MANIFEST-000001\n".getBytes(), Files.readAllBytes(world("myc/db/CURRENT").toPath()));
    }

    /**
     * Checks that the newest alert dialog shows the given string resource as its message, and
     * returns its shadow for further checks such as the title.
     */
    private static ShadowAlertDialog latestDialog(int message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), dialog.getMessage().toString());
        return dialog;
    }

    /**
     * Clicks a dialog button by its DialogInterface constant, then idles the looper so the click's
     * work, such as a toast or a permission request, has happened before asserting.
     */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates the user denying storage; the rationale flag picks the branch the page takes, true
     * for the explain-and-retry path and false for the send-to-settings path in the tests below.
     */
    private void denyStorage(boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        // Request code 12 is the one the page itself uses, as the permission-request test checks.
        activity.onRequestPermissionsResult(12, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installWithPermissionExtractsTheMapAndOffersTheGame() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);

        runInstall(button::performClick);

        assertMapInstalled();
        ProgressBar progressBar = activity.findViewById(R.id.extractZip);
        assertEquals(progressBar.getMax(), progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installed).getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.install_map), button.getText().toString());
        assertEquals(activity.getString(R.string.map_installed), latestDialog(R.string.launch_game).getTitle().toString());
    }

    @Test
    public void installThatCannotWriteUnlocksTheButtonAndSaysSo() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // A plain file where the myc folder should go means no directory can be made there, so the
        // extraction fails.
        assertTrue(world("myc").getParentFile().mkdirs());
        assertTrue(world("myc").createNewFile());

        runInstall(button::performClick);

        assertEquals(activity.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.install_map), button.getText().toString());
        // On failure the progress bar is hidden and the installed marker stays invisible, unlike
        // on the success path.
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.installed).getVisibility());
    }

    @Test
    public void buttonIsLockedWhileTheMapIsExtracted() {
        // Hands the page's handler message 121 directly, with no install running; handling it
        // alone must lock the button and show the wait text.
        activity.mhandler.handleMessage(Message.obtain(activity.mhandler, 121));

        assertFalse(button.isEnabled());
        assertEquals(activity.getString(R.string.loadingWait), button.getText().toString());
    }

    @Test
    public void installWithoutPermissionAsksForItAndInstallsOnceGranted() throws Exception {
        button.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        runInstall(() -> activity.onRequestPermissionsResult(12, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED}));
        assertMapInstalled();
    }

    @Test
    public void deniedWithRationaleExplainsAndAsksAgainOnTheNextTap() {
        button.performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        denyStorage(true);
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        // After a denial with rationale, the next tap explains in an attention dialog instead of
        // requesting right away.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.attention), latestDialog(R.string.denied_perms).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Counts toasts so the negative button is seen to show exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedForGoodSendsToSettingsAndInstallsOnReturn() throws Exception {
        button.performClick();
        // A denial without rationale means the user chose not to be asked again, so the page
        // offers the settings screen.
        denyStorage(false);

        latestDialog(R.string.perms_from_settings);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:net.solsatec.manpac"), settings.intent.getData());

        // First return without the permission: nothing is written and the denial toast is shown
        // again.
        runInstall(() -> shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null));
        assertFalse(world("myc").exists());
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The same result after granting installs, so the page checks the permission anew on each
        // return.
        runInstall(() -> shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null));
        assertMapInstalled();
    }

    @Test
    public void launchStartsTheGameWhenInstalledOrElseSaysItIsMissing() {
        // With no game activity registered, the positive button cannot start the game and shows
        // not_game.
        activity.dialogStartMcpe();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.not_game), ShadowToast.getTextOfLatestToast());

        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        activity.dialogStartMcpe();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, started.getComponent());
    }

    @Test
    public void launchDialogKeepsItsTextAndActionWhenThePageIsRecreated() {
        activity.dialogStartMcpe();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation rebuilds the page; the dialog must come back with its title, message and
        // positive action intact.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.map_installed), latestDialog(R.string.launch_game).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.not_game), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installEndingAfterThePageClosedDoesNotCrash() {
        // The page is destroyed before dialogStartMcpe runs, as when an install ends after the
        // user has left; the test passes if nothing throws.
        controller.pause().stop().destroy();
        activity.dialogStartMcpe();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
