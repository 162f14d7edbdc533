/*
 * Shows the tutorial as an AlertDialog whose close button only dismisses it. When the dismissal
 * happens while the fragment is resumed, tutorialDone is stored in MainActivity's preferences
 * file.
 */
package blue.thebig.gungame.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import blue.thebig.gungame.MainActivity;
import blue.thebig.gungame.R;

/**
 * Explains the controls. Once closed, it is marked done in the preferences, so MainActivity
 * does not show it again.
 */
public class TutorialDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tutorial_title)
                .setMessage(R.string.tutorial_text)
                .setPositiveButton(R.string.tutorial_close, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed by the user, not by the activity going away
        if (isResumed()) {
            // commit writes synchronously, so the flag is stored before a new activity can read
            // it; MainActivityTest's second start depends on this.
            getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean("tutorialDone", true).commit();
        }
    }
}
