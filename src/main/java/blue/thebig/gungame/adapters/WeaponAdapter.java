/*
 * Feeds the weapon list to a ListView by indexing two parallel arrays by position. The item id is
 * the position itself, so a tapped row's position doubles as the weapon index passed to
 * OnWeaponSelectedListener.
 */
package blue.thebig.gungame.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blue.thebig.gungame.R;

/**
 * The weapons in MainActivity.setWeapon's order, a row with icon and name each.
 */
public class WeaponAdapter extends BaseAdapter {

    public interface OnWeaponSelectedListener {
        void onWeaponSelected(int position);
    }

    public String[] weapons = {"Knife", "Pistol", "Revolver", "SMG", "Shotgun", "Auto Shotgun", "Bow"};
    /**
     * Must match weapons in length and order, because getView reads both arrays at the same
     * position and a shorter array throws.
     */
    public int[] weaponIconSet = {R.drawable.ic_knife, R.drawable.ic_pistol, R.drawable.ic_revolver,
            R.drawable.ic_smg, R.drawable.ic_shotgun, R.drawable.ic_shotgun_auto, R.drawable.ic_bow};

    @Override
    public int getCount() {
        return weapons.length;
    }

    @Override
    public Object getItem(int position) {
        return weapons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as TextViews, so only the text and icon are reset for each
        // position; gravity and padding are set once, when a row is created.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(24);
            row.setPadding(24, 12, 24, 12);
        }
        row.setText(weapons[position]);
        row.setCompoundDrawablesWithIntrinsicBounds(weaponIconSet[position], 0, 0, 0);
        return row;
    }
}
