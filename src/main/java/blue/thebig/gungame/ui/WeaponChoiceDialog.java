/*
 * Shows the weapons in a ListView built in code over one WeaponAdapter, which lives as long as the
 * fragment and is exposed by getAdapter. A tapped row's position goes to the host activity, which
 * must implement OnWeaponSelectedListener.
 */
package blue.thebig.gungame.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import blue.thebig.gungame.adapters.WeaponAdapter;

/**
 * Lists the weapons; a tap goes to the activity, which sets the weapon and dismisses this dialog.
 */
public class WeaponChoiceDialog extends DialogFragment {

    private final WeaponAdapter adapter = new WeaponAdapter();

    public WeaponAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        // The cast throws if the activity is not a listener, and nothing here dismisses the
        // dialog; that is left to the activity.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((WeaponAdapter.OnWeaponSelectedListener) getActivity()).onWeaponSelected(position);
            }
        });
        return list;
    }
}
