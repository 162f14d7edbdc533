package blue.thebig.gungame;

import com.parse.ParseObject;

public class WeaponObject extends ParseObject {
    boolean canLoop = false;

    /**
     * Icon value stored under "icon", with 0 as the fallback.
     */
    public Integer getIcon() {
        Integer i = getInt("icon");
        if (i == null) {
            i = 0;
        }
        return i;
    }

    public String getDescription() {
        return getString("description");
    }
}
