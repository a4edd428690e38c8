/*
 * Lets the user pick a year and a two-digit month, then posts that choice with the stored user
 * name from DatabaseHelper to the server's tour plan confirm script. onCreate fills both spinners.
 * check_code reads what they hold when it is called and hands it to call_volley_confirm. That
 * method builds a one-off Volley queue, sends the POST and reacts to the plain-text reply: "ok"
 * returns to HomeActivity, "dupl" reports that the month was already confirmed, and anything else
 * gives a generic message.
 */
package in.zenradex.tourplanner;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SelectConfirmTourActivity extends AppCompatActivity {

    /**
     * These hold the last values check_code read from the spinners; the request itself uses the
     * method parameters of the same names, which shadow these fields.
     */
    String month_val,year_val;

    DatabaseHelper databaseHelper;

    private Calendar myCalendar;
    private DatePicker datePicker;
    private TextView sub_date;

    private DownloadManager downloadManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_confirm_tour);

        databaseHelper=new DatabaseHelper(this);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Spinner spinner=findViewById(R.id.year_spinner);
        int yearCount= 2018;
        // Years run from 2018 through the year after the current one, so the count is thisYear -
        // 2018 + 2; when the current year is 2018 + 3, for instance, the array holds five entries.
        int numberOfElements = thisYear-yearCount+1+1;
        int selected_position = 0;
        String[] years = new String[numberOfElements];
        for (int i = 0 ;yearCount<=thisYear+1; i++) {
            // add the year to the array and increment the current year so the loop ends at some point
            years[i]=String.valueOf(yearCount);
            yearCount++;
            // yearCount is bumped before this test, so a match means years[i] holds the year
            // before the current one and i + 1 is the current year's slot. If the current year is
            // 2018 itself, no match occurs and position 0, which is 2018, stays selected.
            if(yearCount==thisYear)
            {
                selected_position=i+1;
            }
        }
        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);

        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter1);
        spinner.setSelection(selected_position);

        Spinner spinner2=findViewById(R.id.month_spinner);
        String[] validating_month_arry = new String[12] ;
        for(int i=0;i<12;i++)
        {
            int month=i+1;
            // Single-digit months get a leading zero so every entry is two characters, "01" to
            // "12"; no selection is set, so "01" shows first.
            if(String.valueOf(month).length()==1)
            {
                validating_month_arry[i]="0"+String.valueOf(month);
            }
            else {
                validating_month_arry[i]=String.valueOf(month);
            }
        }


        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, validating_month_arry);

        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(spinnerArrayAdapter2);

    }

    /**
     * Reads the chosen items as strings and sends them with the user name from DatabaseHelper; the
     * View argument is not used.
     */
    public void check_code(View view) {


        Spinner spinner_year = findViewById(R.id.year_spinner);
        year_val= spinner_year.getSelectedItem().toString();
        Spinner spinner_month = findViewById(R.id.month_spinner);
        month_val= spinner_month.getSelectedItem().toString();

        System.out.println(" SELECTED year is "+year_val+" month is "+month_val);


        String user=databaseHelper.getUser();

        call_volley_confirm(month_val,year_val,user);
    }

    private void call_volley_confirm(final String month_val, final String year_val, final String fmc) {
        // A fresh queue is made on every call and stopped in whichever listener runs, once the
        // single reply arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        System.out.println("Volley request started");
        databaseHelper.getPass();

        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_fm_tour_plan_confirm.php" ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        requestQueue.stop();
                        System.out.println(response);
                        System.out.println(response);
                        // The server answers with a bare keyword, compared ignoring case; only
                        // "ok" leaves this screen.
                        if(response.equalsIgnoreCase("ok"))
                        {
                            Toast.makeText(SelectConfirmTourActivity.this,"Tour Plan Confirmed Successfully !",Toast.LENGTH_LONG).show();

                            Intent i = new Intent(SelectConfirmTourActivity.this, HomeActivity.class);
                            // finish() drops this screen from the back stack, so pressing back
                            // from HomeActivity does not return to the picker.
                            finish();
                            startActivity(i);
                        }
                        else if(response.equalsIgnoreCase("dupl"))
                        {
                            Toast.makeText(SelectConfirmTourActivity.this,"Tor Plan for this Month is already Confirmed !",Toast.LENGTH_LONG).show();
                        }
                        else {

                            Toast.makeText(SelectConfirmTourActivity.this,"Some Problem Occurred ! Please try gain later",Toast.LENGTH_LONG).show();
                        }


                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        // Network and HTTP failures end here: only the error's message is shown
                        // and the user stays on this screen and can try again.
                        Toast.makeText(SelectConfirmTourActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        System.out.println("error occurred");
                    }
                }

        )

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Sent as form fields: fmc carries the user name read in check_code, and confirm
                // is always "yes".
                Map<String, String>  params = new HashMap<String, String>();
                params.put("month_val", month_val);
                params.put("year_val", year_val);
                params.put("fmc", fmc);
                params.put("confirm", "yes");
                return params;
            }
        };

        requestQueue.add(postRequest);


    }


}
