/*
 * Walks a field manager through creating tour plans day by day on SelectNewTourActivity, whose
 * form is hidden while it fetches the chosen beat's last visit. openFirstDay records the month and
 * year that the month screen proposes in tourMonth and tourYear. Dates built later therefore match
 * what the form shows. Uploads are read back from the server with post, including refusals that
 * must leave nothing stored.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewTourPlanTest extends ServerTestBase {

    /**
     * Null until openFirstDay sets them, so any test that builds dates from them calls it first.
     */
    private String tourMonth;
    private String tourYear;

    /** HOME's new-tour button, then the month screen's button with the month it proposes. */
    private SelectNewTourActivity openFirstDay() {
        HomeActivity home = logInAndSync("ravi", "ravi@123");
        home.findViewById(R.id.btn_new_tour).performClick();
        SelectTourMonthActivity months = next(home, SelectTourMonthActivity.class);
        tourYear = ((Spinner) months.findViewById(R.id.year_spinner)).getSelectedItem().toString();
        tourMonth = ((Spinner) months.findViewById(R.id.month_spinner)).getSelectedItem().toString();
        months.findViewById(R.id.btn_next).performClick();
        return ready(next(months, SelectNewTourActivity.class));
    }

    /** The form is shown again once the beat's last visit has come back. */
    private static SelectNewTourActivity ready(SelectNewTourActivity form) {
        // Returns the same form so that a call can be wrapped in it straight after next.
        waitFor("last visit", () -> form.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE
                && form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return form;
    }

    private static String weekday(String date) throws Exception {
        // Parses dd/MM/yyyy and formats the full US English weekday name, as editTextdw1 shows it,
        // e.g. "Monday".
        return new SimpleDateFormat("EEEE", Locale.US).format(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date));
    }

    @Test
    public void uploadsDayAfterDayAndRefusesDuplicateOrOutOfMonthDates() throws Exception {
        SelectNewTourActivity day1 = openFirstDay();
        String date1 = "01/" + tourMonth + "/" + tourYear;
        assertEquals("FMCODE : FM01", text(day1, R.id.fm_text));
        assertEquals(date1, text(day1, R.id.editText));
        assertEquals(weekday(date1), text(day1, R.id.editTextdw1));
        Spinner beats = day1.findViewById(R.id.beat_spinner);
        // ravi's two beats come first with Others last; the first beat is preselected with zone F,
        // its first route and a distance of 12.
        assertEquals(3, beats.getCount());
        assertEquals("Others", beats.getItemAtPosition(2));
        assertEquals("Andheri East || 101", beats.getSelectedItem());
        assertEquals("F", ((Spinner) day1.findViewById(R.id.zone_type_spinner)).getSelectedItem());
        assertEquals("Andheri - Marol - Saki Naka", ((Spinner) day1.findViewById(R.id.route_spinner)).getSelectedItem());
        assertEquals("12", text(day1, R.id.editTextDistance));
        // The beat has no earlier visit, so the last-visit field is empty.
        assertEquals("", text(day1, R.id.editText1));

        ((Spinner) day1.findViewById(R.id.zone_type_spinner)).setSelection(1);
        // Zone position 1 is EX-F; choosing it reloads the route, and the distance becomes 18.
        waitFor("EX-F distance", () -> "18".equals(text(day1, R.id.editTextDistance)));
        ((EditText) day1.findViewById(R.id.editTextCalls)).setText("9");
        day1.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan uploaded Successfully");

        // After an upload the activity starts itself again for the following day.
        SelectNewTourActivity day2 = ready(next(day1, SelectNewTourActivity.class));
        String date2 = "02/" + tourMonth + "/" + tourYear;
        assertEquals(date2, text(day2, R.id.editText));
        // Day 2's last visit shows day 1, the previous upload on the same beat.
        assertEquals(date1, text(day2, R.id.editText1));
        day2.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan uploaded Successfully");
        SelectNewTourActivity day3 = ready(next(day2, SelectNewTourActivity.class));

        assertEquals("Andheri East || 101 || " + date1 + " || Pending##Andheri East || 101 || " + date2 + " || Pending",
                post("get_tour_plan_list", "fmc", "FM01", "month_val", tourMonth, "year_val", tourYear, "load", "yes"));
        String iso1 = tourYear + "-" + tourMonth + "-01";
        // Day 1 as stored: the date is in yyyy-MM-dd form, the empty last visit is 0000-00-00,
        // with calls 9, distance 18 and zone EX-F.
        assertEquals("FM01#" + tourYear + "#" + tourMonth + "#" + iso1 + "#0#0000-00-00#B#9#18#0#EX-F##1#0#FM01",
                post("get_tour_plan_details", "fmc", "FM01", "tour_date", iso1, "beat_id", "101", "load", "yes"));

        // The day-3 form, moved back to day 1 with its date picker: already uploaded.
        pickDate(day3, R.id.editText, Integer.parseInt(tourYear), Integer.parseInt(tourMonth), 1);
        // The picker replaced the date, and the weekday field followed it.
        assertEquals(date1, text(day3, R.id.editText));
        assertEquals(weekday(date1), text(day3, R.id.editTextdw1));
        day3.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan already uploaded for selected Date !");
        // After the refusal the button is shown again, so another date can be tried.
        assertEquals(View.VISIBLE, day3.findViewById(R.id.button4).getVisibility());

        // A date of another month is refused before anything is sent.
        ShadowToast.reset();
        ((EditText) day3.findViewById(R.id.editText)).setText("01/" + tourMonth + "/" + (Integer.parseInt(tourYear) + 1));
        // Changing only the year moves the date out of tourMonth and tourYear; the form refuses it
        // with a toast, and the server holds nothing for that next year.
        day3.findViewById(R.id.button4).performClick();
        assertEquals("Please select a date for month " + tourMonth + " of year " + tourYear, ShadowToast.getTextOfLatestToast());
        assertTrue(post("get_tour_plan_list", "fmc", "FM01", "month_val", tourMonth, "year_val", String.valueOf(Integer.parseInt(tourYear) + 1), "load", "yes").isEmpty());
    }

    @Test
    public void lastDayOfDecemberRollsToJanuaryOfNextYear() {
        // Picks December of the last year offered. Uploading 31/12/Y then opens a form at
        // 01/01/Y+1.
        HomeActivity home = logInAndSync("ravi", "ravi@123");
        home.findViewById(R.id.btn_new_tour).performClick();
        SelectTourMonthActivity months = next(home, SelectTourMonthActivity.class);
        Spinner years = months.findViewById(R.id.year_spinner);
        years.setSelection(years.getCount() - 1);
        ((Spinner) months.findViewById(R.id.month_spinner)).setSelection(11);
        int december = Integer.parseInt(years.getSelectedItem().toString());
        months.findViewById(R.id.btn_next).performClick();
        SelectNewTourActivity last = ready(next(months, SelectNewTourActivity.class));

        pickDate(last, R.id.editText, december, 12, 31);
        last.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan uploaded Successfully");
        assertEquals("01/01/" + (december + 1), text(ready(next(last, SelectNewTourActivity.class)), R.id.editText));
    }

    @Test
    public void othersStandsForBeatZero() throws Exception {
        // FM02 plans beat 0 on a fixed date. Choosing Others on FM01's form then shows that date
        // as the last visit, so beat 0's last visit is found even though another FM made the plan.
        uploadPlan("FM02", "20/06/2025", "0", "OS", "2");
        SelectNewTourActivity form = openFirstDay();
        select(form, R.id.beat_spinner, "Others");
        waitFor("beat 0's last visit", () -> "20/06/2025".equals(text(form, R.id.editText1)));
        // Selecting Others starts another fetch, so the form is awaited again before it is read.
        ready(form);
        assertEquals("F", ((Spinner) form.findViewById(R.id.zone_type_spinner)).getSelectedItem());
        // Others has an empty route and a distance of 0.
        assertEquals("", ((Spinner) form.findViewById(R.id.route_spinner)).getSelectedItem());
        assertEquals("0", text(form, R.id.editTextDistance));

        form.findViewById(R.id.button4).performClick();
        waitForToast("Tour Plan uploaded Successfully");
        assertEquals("Others || 0 || 01/" + tourMonth + "/" + tourYear + " || Pending",
                post("get_tour_plan_list", "fmc", "FM01", "month_val", tourMonth, "year_val", tourYear, "load", "yes"));
    }
}
