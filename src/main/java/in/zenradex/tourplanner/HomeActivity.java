/*
 * Shows the home menu for the locally stored user and marks the screen ONLINE or OFFLINE. On
 * creation and on every restart, when online, it asks the server whether this app version is still
 * accepted. Its buttons open the tour screens and pass the next month and its year to the new-tour
 * screen. A rejected version or an unexpected answer simulates a tap on the logout button; logout
 * empties the local tables and returns to MainActivity.
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    int app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        databaseHelper = new DatabaseHelper(this);

        // This is the version reported to the server in every check, and the answer decides
        // whether the session is kept.
        app_version = 5;

        boolean check = new CheckConnection().isConnected(this);
        if (check) {
            TextView textView = findViewById(R.id.internet_status);
            textView.setTextColor(Color.GREEN);
            textView.setText("ONLINE");
            // The version check runs only when a mobile or Wi-Fi connection is found; offline, the
            // stored login stays in use.
            call_volley_app_version(String.valueOf(app_version), databaseHelper.getUser());
        } else {
            TextView textView = findViewById(R.id.internet_status);
            textView.setTextColor(Color.RED);
            textView.setText("OFFLINE");
        }

        TextView text_pin = findViewById(R.id.fm_code);
        // getUser reads the stored row, so this screen expects MainActivity to have saved a user
        // already.
        text_pin.setText("USER CODE : "+databaseHelper.getUser());

        String u_type = databaseHelper.getUserType();

        // Users of type SO, in any case, do not see the new-tour and view-tour buttons; GONE also
        // removes the space those buttons take in the layout.
        if(u_type.equalsIgnoreCase("SO")){
            Button new_btn =  findViewById(R.id.btn_new_tour);
            Button view_btn =  findViewById(R.id.btn_view_tour);
            new_btn.setVisibility(View.GONE);
            view_btn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the status and version check whenever the activity comes back from the stopped
        // state, so a version rejected in the meantime still signs the user out.
        boolean check = new CheckConnection().isConnected(this);
        if (check) {
            TextView textView = findViewById(R.id.internet_status);
            textView.setTextColor(Color.GREEN);
            textView.setText("ONLINE");
            call_volley_app_version(String.valueOf(app_version), databaseHelper.getUser());
        } else {
            TextView textView = findViewById(R.id.internet_status);
            textView.setTextColor(Color.RED);
            textView.setText("OFFLINE");
        }
    }

    public void logout(View view) {
        // The tables are cleared first so that MainActivity finds no stored user and shows the
        // login form instead of forwarding back here.
        databaseHelper.clearDB();
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    public void call_new_tour(View view) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so adding 2 gives the next month on a 1 to 12 scale: in
        // October MONTH is 9 and month becomes 11.
        month = month + 2;

        int cur_year = Calendar.getInstance().get(Calendar.YEAR);

        // Only December overflows: MONTH 11 gives 13, which wraps to 1 and moves to the following
        // year.
        if (month > 12) {
            month = 1;
            cur_year = cur_year + 1;
        }

        String month_val = String.valueOf(month);

        // Pads to two digits, so 3 becomes "03".
        if(month_val.length() == 1) {
            month_val = "0" + month_val;
        }

        System.out.println("Year is " + year + " and month is " + month_val);

        Intent intent = new Intent(this, SelectTourMonthActivity.class);
        intent.putExtra("t_month", month_val);
        // cur_year travels as an int extra while t_month is a String, so the receiving screen must
        // read each one with the matching getter.
        intent.putExtra("cur_year", cur_year);
        startActivity(intent);

        System.out.println("New tour");

    }

    public void call_view_tour(View view) {

        Intent intent = new Intent(this, SelectVIewTourActivity.class);
        startActivity(intent);
        System.out.println("View tour");

    }

    public void call_tour_plan_download(View view) {

        Intent intent = new Intent(this, SelectDownloadTourActivity.class);
        startActivity(intent);
        System.out.println("TP Download");

    }

    public void call_tour_plan_confirmation(View view) {

        Intent intent = new Intent(this, SelectConfirmTourActivity.class);
        startActivity(intent);
        System.out.println("TP Confirm");

    }

    public void call_tour_plan_approval(View view) {

        Intent intent = new Intent(this, TourApprovalListActivity.class);
        startActivity(intent);
        System.out.println("TP Approval");

    }

    private void call_volley_app_version(final String version, final String user_code) {
        // A new queue is built for each check and stopped in either callback, so each queue serves
        // a single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        // Posts user_code, version and check=yes and receives a plain string; only "yes" keeps the
        // user signed in.
        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_version_check.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        queue.stop();
                        System.out.println(response);
                        if (response.equalsIgnoreCase("yes")) {
                            System.out.println("App Versio Updated !");
                        } else if(response.equalsIgnoreCase("nana")){
                            // The server answers "nana" for an outdated version; the user is told
                            // to update and is then signed out.
                            Toast.makeText(HomeActivity.this,"App NOT Updated !\n PLease Update yor App", Toast.LENGTH_LONG).show();
                            System.out.println("App not updated");
                            Button logout_btn = findViewById(R.id.btn_logout);
                            logout_btn.performClick();
                        } else {
                            System.out.println(response);
                            Toast.makeText(HomeActivity.this, "Some Problem Occurred !", Toast.LENGTH_LONG).show();
                            // Any answer other than "yes" or "nana" also signs the user out.
                            Button logout_btn = findViewById(R.id.btn_logout);
                            logout_btn.performClick();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        queue.stop();
                        // A network failure only shows the message and leaves the user signed in.
                        Toast.makeText(HomeActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_code", user_code);
                params.put("version", version);
                params.put("check", "yes");
                return params;
            }
        };
        queue.add(postRequest);
    }
}
