/*
 * Drives the supervisor's approval flow against the local tour_plan server that ServerTestBase
 * starts before each test. Each test first seeds plans with uploadPlan and marks the month
 * confirmed through fm_tour_plan_confirm. It then logs in as kavya, opens the approval list from
 * HOME, taps a row and presses approve. Results are checked on screen and by reading the server
 * back with post, so seeding and confirming must happen before the list is opened.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends ServerTestBase {

    /**
     * Returns the list screen that HOME's approval button starts; next fails the test if any other
     * activity is started instead.
     */
    private static TourApprovalListActivity openList() {
        HomeActivity home = logInAndSync("kavya", "kavya@123");
        home.findViewById(R.id.btn_tour_approval).performClick();
        return next(home, TourApprovalListActivity.class);
    }

    private static ListView rows(TourApprovalListActivity list) {
        // The adapter arrives only with the server's answer, and the callers read items straight
        // from it, so the wait keeps them from finding a null adapter.
        ListView rows = list.findViewById(R.id.list1);
        waitFor("plans awaiting approval", () -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void supervisorApprovesAConfirmedPlanFromTheList() throws Exception {
        // FM02's plan is uploaded first, yet the row check below expects FM01's day-07 plan at
        // position 0.
        uploadPlan("FM02", "04" + suffix, "201", "OS", "3");
        uploadPlan("FM01", "07" + suffix, "102", "EX-F", "12");
        uploadPlan("FM01", "08" + suffix, "101", "F", "4");
        // Confirmation is sent once per FM for the current month and year, so plans from both FMs
        // are confirmed.
        for (String fm : new String[] {"FM01", "FM02"}) {
            post("fm_tour_plan_confirm", "month_val", month, "year_val", year, "fmc", fm, "confirm", "yes");
        }

        TourApprovalListActivity list = openList();
        ListView rows = rows(list);
        // One row per plan, each reading "FM || beat name || beat id || date".
        assertEquals(3, rows.getCount());
        assertEquals("FM01 || Bandra West || 102 || 07" + suffix, rows.getAdapter().getItem(0));

        // Tapping row 0 opens the form for that plan; the form fills itself from a further server
        // call, hence the wait on its date field.
        rows.performItemClick(null, 0, 0);
        TourApprovalActivity approval = next(list, TourApprovalActivity.class);
        waitFor("the plan", () -> ("07" + suffix).equals(text(approval, R.id.editText)));
        assertEquals("FMCODE : FM01", text(approval, R.id.fm_text));
        assertEquals(year, ((Spinner) approval.findViewById(R.id.year_spinner)).getSelectedItem());
        assertEquals(month, ((Spinner) approval.findViewById(R.id.month_spinner)).getSelectedItem());
        assertEquals("Bandra West || 102", ((Spinner) approval.findViewById(R.id.beat_spinner)).getSelectedItem());
        assertEquals("EX-F", ((Spinner) approval.findViewById(R.id.visit_type_spinner)).getSelectedItem());
        // These are the values uploadPlan sends: an empty last visit date, shown as 00/00/0000,
        // journey mode T, distance 7 and the calls given here.
        assertEquals("00/00/0000", text(approval, R.id.editText1));
        assertEquals("T", ((Spinner) approval.findViewById(R.id.journey_mode_spinner)).getSelectedItem());
        assertEquals("12", text(approval, R.id.editTextCalls));
        assertEquals("7", text(approval, R.id.editTextDistance));

        // button4 approves; the app then starts a fresh approval list, where the approved plan is
        // gone and two rows remain.
        approval.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan Approved Successfully");
        ListView left = rows(next(approval, TourApprovalListActivity.class));
        assertEquals(2, left.getCount());
        assertEquals("FM01 || Andheri East || 101 || 08" + suffix, left.getAdapter().getItem(0));
        // FM01's plans come back joined by ##, each ending in its status, so only the approved day
        // reads Approved.
        assertEquals("Bandra West || 102 || 07" + suffix + " || Approved##Andheri East || 101 || 08" + suffix + " || Pending",
                post("get_tour_plan_list", "fmc", "FM01", "month_val", month, "year_val", year, "load", "yes"));
    }

    @Test
    public void othersPlanKeepsBeatZeroWhenApproved() throws Exception {
        // Beat "0" is a plan without a listed beat; the form shows it as Others, and approval
        // keeps beat id 0 in the stored row.
        uploadPlan("FM01", "10" + suffix, "0", "F", "2");
        post("fm_tour_plan_confirm", "month_val", month, "year_val", year, "fmc", "FM01", "confirm", "yes");

        TourApprovalListActivity list = openList();
        rows(list).performItemClick(null, 0, 0);
        TourApprovalActivity approval = next(list, TourApprovalActivity.class);
        waitFor("the plan", () -> ("10" + suffix).equals(text(approval, R.id.editText)));
        assertEquals("Others", ((Spinner) approval.findViewById(R.id.beat_spinner)).getSelectedItem());
        approval.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan Approved Successfully");
        assertEquals("Others || 0 || 10" + suffix + " || Approved",
                post("get_tour_plan_list", "fmc", "FM01", "month_val", month, "year_val", year, "load", "yes"));
    }

    @Test
    public void emptyListsRowOpensNothing() {
        // Nothing is seeded, yet the list holds one row; tapping it must start no activity.
        TourApprovalListActivity list = openList();
        ListView rows = rows(list);
        assertEquals(1, rows.getCount());
        rows.performItemClick(null, 0, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void nextMonthsExOsPlanKeepsItsYearAndZone() throws Exception {
        // The plan is for next month, so its year may differ from the current one: run in
        // December, it is a January plan of the following year, and year_spinner must show that
        // year.
        Calendar next = monthFromNow(1);
        String nextYear = String.valueOf(next.get(Calendar.YEAR));
        String nextMonth = mm(next);
        uploadPlan("FM02", "15/" + nextMonth + "/" + nextYear, "201", "EX-OS", "5");
        post("fm_tour_plan_confirm", "month_val", nextMonth, "year_val", nextYear, "fmc", "FM02", "confirm", "yes");

        TourApprovalListActivity list = openList();
        rows(list).performItemClick(null, 0, 0);
        TourApprovalActivity approval = next(list, TourApprovalActivity.class);
        waitFor("the plan", () -> ("15/" + nextMonth + "/" + nextYear).equals(text(approval, R.id.editText)));
        assertEquals(nextYear, ((Spinner) approval.findViewById(R.id.year_spinner)).getSelectedItem());
        assertEquals("EX-OS", ((Spinner) approval.findViewById(R.id.visit_type_spinner)).getSelectedItem());
        approval.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan Approved Successfully");
        // The details endpoint takes the date as yyyy-MM-dd; the zone is looked for between #
        // separators in its answer.
        assertTrue(post("get_tour_plan_details", "fmc", "FM02", "tour_date", nextYear + "-" + nextMonth + "-15", "load", "yes").contains("#EX-OS#"));
    }
}
