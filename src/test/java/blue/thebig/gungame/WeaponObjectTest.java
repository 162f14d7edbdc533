/*
 * Checks that WeaponObject's getters read back the values put under the icon and description keys,
 * and that getIcon on an object with no icon gives 0 instead of failing.
 */
package blue.thebig.gungame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaponObjectTest {

    @Test
    public void readsBackIconAndDescription() {
        WeaponObject weapon = new WeaponObject();
        weapon.put("icon", R.drawable.ic_bow);
        weapon.put("description", "Fires on release");
        assertEquals(R.drawable.ic_bow, (int) weapon.getIcon());
        assertEquals("Fires on release", weapon.getDescription());

        assertEquals(0, (int) new WeaponObject().getIcon());
    }
}
