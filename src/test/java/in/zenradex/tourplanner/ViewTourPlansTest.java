/*
 * Robolectric tests that walk the app's screens for a month's tour plans: the home screen's view
 * button, then the month picker, the list, and finally one plan. Server state is set up and
 * checked with post calls to named endpoints, so each test matches what the screens show against
 * what the server holds. A pending plan opens an editable form whose save asks before replacing
 * and is refused once its month is confirmed. An approved plan opens read-only, and an empty
 * month's only row opens nothing.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTourPlansTest extends ServerTestBase {

    /** HOME's view button, the current month picked, then the list of its plans. */
    private ListView openList() {
        SelectVIewTourActivity pick = openMonthScreen(R.id.btn_view_tour, SelectVIewTourActivity.class);
        pick.findViewById(R.id.btn_view).performClick();
        ListTourPlanActivity list = next(pick, ListTourPlanActivity.class);
        assertEquals("Tour Plans in " + month + "/" + year, ((TextView) list.findViewById(R.id.textViewDetails)).getText().toString());
        ListView rows = list.findViewById(R.id.list1);
        // The adapter appears only once the server's answer has been applied, so rows must not be
        // read before this condition holds.
        waitFor("the month's plans", () -> rows.getAdapter() != null);
        return rows;
    }

    /**
     * Clicks one button of the newest dialog, such as BUTTON_POSITIVE or BUTTON_NEGATIVE, and that
     * dialog must be a support-library AlertDialog. It then idles the main looper so the click's
     * handler and any work it posts have run before the caller checks results.
     */
    private static void answerReplaceDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replacesAPendingPlanUnlessItsMonthIsConfirmed() throws Exception {
        uploadPlan("FM01", "05" + suffix, "102", "F", "11", "");
        ListView rows = openList();
        // Each row joins the beat name, beat id, shown date and status with " || ", and a fresh
        // upload starts as Pending.
        assertEquals("Bandra West || 102 || 05" + suffix + " || Pending", rows.getAdapter().getItem(0));

        rows.performItemClick(null, 0, 0);
        TourPlanViewEditActivity edit = next((android.app.Activity) rows.getContext(), TourPlanViewEditActivity.class);
        View form = edit.findViewById(R.id.main_layout);
        // Beat 102's only plan is this one, so its last visit comes back as the plan's own date,
        // the 5th. Waiting for that and for the form to show means both loads have finished before
        // any field is read.
        waitFor("the plan and its beat's last visit", () -> "05".concat(suffix).equals(text(edit, R.id.editText1))
                && form.getVisibility() == View.VISIBLE);
        assertEquals("05" + suffix, text(edit, R.id.editText));
        assertEquals(year, ((Spinner) edit.findViewById(R.id.year_spinner)).getSelectedItem());
        assertEquals(month, ((Spinner) edit.findViewById(R.id.month_spinner)).getSelectedItem());
        assertEquals("Work Day", ((Spinner) edit.findViewById(R.id.day_type_spinner)).getSelectedItem());
        assertEquals("Bandra West || 102", ((Spinner) edit.findViewById(R.id.beat_spinner)).getSelectedItem());
        assertEquals("Other Visit", ((Spinner) edit.findViewById(R.id.visit_type_spinner)).getSelectedItem());
        assertEquals("F", ((Spinner) edit.findViewById(R.id.zone_type_spinner)).getSelectedItem());
        assertEquals("T", ((Spinner) edit.findViewById(R.id.journey_mode_spinner)).getSelectedItem());
        assertEquals("11", text(edit, R.id.editTextCalls));
        assertEquals("7", text(edit, R.id.editTextDistance));
        assertEquals("market day", text(edit, R.id.editTextRemarks));

        // Picks day 6 of the plan's month as the plan date and day 2 as the last visit.
        pickDate(edit, R.id.editText, Integer.parseInt(year), Integer.parseInt(month), 6);
        pickDate(edit, R.id.editText1, Integer.parseInt(year), Integer.parseInt(month), 2);
        assertEquals("06" + suffix, text(edit, R.id.editText));
        assertEquals("02" + suffix, text(edit, R.id.editText1));
        ((EditText) edit.findViewById(R.id.editTextCalls)).setText("14");

        edit.findViewById(R.id.button4).performClick();
        // Declining the replace dialog must keep the save button shown and leave the server's row
        // as uploaded, still on the 5th and Pending.
        answerReplaceDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.button4).getVisibility());
        assertEquals("Bandra West || 102 || 05" + suffix + " || Pending", post("get_tour_plan_list", "fmc", "FM01", "month_val", month, "year_val", year, "load", "yes"));

        edit.findViewById(R.id.button4).performClick();
        answerReplaceDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Tour Plan Updaed successfully !");
        String iso = year + "-" + month + "-06";
        // The '#'-joined details show the plan moved to the 6th in yyyy-MM-dd form, the last visit
        // on the 2nd and the calls changed from 11 to 14.
        assertEquals("FM01#" + year + "#" + month + "#" + iso + "#1#" + year + "-" + month + "-02#T#14#7#0#F#market day#1#0#FM01",
                post("get_tour_plan_details", "fmc", "FM01", "tour_date", iso, "load", "yes"));

        // Confirming the month straight on the server makes the next save from this same open
        // screen hit the confirmed-month case.
        assertEquals("ok", post("fm_tour_plan_confirm", "month_val", month, "year_val", year, "fmc", "FM01", "confirm", "yes"));
        ((EditText) edit.findViewById(R.id.editTextCalls)).setText("20");
        edit.findViewById(R.id.button4).performClick();
        answerReplaceDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Tour Plan for this month is already Confirmed. Modification not Possible !");
        // The refused save of 20 calls must leave the stored plan with the 14 from the accepted
        // save.
        assertTrue(post("get_tour_plan_details", "fmc", "FM01", "tour_date", iso, "load", "yes").contains("#14#"));
    }

    @Test
    public void emptyMonthsRowOpensNothing() {
        ListView rows = openList();
        assertEquals(1, rows.getCount());
        rows.performItemClick(null, 0, 0);
        assertNull(shadowOf((android.app.Activity) rows.getContext()).getNextStartedActivity());
    }

    @Test
    public void approvedWeeklyOffPlanOpensReadOnly() throws Exception {
        // Uploads a Weekly Off plan straight to the server, without the app's form.
        post("new_tour_plan_upload", "save", "yes", "fmc", "FM01", "year_val", year, "month_val", month, "date_val", "09" + suffix,
                "work_type_val", "IW", "jw_fm_val", "", "beat_val", "101", "visit_type_val", "Other Visit", "last_visit_date_val", "",
                "journey_mode_val", "T", "call_val", "6", "distance_val", "7", "day_type_val", "Weekly Off", "zone_type_val", "EX-F",
                "remark_val", "market day");
        // Approval rewrites the plan with zone EX-F, journey mode R, a last visit on the 1st and
        // distance 18. The checks below therefore prove the view shows the approved values rather
        // than the uploaded ones.
        assertEquals("ok", post("tour_plan_approve", "save", "yes", "fmc", "FM01", "date_val", "09" + suffix,
                "beat_val", "101", "visit_type_val", "EX-F", "last_visit_date_val", "01" + suffix,
                "journey_mode_val", "R", "call_val", "6", "distance_val", "18", "plan_val", "1"));
        ListView rows = openList();
        assertEquals("Andheri East || 101 || 09" + suffix + " || Approved", rows.getAdapter().getItem(0));

        rows.performItemClick(null, 0, 0);
        TourViewNoEditActivity view = next((android.app.Activity) rows.getContext(), TourViewNoEditActivity.class);
        waitFor("the plan", () -> "09".concat(suffix).equals(text(view, R.id.editText)));
        assertEquals("FMCODE : FM01", text(view, R.id.fm_text));
        assertEquals("01" + suffix, text(view, R.id.editText1));
        assertEquals("6", text(view, R.id.editTextCalls));
        assertEquals("18", text(view, R.id.editTextDistance));
        assertEquals("market day", text(view, R.id.editTextRemarks));
        assertEquals("Weekly Off", ((Spinner) view.findViewById(R.id.day_type_spinner)).getSelectedItem());
        // For a Weekly Off day the beat spinner is hidden, yet it still holds the approved beat,
        // as checked further down.
        assertEquals(View.GONE, view.findViewById(R.id.beat_spinner).getVisibility());
        // Every spinner on this screen must be disabled, so none of the plan's values can be
        // changed.
        for (int id : new int[] {R.id.year_spinner, R.id.month_spinner, R.id.day_type_spinner, R.id.beat_spinner,
                R.id.visit_type_spinner, R.id.zone_type_spinner, R.id.journey_mode_spinner}) {
            assertFalse(view.findViewById(id).isEnabled());
        }
        assertEquals("Andheri East || 101", ((Spinner) view.findViewById(R.id.beat_spinner)).getSelectedItem());
        assertEquals("EX-F", ((Spinner) view.findViewById(R.id.zone_type_spinner)).getSelectedItem());
        assertEquals("R", ((Spinner) view.findViewById(R.id.journey_mode_spinner)).getSelectedItem());
        assertEquals(year, ((Spinner) view.findViewById(R.id.year_spinner)).getSelectedItem());
        assertEquals(month, ((Spinner) view.findViewById(R.id.month_spinner)).getSelectedItem());
    }
}
