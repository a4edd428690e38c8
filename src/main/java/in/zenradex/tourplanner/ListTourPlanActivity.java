/*
 * Fetches the user's tour plans for one month and year from the server, lists them, and opens the
 * chosen plan in a read-only or an editable screen. onCreate reads month_val and year_val from the
 * intent, call_volley_tour_plan_list posts them with the stored user code, and load_list splits
 * the reply into list rows. A tapped row is split into beat name, beat id, date and confirmation.
 * Only plans whose confirmation is Approved open without editing.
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

public class ListTourPlanActivity extends AppCompatActivity {

    ListView listView;

    private DatePicker datePicker;
    private Calendar myCalendar;
    private TextView sub_date;

    String month_val, year_val;
    String dit_val, dist_id, dist_name;
    /**
     * Backs the list adapter. The click listener reads it by position, so it must stay the same
     * list the adapter was built from.
     */
    List<String> order_list;

    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tour_plan);

        databaseHelper = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();

        // Both extras must be present: getExtras returns null when the intent has none, and the
        // strings go to the server as they are.
        month_val = extras.getString("month_val");
        year_val = extras.getString("year_val");

        TextView date = findViewById(R.id.textViewDetails);
        date.setText("Tour Plans in "+month_val+"/"+year_val);

        // The stored user code decides whose plans the server returns.
        call_volley_tour_plan_list(databaseHelper.getUser(), month_val, year_val);

    }

    private void call_volley_tour_plan_list(final String fmc, final String month_val, final String year_val) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_get_tour_plan_list.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // The queue created for this request is stopped once its reply arrives.
                        queue.stop();
                        System.out.println("Response is " + response);

                        // "prob" is the failure reply; any other reply, including an empty one, is
                        // treated as the list.
                        if (response.equalsIgnoreCase("prob")) {
                            Toast.makeText(ListTourPlanActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                        } else {
                            load_list(response);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        queue.stop();
                        // On a network error the list stays empty and nothing retries.
                        Toast.makeText(ListTourPlanActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("fmc", fmc);
                params.put("month_val", month_val);
                params.put("year_val", year_val);
                // load=yes is sent together with fmc, month_val and year_val as form fields.
                params.put("load", "yes");
                return params;
            }
        };
        queue.add(postRequest);
    }

    public void load_list(String response) {

        listView = findViewById(R.id.list1);

        // Detaching the old adapter before setting the new one replaces any earlier list.
        listView.setAdapter(null);

        // Rows are separated by "##", so "a##b" gives two rows, while an empty reply gives one
        // empty row.
        String[] stk = response.split("##");

        order_list = new ArrayList<String>(Arrays.asList(stk));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, order_list);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes order_list directly because the adapter shows exactly these
                // strings in this order.
                String selected = order_list.get(position);

                System.out.println(selected);

                // Item format: beat_name || beat_id || dd/mm/yyyy || confirmation
                String[] res_val = selected.split(" \\|\\| ");
                // a row without all four parts, such as the empty row of an empty list, opens nothing
                if (res_val.length < 4) {
                    return;
                }
                String beat_name = res_val[0];
                String beat_id = res_val[1];
                String date_val2 = res_val[2];
                // The fourth part is the confirmation text, and it decides below which screen
                // opens.
                String confirmation = res_val[3];

                System.out.println("DATE IS " + date_val2);

                String[] date_val2_arr = date_val2.split("\\/");

                // Reorders dd/mm/yyyy into yyyy-mm-dd for the tour_date extra; a date with fewer
                // than three parts throws here.
                String date_val = date_val2_arr[2] + "-" + date_val2_arr[1] + "-" + date_val2_arr[0];

                System.out.println("Beat id is " + beat_id + " beat_name is " + beat_name + " date is " + date_val);


                // Approved plans, in any case, open the read-only screen for every beat id, and
                // both branches pass the same four extras.
                if (confirmation.equalsIgnoreCase("Approved")) {
                    if (beat_id.equalsIgnoreCase("JW")) {
                        Intent intent = new Intent(ListTourPlanActivity.this, TourViewNoEditActivity.class);
                        intent.putExtra("beat_id", beat_id);
                        intent.putExtra("beat_name", beat_name);
                        intent.putExtra("tour_date", date_val);
                        // fmc is read again from the stored user on each tap.
                        intent.putExtra("fmc", databaseHelper.getUser());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ListTourPlanActivity.this, TourViewNoEditActivity.class);
                        intent.putExtra("beat_id", beat_id);
                        intent.putExtra("beat_name", beat_name);
                        intent.putExtra("tour_date", date_val);
                        intent.putExtra("fmc", databaseHelper.getUser());
                        startActivity(intent);
                    }
                } else {
                    // Plans not approved open the edit screen, with work_type JW when the beat id
                    // is JW (any case) and IW otherwise.
                    if (beat_id.equalsIgnoreCase("JW")) {
                        Intent intent = new Intent(ListTourPlanActivity.this, TourPlanViewEditActivity.class);
                        intent.putExtra("beat_id", beat_id);
                        intent.putExtra("beat_name", beat_name);
                        intent.putExtra("tour_date", date_val);
                        intent.putExtra("work_type", "JW");
                        intent.putExtra("fmc", databaseHelper.getUser());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ListTourPlanActivity.this, TourPlanViewEditActivity.class);
                        intent.putExtra("beat_id", beat_id);
                        intent.putExtra("beat_name", beat_name);
                        intent.putExtra("tour_date", date_val);
                        intent.putExtra("work_type", "IW");
                        intent.putExtra("fmc", databaseHelper.getUser());
                        startActivity(intent);
                    }
                }

                System.out.println("Selected is " + selected);
            }
        });
    }

}
