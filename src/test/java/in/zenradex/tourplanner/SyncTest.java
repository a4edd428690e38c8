/*
 * Checks what SyncActivity writes to the local store after login, before HOME opens. Store strings
 * end each entry with # or ~~, as the assertions show.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTestBase {

    @Test
    public void fmBeatsAndRoutesReachTheStoreThenHomeOpens() {
        HomeActivity home = logInAndSync("ravi", "ravi@123");

        DatabaseHelper store = new DatabaseHelper(home);
        assertEquals("Andheri East || 101#Bandra West || 102#", store.getBeat());
        assertEquals("FM01#", store.getFM());
        // Beat 101 offers zones F and EX-F. Its EX-F route has a km value of 18, while beat 102
        // has no EX-F route.
        assertEquals("F~~EX-F~~", store.getBeatZones("101"));
        assertEquals("Andheri - Jogeshwari - Goregaon~~", store.getRoute("101", "EX-F"));
        assertEquals("18", store.getKm("Andheri - Jogeshwari - Goregaon", "EX-F"));
        assertTrue(store.getRoute("102", "EX-F").isEmpty());
    }

    @Test
    public void fmAndSoWithoutBeatsStillReachHome() {
        // sunil and divya have no beats, yet sync still ends at HOME; the logout between them
        // clears the first user before the second logs in.
        HomeActivity fm = logInAndSync("sunil", "sunil@123");
        assertEquals("", new DatabaseHelper(fm).getBeat());
        fm.findViewById(R.id.btn_logout).performClick();
        next(fm, MainActivity.class);

        HomeActivity so = logInAndSync("divya", "divya@123");
        assertEquals("USER CODE : SO02", text(so, R.id.fm_code));
        assertEquals("", new DatabaseHelper(so).getBeat());
    }
}
