/*
 * Turns the phone into a toy weapon: the volume keys fire, throw and reload, playing samples from
 * a SoundPool, vibrating and counting shots. setWeapon fills the shared fields (sound numbers,
 * magazine size, throwable and automatic flags) that fire, reload and the key handlers then read,
 * and onWeaponSelected, the adapter's listener callback, forwards a picked position to it. The
 * screen starts locked, with brightness forced off and the weapon button hidden, and onResume's
 * background task unlocks it once it has rebuilt the sound pool. The shot total is read from
 * shared preferences in onCreate and written back in onStop.
 */
package blue.thebig.gungame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import blue.thebig.gungame.adapters.WeaponAdapter;
import blue.thebig.gungame.ui.TutorialDialog;
import blue.thebig.gungame.ui.WeaponChoiceDialog;

import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements WeaponAdapter.OnWeaponSelectedListener {

    /**
     * Screen name passed to GunGame.sendScreenView; onResume sends it again with a "_Resumed"
     * suffix.
     */
    private String TAG = "MainActivity";

    WindowManager.LayoutParams windowParams;
    SoundPool soundPool;
    ImageView bodyImage;
    Animation bounceAnimation;
    HashMap<Integer, Integer> soundPoolMap;
    AudioManager audioManager;
    /**
     * Playback arguments shared by every soundPool.play call; setupSound fills them in from the
     * music stream volume.
     */
    float normal_playback_rate;
    int no_loop;
    float maxVolume;
    float leftVolume;
    float rightVolume;
    int priority;
    float curVolume;
    /**
     * Sound numbers chosen by setWeapon, matching the keys 1 to 18 used in setupSound; 0 means the
     * weapon has no such sound, and a nonzero fireSoundAlt makes fire pick one of two shot sounds
     * at random.
     */
    int fireSound;
    int fireSoundAlt;
    int reloadSound;
    int emptySound;
    /**
     * Rounds left; reload sets it to ammoTotal and each fire lowers it by one. Knife and bow use
     * -1, so their count moves further below zero instead of reaching the empty case at 0.
     */
    int ammoCount;
    TextView shotCounter;
    int ammoTotal;
    TextView chooseText;
    ImageView btnChooseWeapon;
    Button btnGo;
    private Toast mToast;
    boolean tutorialDone;
    /**
     * locked gates the weapon dialog; isThrowable makes volume down ready the weapon on press and
     * throw it on release; isAuto lets key repeats keep firing; isHolding blocks further key-down
     * handling until a key is released.
     */
    boolean locked = false;
    boolean isAuto = false;
    boolean isThrowable = false;
    boolean isHolding = false;
    /**
     * Lifetime shot total, restored in onCreate and saved in onStop under the "shots" key.
     */
    public int shots = 0;
    public static final String PREFS_NAME = "GunGamePrefs";
    public Context mContext;
    WeaponChoiceDialog chooser;
    WeaponAdapter weaponAdapter;
    Vibrator vibrator;
    /**
     * Vibrator timings in milliseconds, alternating wait and buzz: no wait, buzz 200, pause 5,
     * buzz 100, pause 2, buzz 20, pause 1, buzz 10, about 338 ms in all.
     */
    final long[] pattern = {0, 200, 5, 100, 2, 20, 1, 10};
    private boolean isFiring = false;


    /*Custom font stuff*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Track screen view
        GunGame.sendScreenView(TAG);

        windowParams = getWindow().getAttributes();

        //Set fullscreen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Set the main layout
        setContentView(R.layout.activity_main);

        mContext = this;

        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        shots = settings.getInt("shots", 0);

        // Shown until the user has closed it once; TutorialDialog then saves tutorialDone.
        tutorialDone = settings.getBoolean("tutorialDone", false);
        if (!tutorialDone) {
            TutorialDialog tutorialDialog = new TutorialDialog();
            tutorialDialog.show(getSupportFragmentManager(), "tutorialDialog");
        }

        //Setup vibrator instance
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        //Setup toast
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        //Setup gun image
        bodyImage = findViewById(R.id.body_image);
        bodyImage.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pulse));

        //Setup bounce animation
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);

        //Setup weapon choose button & text
        chooseText = findViewById(R.id.chooseText);
        btnChooseWeapon = findViewById(R.id.btnChooseWeapon);
        btnChooseWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDialog();
            }
        });

        //Setup lock button
        btnGo = findViewById(R.id.btn_go);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choose button only opens the weapon dialog while unlocked, so this toggle
                // also decides whether weapons can be changed.
                if (locked) {
                    unlock();
                } else {
                    lock();
                }
            }
        });

        //Setup shot counter
        shotCounter = findViewById(R.id.shot_counter);
        shotCounter.setText(String.valueOf(shots));

        // Starts locked, screen dark and weapon button hidden, until LoadSoundTask unlocks after
        // setupSound has queued the sample loads in onResume.
        lock();
    }

    @Override
    public void onWeaponSelected(int position) {
        // The position indexes the same 0 to 6 list that setWeapon's switch and the chooser's
        // adapter arrays use.
        setWeapon(position);
    }


    //Init soundpool stuff
    private void setupSound() {

        // Load the sounds. A pause that came before the last load finished could not release the
        // pool that load built, so release it here before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to 19 streams may play at once, on the music stream, which is also the stream whose
        // volume is read below.
        soundPool = new SoundPool(19, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<>();
            // Keys 1 to 18 are the sound numbers setWeapon stores and fire and reload pass to
            // soundPool.play; each load starts asynchronously and the stored value is the sample
            // ID it returns.
            soundPoolMap.put( 1, soundPool.load(mContext, R.raw.pistol_9mm_barreta_shot, 1));
            soundPoolMap.put( 2, soundPool.load(mContext, R.raw.pistol_9mm_baretta_reload, 1));

            soundPoolMap.put( 3, soundPool.load(mContext, R.raw.smg_shot_single, 1));
            soundPoolMap.put( 4, soundPool.load(mContext, R.raw.smg_shot_auto_loop_start, 1));
            soundPoolMap.put( 5, soundPool.load(mContext, R.raw.smg_shot_auto_loop, 1));

            soundPoolMap.put( 6, soundPool.load(mContext, R.raw.shotgun_double_barrel_shot, 1));
            soundPoolMap.put( 7, soundPool.load(mContext, R.raw.shotgun_double_barrel_reload, 1));
            soundPoolMap.put( 8, soundPool.load(mContext, R.raw.shotgun_auto_shot_single, 1));
            soundPoolMap.put( 9, soundPool.load(mContext, R.raw.shotgun_auto_shot_loop, 1));
            soundPoolMap.put(10, soundPool.load(mContext, R.raw.shotgun_auto_reload, 1));

            soundPoolMap.put(11, soundPool.load(mContext, R.raw.knife_throw, 1));

            soundPoolMap.put(12, soundPool.load(mContext, R.raw.bow_fire_1, 1));
            soundPoolMap.put(13, soundPool.load(mContext, R.raw.bow_fire_2, 1));
            soundPoolMap.put(14, soundPool.load(mContext, R.raw.bow_reload, 1));

            soundPoolMap.put(15, soundPool.load(mContext, R.raw.pistol_revolver_shot, 1));
            soundPoolMap.put(16, soundPool.load(mContext, R.raw.pistol_revolver_reload, 1));

            soundPoolMap.put(17, soundPool.load(mContext, R.raw.smg_empty, 1));
            soundPoolMap.put(18, soundPool.load(mContext, R.raw.pistol_revolver_empty, 1));

        // When Sound Pool load complete.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // Can run once for each sample that finishes loading, so setWeapon(0) may repeat many
            // times, each time resetting to the knife and refilling its ammo.
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Initialised weapon sound.
                setWeapon(0);
            }
        });

        // Getting the user sound settings
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both channels play at the user's music volume as a fraction, e.g. level 10 of 15 gives
        // 0.667; curVolume and maxVolume are floats, so the division does not truncate to 0.
        leftVolume = curVolume / maxVolume;
        rightVolume = curVolume / maxVolume;
        priority = 1;
        no_loop = 0; // 0 = play once, -1 = loop forever
        normal_playback_rate = 1f; // 0.5 slowest, 2.0 fastest, 1.0 normal
    }


    //Reload when rotated to landscape
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning to landscape refills the magazine and plays its reload sound, just as the
        // volume-up key does.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            reload();
            Toast.makeText(this, "reloading", Toast.LENGTH_SHORT).show();
        }

    }

    public void onPause() {
        super.onPause();

        // Frees the loaded samples while paused; onResume builds a new pool in the background.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void onResume() {
        super.onResume();

        //Track screen view
        GunGame.sendScreenView(TAG + "_Resumed");

        new LoadSoundTask().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void lock() {
        locked = true;
        btnGo.setText("Locked");
        btnChooseWeapon.setVisibility(View.GONE);

        windowParams = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_OFF turns this window's backlight down to its lowest while locked.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        getWindow().setAttributes(windowParams);
    }

    public void unlock() {
        locked = false;
        btnGo.setText("Unlocked");
        btnChooseWeapon.setVisibility(View.VISIBLE);

        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting; this reuses the
        // windowParams object last fetched in lock or onCreate.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(windowParams);
    }

    public void onDestroy() {
        super.onDestroy();

        // Restores normal brightness and stops any vibration still running when the activity goes
        // away.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);

        vibrator.cancel();
    }


    public void fire() {

        // With the pistol, reload sets 8, so eight presses fire and the ninth plays empty sound
        // 17, as does every press after it until a reload.
        if (ammoCount != 0) {

            if (fireSoundAlt != 0) {
                Random myRandom = new Random();
                // nextInt(2) + 1 gives 1 or 2 with equal chance, so the default branch cannot run;
                // only the bow, the one weapon with fireSoundAlt set, takes this path.
                switch (myRandom.nextInt(2) + 1) {
                    case 1:
                        soundPool.play(fireSound, leftVolume, rightVolume, priority, no_loop,normal_playback_rate);
                        shotCounter.startAnimation(bounceAnimation);
                        break;
                    case 2:
                        soundPool.play(fireSoundAlt, leftVolume, rightVolume, priority, no_loop,normal_playback_rate);
                        shotCounter.startAnimation(bounceAnimation);
                        break;
                    default:
                        soundPool.play(fireSound, leftVolume, rightVolume, priority, no_loop,normal_playback_rate);
                        shotCounter.startAnimation(bounceAnimation);
                }
            } else {
                // Every weapon but the bow plays and counts here, the SMG on each key repeat.
                soundPool.play(fireSound, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
                shotCounter.startAnimation(bounceAnimation);

                shots += 1;
                shotCounter.setText(String.valueOf(shots));
            }

            // The pattern plays once; -1 means there is no index to repeat from.
            vibrator.vibrate(pattern, -1);

            ammoCount -= 1;
        } else {
            soundPool.play(emptySound, leftVolume, rightVolume, priority, no_loop,normal_playback_rate);
        }
    }

    public void reload() {
        // Skipped for the knife, whose reloadSound is 0; the count is refilled either way.
        if (reloadSound != 0) {
            soundPool.play(reloadSound, leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
        }
        ammoCount = ammoTotal;
    }

// ========================================================================= //
// Logic for when the user changes the weapon
// ========================================================================= //
    public void setWeapon(int pos) {
        // chooser stays null until the dialog has been opened once; after that its adapter arrays
        // supply the icon and label for pos.
        if(chooser != null) {
            chooser.dismiss();
            btnChooseWeapon.setImageDrawable(ContextCompat.getDrawable(mContext, chooser.getAdapter().weaponIconSet[pos]));
            chooseText.setText(chooser.getAdapter().weapons[pos]);
        }

            // A position outside 0 to 6 matches no case and keeps the previous weapon's sounds and
            // flags, but reload() below still runs. ammoTotal -1 marks weapons with no magazine.
            switch (pos) {
                case 0: //KNIFE
                fireSound = 11;
                fireSoundAlt = 0;

                reloadSound = 0;
                emptySound = 0;

                isThrowable = true;
                isAuto = false;
                ammoTotal = -1;
                break;
            case 1: //PISTOL
                fireSound = 1;
                fireSoundAlt = 0;
                reloadSound = 2;
                emptySound = 17;

                isThrowable = false;
                isAuto = false;
                ammoTotal = 8;
                break;
            case 2: //REVOLVER
                fireSound = 15;
                fireSoundAlt = 0;
                reloadSound = 16;
                emptySound = 18;

                isThrowable = false;
                isAuto = false;
                ammoTotal = 5;
                break;
            case 3: //SMG
                fireSound = 3;
                fireSoundAlt = 0;
                reloadSound = 4;
                emptySound = 17;

                isThrowable = false;
                isAuto = true;
                ammoTotal = 30;
                break;
            case 4: //SHOTGUN
                fireSound = 6;
                fireSoundAlt = 0;
                reloadSound = 7;
                emptySound = 17;

                isThrowable = false;
                isAuto = false;
                ammoTotal = 2;
                break;
            case 5: //SHOTGUN - AUTO
                fireSound = 8;
                fireSoundAlt = 0;
                reloadSound = 10;
                emptySound = 17;

                isThrowable = false;
                isAuto = false;
                ammoTotal = 6;
                break;
            case 6: //BOW
                fireSound = 12;
                fireSoundAlt = 13;
                reloadSound = 14;
                emptySound = 0;

                isThrowable = true;
                isAuto = false;
                ammoTotal = -1;
                break;
        }

        // Each selection starts with a full magazine and plays the new weapon's reload sound if it
        // has one.
        reload();
    }

    public void showChooseDialog() {
        if (!locked) {
            // A new dialog is made each time and kept in chooser so setWeapon can dismiss it and
            // read its adapter.
            chooser = new WeaponChoiceDialog();
            chooser.show(getSupportFragmentManager(), "WeaponChoiceDialog");
        } else {
            Toast.makeText(mContext, "Click unlock first!", Toast.LENGTH_SHORT)
            .show();
        }
    }


    /**
     * Key press logic
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true marks the power and volume keys as handled here, so only other keys reach
        // super.onKeyDown.
        boolean handled = true;

        // Only react when no button is already being held
        if (!isHolding) {
            if(keyCode == KeyEvent.KEYCODE_POWER) {
                unlock();
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !isHolding) {
                // If volume down is pressed
                if (!isThrowable) {
                    // Semi-automatic weapons fire once and set isHolding so key repeats are
                    // ignored until release; the SMG leaves it clear so every repeat fires again.
                    // Throwables are only readied here by reload and are fired in onKeyUp.
                    if (!isAuto) {
                        fire();
                        isHolding = true;
                    } else {
                        fire();
                    }
                } else {
                    reload();
                    isHolding = true;
                }
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // If volume up is pressed
                reload();
                // Set after reloading so held-key repeats skip this branch until onKeyUp clears
                // it.
                isHolding = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            // looping logic for firing button
            if (isHolding && isAuto && fireSound == 3) {
                isFiring = true;
            }
        }

        return handled;
    }

    /**
     * Key press Up logic
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = true;

        // no longer holding the button
        isHolding = false;

        // Any key release has already cleared isHolding; releasing volume down throws a throwable
        // weapon, and other keys, volume up included, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // If volume down is released
            if (isThrowable) {
                fire();
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    public void onStop() {
        super.onStop();

        // Save user preferences. We need an Editor object to
        // make changes.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously on the main thread and returns whether it succeeded; the
        // result is not checked.
        editor.putInt("shots", shots);

        // Commit the edits!
        editor.commit();
    }


    /**
     * Runs setupSound on a background thread, then onPostExecute unlocks on the main thread;
     * doInBackground returns null.
     */
    private class LoadSoundTask extends AsyncTask<URL, Integer, Long> {
        protected Long doInBackground(URL... urls) {
            setupSound();
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            unlock();
        }
    }


}
