package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.TourPlanServer;

/** Starts the tour_plan stand-in where server_url points, and follows the app from screen to screen. */
public abstract class ServerTestBase {

    protected TourPlanServer server;
    /** The current month as the month screens show it, its year, and the tail of its dates. */
    protected final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    protected final String month = mm(Calendar.getInstance());
    protected final String suffix = "/" + month + "/" + year;
    private String serverUrl;

    /** The first day of the month `months` from the current one. */
    protected static Calendar monthFromNow(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    /** The calendar's month as the month screens show it. */
    protected static String mm(Calendar calendar) {
        return String.format("%02d", calendar.get(Calendar.MONTH) + 1);
    }

    @Before
    public void startServer() throws Exception {
        serverUrl = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        URI url = URI.create(serverUrl);
        server = TourPlanServer.start(url.getPort(), Path.of("stubs/tour_plan_seed.txt"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Volley answers on the main looper from its own threads: run the looper until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start the next screen, checks which one it is and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static MainActivity typeLogin(String name, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.user_name)).setText(name);
        ((EditText) main.findViewById(R.id.pass)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        return main;
    }

    /** Logs in from MainActivity and lets SyncActivity fill the store, as a fresh user does. */
    protected static HomeActivity logInAndSync(String name, String password) {
        SyncActivity sync = next(typeLogin(name, password), SyncActivity.class);
        return next(sync, HomeActivity.class);
    }

    /** ravi logs in, presses that HOME button and picks the current month on the screen it opens. */
    protected <T extends Activity> T openMonthScreen(int homeButton, Class<T> screen) {
        HomeActivity home = logInAndSync("ravi", "ravi@123");
        home.findViewById(homeButton).performClick();
        T pick = next(home, screen);
        select(pick, R.id.year_spinner, year);
        select(pick, R.id.month_spinner, month);
        return pick;
    }

    protected static void disconnect() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Posts a form to the stand-in as the app does, to read back what the app left there. */
    protected String post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8)).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) URI.create(serverUrl + "/tour_plan/app_" + endpoint + ".php").toURL().openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps a date field and picks the day in the dialog it opens (month is 1-based). */
    protected static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Uploads a Work Day plan to the stand-in as SelectNewTourActivity does; date is dd/MM/yyyy. */
    protected String uploadPlan(String fmc, String date, String beat, String zone, String calls) throws Exception {
        return uploadPlan(fmc, date, beat, zone, calls, fmc);
    }

    /** The same with the plan's JW FM, which an IW plan may leave empty. */
    protected String uploadPlan(String fmc, String date, String beat, String zone, String calls, String jwFm) throws Exception {
        String[] d = date.split("/");
        return post("new_tour_plan_upload", "save", "yes", "fmc", fmc, "year_val", d[2], "month_val", d[1],
                "date_val", date, "work_type_val", "IW", "jw_fm_val", jwFm, "beat_val", beat,
                "visit_type_val", "Other Visit", "last_visit_date_val", "", "journey_mode_val", "T",
                "call_val", calls, "distance_val", "7", "day_type_val", "Work Day", "zone_type_val", zone,
                "remark_val", "market day");
    }

    /** Selects the spinner's item with that text. */
    protected static void select(Activity activity, int spinner, String item) {
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (item.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }
}
