/*
 * Drives MainActivity through Robolectric's lifecycle controller and checks locking, the tutorial
 * and weapon dialogs, each weapon's firing and reloading, saved shots, the menu and the font. The
 * helpers read the controller and activity fields that start() or a test's own build sets, so they
 * work only after one of those has run. Key events go straight to onKeyDown and onKeyUp.
 */
package blue.thebig.gungame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Runs before each test, so the executor override is in place before the activity creates and
     * runs LoadSoundTask.
     */
    @Before
    public void loadSoundsInPlace() {
        // LoadSoundTask's worker runs inline; its onPostExecute still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts as Android does, and signals the sound loads as the host would. */
    MainActivity start() {
        // setup() drives create, start, resume and visible in order; only knife_throw then gets a
        // load callback, and the other sounds get none.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        sounds().notifyResourceLoaded(R.raw.knife_throw, true);
        return activity;
    }

    ShadowSoundPool sounds() {
        return shadowOf(activity.soundPool);
    }

    /**
     * One down event and one up event with the same key code make a single press; tests that need
     * a held key or key repeats call onKeyDown alone.
     */
    void press(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Locked means the button reads Locked, brightness is forced to 0 and the chooser is hidden;
     * unlocked means brightness -1f, the window default, and the chooser is shown.
     */
    void assertLocked(boolean locked) {
        assertEquals(locked ? "Locked" : "Unlocked", activity.btnGo.getText().toString());
        assertEquals(locked ? 0f : -1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(locked ? View.GONE : View.VISIBLE, activity.btnChooseWeapon.getVisibility());
    }

    DialogFragment dialog(String tag) {
        // Showing a dialog commits asynchronously, so the looper is idled before the lookup; null
        // means no dialog with that tag is attached.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void startsLockedWithSavedShotsThenUnlocksOnceSoundsLoad() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt("shots", 5).commit();
        // Built only up to start, before resume, so the activity is still locked while it already
        // shows the 5 saved shots.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertLocked(true);
        assertEquals("5", activity.shotCounter.getText().toString());
        assertNotNull(activity.bodyImage.getAnimation());

        controller.resume().visible();
        // Idling runs LoadSoundTask's onPostExecute, which unlocks the activity and leaves 18
        // entries in soundPoolMap.
        ShadowLooper.idleMainLooper();
        assertLocked(false);
        assertEquals(18, activity.soundPoolMap.size());
        // The screen view from create is logged before the one from resume.
        assertEquals("Screen view: MainActivity", ShadowLog.getLogsForTag("GunGame").get(0).msg);
        assertEquals("Screen view: MainActivity_Resumed", ShadowLog.getLogsForTag("GunGame").get(1).msg);
    }

    @Test
    public void tutorialShowsUntilClosedOnce() {
        start();
        DialogFragment tutorial = dialog("tutorialDialog");
        assertNotNull(tutorial);
        ((AlertDialog) tutorial.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button dismisses while the fragment is resumed, so tutorialDone is saved
        // and the second start in this test shows no tutorial.
        assertNull(dialog("tutorialDialog"));
        controller.pause().stop().destroy();

        start();
        assertNull(dialog("tutorialDialog"));
    }

    @Test
    public void chooserPicksAWeaponOnlyWhileUnlocked() {
        // The first btnGo click locks, so the chooser click only shows a toast and opens no
        // dialog.
        start().btnGo.performClick();
        activity.btnChooseWeapon.performClick();
        assertEquals("Click unlock first!", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("WeaponChoiceDialog"));

        activity.btnGo.performClick();
        activity.btnChooseWeapon.performClick();
        ListView list = (ListView) dialog("WeaponChoiceDialog").getView();
        assertEquals(7, list.getAdapter().getCount());
        // Row 1 is Pistol; the activity sets the label and icon and dismisses the dialog, and the
        // next shot plays the pistol sound.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(dialog("WeaponChoiceDialog"));
        assertEquals("Pistol", activity.chooseText.getText().toString());
        assertEquals(R.drawable.ic_pistol,
                shadowOf(activity.btnChooseWeapon.getDrawable()).getCreatedFromResId());

        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(sounds().wasResourcePlayed(R.raw.pistol_9mm_barreta_shot));
    }

    @Test
    public void pistolFiresEightShotsThenClicksEmpty() {
        // The pistol holds 8 rounds, so one shot leaves 7.
        start().onWeaponSelected(1);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.pistol_9mm_barreta_shot).size());
        assertArrayEquals(activity.pattern, shadowOf(activity.vibrator).getPattern());
        assertEquals("1", activity.shotCounter.getText().toString());
        assertEquals(7, activity.ammoCount);

        // Of eight more presses, seven fire; the last finds the pistol empty and plays smg_empty,
        // so the count stops at 8 shots.
        for (int i = 0; i < 8; i++) {
            press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(8, sounds().getResourcePlaybacks(R.raw.pistol_9mm_barreta_shot).size());
        assertTrue(sounds().wasResourcePlayed(R.raw.smg_empty));
        assertEquals("8", activity.shotCounter.getText().toString());
    }

    @Test
    public void knifeAndBowReloadOnPressAndFireOnRelease() {
        start();
        // The knife is the starting weapon: each press sets ammoCount to -1 and each release
        // throws, which gives 3 throws.
        for (int i = 0; i < 3; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
            assertEquals(-1, activity.ammoCount);
            activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        }
        assertEquals(3, sounds().getResourcePlaybacks(R.raw.knife_throw).size());

        // With the bow, each press reloads and each release fires one of two sounds. 21 reloads
        // for 20 presses means one reload is played outside the presses, and both fire sounds turn
        // up over 20 shots.
        activity.onWeaponSelected(6);
        for (int i = 0; i < 20; i++) {
            press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(21, sounds().getResourcePlaybacks(R.raw.bow_reload).size());
        assertEquals(20, sounds().getResourcePlaybacks(R.raw.bow_fire_1).size()
                + sounds().getResourcePlaybacks(R.raw.bow_fire_2).size());
        assertTrue(sounds().wasResourcePlayed(R.raw.bow_fire_1));
        assertTrue(sounds().wasResourcePlayed(R.raw.bow_fire_2));
    }

    @Test
    public void smgFiresOnEveryKeyRepeat() {
        // Two onKeyDown calls with no onKeyUp between them, as in key repeat, fire twice: 30
        // rounds minus 2 leaves 28.
        start().onWeaponSelected(3);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(28, activity.ammoCount);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.smg_shot_single).size());
        assertEquals("2", activity.shotCounter.getText().toString());
    }

    @Test
    public void volumeUpAndLandscapeReload() {
        // Position 4 is the shotgun, which holds 2 rounds; two shots empty it and volume up
        // refills it to 2.
        start().onWeaponSelected(4);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, activity.ammoCount);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(sounds().wasResourcePlayed(R.raw.shotgun_double_barrel_reload));
        assertEquals(2, activity.ammoCount);

        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // The activity instance is the same after the change, so the activity handles the rotation
        // itself. Turning to landscape reloads: ammo goes from 1 back to 2, with a reloading
        // toast.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertEquals(2, activity.ammoCount);
        assertEquals("reloading", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockButtonTogglesAndPowerKeyUnlocks() {
        start().btnGo.performClick();
        assertLocked(true);
        activity.btnGo.performClick();
        assertLocked(false);

        // Locking again and then pressing the power key unlocks.
        activity.btnGo.performClick();
        press(KeyEvent.KEYCODE_POWER);
        assertLocked(false);

        activity.btnGo.performClick();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Destroying the activity while it is locked restores brightness to -1f and cancels the
        // vibrator.
        controller.pause().stop().destroy();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(shadowOf(activity.vibrator).isCancelled());
    }

    @Test
    public void shotCountIsKeptAcrossStarts() {
        start().onWeaponSelected(2);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Pausing and stopping saves the count of 1, which the next start shows.
        controller.pause().stop();
        assertEquals(1, activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt("shots", 0));

        assertEquals("1", start().shotCounter.getText().toString());
    }

    @Test
    public void optionsMenuHandlesSettings() {
        RoboMenu menu = new RoboMenu(start());
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void layoutViewsCarryTheDefaultFont() {
        // TypefaceUtils caches by path, so getting the same instance shows that Calligraphy gave
        // this inflated view the font set in GunGame.
        assertSame(TypefaceUtils.load(start().getAssets(), "fonts/DejaVuSans.ttf"),
                activity.chooseText.getTypeface());
    }
}
