/*
 * Loads the signed-in user's tour approval list from the server and shows one row per entry in a
 * ListView. onCreate reads the user string from DatabaseHelper and posts it as "soc" with
 * load=yes. A body of "prob" shows an error toast; any other body goes to load_list, which splits
 * it into rows and makes each row tappable. Tapping a row parses its fields, turns its date into
 * yyyy-MM-dd and opens TourApprovalActivity with fmc, beat_id, beat_name and tour_date as extras.
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourApprovalListActivity extends AppCompatActivity {

    ListView listView;
    List<String> order_list;
    String dist_name;
    String dist_id;
    DatabaseHelper databaseHelper;
    String month_val;
    String year_val;
    String dit_val;
    private DatePicker datePicker;
    private Calendar myCalendar;
    private TextView sub_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_approval_list);
        databaseHelper = new DatabaseHelper(this);
        // The request is sent once for each onCreate, so each time the activity is created it
        // fetches a fresh list.
        call_volley_tour_approval_list(databaseHelper.getUser());
    }

    private void call_volley_tour_approval_list(final String soc) {
        // A new queue is built for each call, and both callbacks stop it, so the queue serves this
        // single request.
        RequestQueue requestQueue = Volley.newRequestQueue(TourApprovalListActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.server_url) + "/tour_plan/app_get_tour_approval_list.php",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping here ends the queue's worker threads now that its only request has
                // answered.
                requestQueue.stop();
                System.out.println("Response is " + response);
                // Failure is the literal body "prob", compared ignoring case; every other body,
                // even an empty one, is treated as list data.
                if (response.equalsIgnoreCase("prob")) {
                    Toast.makeText(TourApprovalListActivity.this,
                            "Some problem occurred !",
                            Toast.LENGTH_LONG).show();
                } else {
                    load_list(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(TourApprovalListActivity.this, error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map into the POST body; "soc" carries whatever getUser
                // returned.
                params.put("soc", soc);
                params.put("load", "yes");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void load_list(String response) {
        listView = findViewById(R.id.list1);
        // The list is rebuilt from the new response on each call rather than appended to.
        listView.setAdapter(null);
        // Rows are separated by "##", so "a || b || c || d##e || f || g || h" gives two rows. An
        // empty response gives one empty row.
        String[] beat_id_name = response.split("##");
        // The click listener reads rows back from order_list by position, so this list must be the
        // one backing the adapter.
        order_list = new ArrayList<String>(Arrays.asList(beat_id_name));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, order_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String selectedFromList = order_list.get(i);
                System.out.println(selectedFromList);

                // A row must have at least four parts joined by " || " with a space on each side:
                // fmc, beat name, beat id, date. A row with fewer parts, such as the empty row of an
                // empty list, opens nothing.
                String[] check_feed = selectedFromList.split(" \\|\\| ");
                if (check_feed.length < 4) {
                    return;
                }
                // Parts past the fourth are ignored. Only the single spaces on each side of "||"
                // are removed, so any other padding stays in the values.
                final String fmc = check_feed[0];
                final String beat_name = check_feed[1];
                final String beat_id = check_feed[2];
                String date = check_feed[3];

                System.out.println("DATE IS " + date);
                // dd/MM/yyyy -> yyyy-MM-dd
                String[] date_sep = date.split("\\/");
                // The date must contain two slashes; with fewer, date_sep[2] throws
                // ArrayIndexOutOfBoundsException. The parts are reordered as they are, without
                // checking for digits.
                date = date_sep[2] + '-' + date_sep[1] + '-' + date_sep[0];
                final String tour_date = date;

                System.out.println("Beat id is " + beat_id + " beat_name is " + beat_name + " " +
                        "date is " + tour_date);

                // All four values are passed as string extras, and tour_date is already in
                // yyyy-MM-dd form.
                Intent intent = new Intent(TourApprovalListActivity.this,
                        TourApprovalActivity.class);
                intent.putExtra("fmc", fmc);
                intent.putExtra("beat_id", beat_id);
                intent.putExtra("beat_name", beat_name);
                intent.putExtra("tour_date", tour_date);
                startActivity(intent);

                String selectedItem = order_list.get(i);
                System.out.println("Selected is " + selectedItem);

            }
        });
    }
}
