/*
 * Covers the two month-level actions reached from HOME: confirming a month's plans and downloading
 * them as a file. openMonthScreen logs ravi in and selects the current month. Each test then
 * presses the screen's button and reads the outcome from toasts, from the server and from
 * Robolectric's DownloadManager shadow.
 */
package in.zenradex.tourplanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ConfirmAndDownloadTest extends ServerTestBase {

    @Test
    public void confirmsAMonthOnceThenRefusesItsReplacement() throws Exception {
        // One uploaded plan gives the month something to confirm.
        uploadPlan("FM01", "03/" + month + "/" + year, "101", "F", "5");
        SelectConfirmTourActivity confirm = openMonthScreen(R.id.btn_confirm_tour, SelectConfirmTourActivity.class);
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Tour Plan Confirmed Successfully !");
        // A successful confirm starts HOME; the same confirm screen is then pressed again.
        next(confirm, HomeActivity.class);

        confirm.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Tor Plan for this Month is already Confirmed !");
        // Once the month is confirmed, the replace endpoint answers "confirmed" instead of
        // replacing a day.
        assertEquals("confirmed", post("tour_plan_replace", "save", "yes", "fmc", "FM01", "date_val", "04/" + month + "/" + year,
                "plan_val", "1", "beat_val", "101"));
    }

    @Test
    public void downloadHandsTheMonthsFileToDownloadManager() throws Exception {
        uploadPlan("FM01", "03/" + month + "/" + year, "101", "F", "5");
        uploadPlan("FM01", "04/" + month + "/" + year, "102", "F", "8");
        uploadPlan("FM02", "04/" + month + "/" + year, "201", "OS", "3");
        // Three plans are uploaded, but the downloaded file has two lines.
        SelectDownloadTourActivity download = openMonthScreen(R.id.btn_download_tour, SelectDownloadTourActivity.class);
        View note = download.findViewById(R.id.tvnote);
        download.findViewById(R.id.btn_download).performClick();
        // The note is shown as soon as the button is pressed and hidden again once the request
        // reaches DownloadManager.
        assertEquals(View.VISIBLE, note.getVisibility());

        ShadowDownloadManager manager = shadowOf((DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the download", () -> manager.getRequestCount() == 1);
        assertEquals(View.INVISIBLE, note.getVisibility());
        String url = shadowOf(manager.getRequest(0)).getUri().toString();
        // The request's URI is fetched directly to read the file the server built; its lines end
        // in CRLF.
        String csv = new String(URI.create(url).toURL().openStream().readAllBytes(), StandardCharsets.UTF_8);
        String[] lines = csv.split("\r\n");
        assertEquals(2, lines.length);
        assertEquals("03/" + month + "/" + year + ",Work Day,IW,FM01,101,Andheri East,Other Visit,F,00/00/0000,T,5,7,market day,Pending", lines[0]);

        ((Spinner) download.findViewById(R.id.month_spinner)).setSelection(0);
        // Position 0 is the earliest month offered, which has no plans; the press gives an error
        // toast and adds no request, so the count stays 1.
        download.findViewById(R.id.btn_download).performClick();
        waitForToast("Some Problem Occurred ! Please try gain later");
        assertEquals(1, manager.getRequestCount());
    }
}
