/*
 * Checks HOME right after login and sync: the version check, the online or offline label, the user
 * code, the buttons a supervisor sees, and logout. The local DatabaseHelper store is read directly
 * to confirm that logout or a failed version check removes the stored user.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    @Test
    public void outdatedAppVersionLogsOut() {
        // Raising the server's minimum version makes the app too old; HOME shows the update toast,
        // drops the stored user and starts MainActivity.
        server.minVersion = 6;
        HomeActivity home = logInAndSync("ravi", "ravi@123");
        waitForToast("App NOT Updated !\n PLease Update yor App");

        assertFalse(new DatabaseHelper(home).checkUserExist());
        next(home, MainActivity.class);
    }

    @Test
    public void storedUserGoesStraightHomeAndSeesOffline() {
        HomeActivity first = logInAndSync("ravi", "ravi@123");
        TextView status = first.findViewById(R.id.internet_status);
        assertEquals("ONLINE", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());

        // With no active network, a fresh MainActivity finds the stored user and starts HOME
        // without a login, and HOME then reads OFFLINE in red.
        disconnect();
        HomeActivity home = next(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeActivity.class);
        status = home.findViewById(R.id.internet_status);
        assertEquals("OFFLINE", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals("USER CODE : FM01", ((TextView) home.findViewById(R.id.fm_code)).getText().toString());
    }

    @Test
    public void supervisorSeesNoPlanButtonsAndLogoutEmptiesTheStore() {
        HomeActivity home = logInAndSync("kavya", "kavya@123");
        assertEquals(View.GONE, home.findViewById(R.id.btn_new_tour).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_view_tour).getVisibility());

        // Logout empties the store, starts MainActivity and finishes HOME.
        home.findViewById(R.id.btn_logout).performClick();
        assertFalse(new DatabaseHelper(home).checkUserExist());
        next(home, MainActivity.class);
        assertTrue(home.isFinishing());
    }
}
