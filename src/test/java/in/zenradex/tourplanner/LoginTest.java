/*
 * Drives MainActivity's login form through typeLogin in four cases: good credentials, a wrong
 * password, a stopped server and no network. Each case checks whether the user reached the local
 * store and whether the login button can be pressed again.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    @Test
    public void goodLoginStoresTheUserAndOpensSync() {
        MainActivity main = typeLogin("ravi", "ravi@123");
        next(main, SyncActivity.class);

        DatabaseHelper store = new DatabaseHelper(main);
        // ravi's account stores code FM01 and type FM; MainActivity finishes, so back does not
        // lead to the login form.
        assertEquals("FM01", store.getUser());
        assertEquals("FM", store.getUserType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordStoresNothingAndShowsTheButtonAgain() {
        MainActivity main = typeLogin("ravi", "ravi@124");
        waitForToast("Wrong user name or password !");

        assertFalse(new DatabaseHelper(main).checkUserExist());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void serverOutOfReachShowsTheButtonAgain() {
        // With the server stopped the request fails; exactly one toast is expected, whatever its
        // text.
        server.stop();
        MainActivity main = typeLogin("ravi", "ravi@123");
        waitFor("the error toast", () -> ShadowToast.shownToastCount() == 1);

        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertFalse(new DatabaseHelper(main).checkUserExist());
    }

    @Test
    public void withoutNetworkLoginAsksToConnect() {
        // With no active network the app asks to connect and stores no user.
        disconnect();
        MainActivity main = typeLogin("ravi", "ravi@123");
        waitForToast("Please Connect to Internet !");
        assertFalse(new DatabaseHelper(main).checkUserExist());
    }
}
