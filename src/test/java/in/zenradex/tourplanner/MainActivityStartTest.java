/*
 * Starts MainActivity with an empty store and checks that it shows the login form instead of
 * moving on. It does not extend ServerTestBase, so no server answers here.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void emptyStoreShowsLoginFormUnderActionBar() {
        // setup() runs create, start and resume, so a hand-off to another screen on start would
        // already show as isFinishing being true.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.user_name) instanceof EditText);
        assertTrue(activity.findViewById(R.id.pass) instanceof EditText);
        Button login = activity.findViewById(R.id.btn_login);
        assertEquals("LOGIN", login.getText().toString());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
