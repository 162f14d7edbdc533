/*
 * Starts MainActivity with native graphics and waits for the sound load to unlock it. It then
 * reports every raw resource as loaded, renders the decor view into a bitmap and saves it as a
 * PNG. Waiting and signalling come before drawing, so the picture is taken after loading.
 */
package blue.thebig.gungame;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here, Robolectric, as Android does, and writes a picture of the main
 * screen to target/main-screen.png. Asserts nothing. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // LoadSoundTask loads on its own thread and unlocks once done
        for (int i = 0; i < 500 && activity.locked; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The host's part: signal each loaded sound
        for (Field sound : R.raw.class.getFields()) {
            shadowOf(activity.soundPool).notifyResourceLoaded(sound.getInt(null), true);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
