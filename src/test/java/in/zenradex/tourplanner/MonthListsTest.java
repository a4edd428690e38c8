/*
 * Checks the month and year choices on the three month-picking screens opened from HOME. The
 * new-tour screen preselects next month. The view and download screens list months from two back
 * up to one or two ahead.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthListsTest extends ServerTestBase {

    /**
     * Reads every adapter item as text, in order, so a whole list can be compared at once.
     */
    private static List<String> items(Activity activity, int spinner) {
        Adapter adapter = ((Spinner) activity.findViewById(spinner)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
    }

    /** The months from two before the current one to `after` after it, each with its year on offer. */
    private static void assertMonthsAround(Activity screen, int after) {
        // Example: run in December with after 1, the months are 10, 11, 12 and 01, and the year
        // spinner must also offer the next year for January.
        List<String> months = new ArrayList<>();
        for (int k = -2; k <= after; k++) {
            months.add(mm(monthFromNow(k)));
            assertTrue(items(screen, R.id.year_spinner).contains(String.valueOf(monthFromNow(k).get(Calendar.YEAR))));
        }
        assertEquals(months, items(screen, R.id.month_spinner));
        // The preselected year is the current one even when the list runs into the next year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), selected(screen, R.id.year_spinner));
    }

    @Test
    public void everyScreenOffersTheNextMonthWithItsYear() {
        HomeActivity home = logInAndSync("ravi", "ravi@123");
        Calendar nextMonth = monthFromNow(1);

        // Both later buttons are pressed on the same HOME; next takes each started intent in turn.
        home.findViewById(R.id.btn_new_tour).performClick();
        SelectTourMonthActivity newTour = next(home, SelectTourMonthActivity.class);
        assertEquals(mm(nextMonth), selected(newTour, R.id.month_spinner));
        assertEquals(String.valueOf(nextMonth.get(Calendar.YEAR)), selected(newTour, R.id.year_spinner));

        home.findViewById(R.id.btn_view_tour).performClick();
        assertMonthsAround(next(home, SelectVIewTourActivity.class), 1);

        home.findViewById(R.id.btn_download_tour).performClick();
        assertMonthsAround(next(home, SelectDownloadTourActivity.class), 2);
    }
}
