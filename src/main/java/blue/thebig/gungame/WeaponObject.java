/*
 * Parse-backed record stored under class name "WeaponObject", read through getters for its "icon"
 * number and "description" text.
 */
package blue.thebig.gungame;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("WeaponObject")
public class WeaponObject extends ParseObject {
    boolean canLoop = false;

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
