/*
 * Offers a window of months around today, lets the user pick one with a year, and asks the server
 * for that month's tour plan file, which it then fetches with the system DownloadManager. onCreate
 * builds a year list that reaches back or forward only when the five-month window crosses a year
 * boundary. It also builds a month list running from two months before the current one through two
 * months after it. check_code reads both spinners and the stored user and passes them to
 * call_volley_download. That method shows a wait note, posts the request with a long timeout and
 * treats any reply other than "prob" as the file's URL.
 */
package in.zenradex.tourplanner;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SelectDownloadTourActivity extends AppCompatActivity {

    String month_val,year_val;

    DatabaseHelper databaseHelper;

    private Calendar myCalendar;
    private DatePicker datePicker;
    private TextView sub_date;

    private DownloadManager downloadManager;
    /**
     * Five month labels built in onCreate: month before last, last month, this month and the two
     * after it, all as two-digit strings.
     */
    String[] arraySpinner2 = new String[5];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_download_tour);

        databaseHelper=new DatabaseHelper(this);

        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Spinner spinner=findViewById(R.id.year_spinner);
        // The year list starts at the current year, or a year earlier in January and February,
        // because the month list then includes months of the previous year (for January, 11 and
        // 12).
        int yearCount=(thisYear);
        int month=Calendar.getInstance().get(Calendar.MONTH);
        if(month==Calendar.JANUARY || month==Calendar.FEBRUARY)
        {
            yearCount=thisYear-1;
        }

        // Before the November/December step this is 2 in January and February and 1 otherwise,
        // since yearCount is thisYear - 1 or thisYear.
        int numberOfElements = thisYear-yearCount+1;
        // a month offered after the current one passes December: next year is offered too
        if(month>=Calendar.NOVEMBER)
        {
            numberOfElements=numberOfElements+1;
        }
        int selected_position = 0;
        String[] years = new String[numberOfElements];
        // Fills yearCount through thisYear; selected_position ends on the last index filled, which
        // holds the current year: 1 in January and February ([previous, current]) and 0 otherwise.
        for (int i = 0 ;yearCount<=thisYear; i++) {
            // add the year to the array and increment the current year so the loop ends at some point
            years[i]=String.valueOf(yearCount);
            yearCount++;
            selected_position=i;
        }
        if(month>=Calendar.NOVEMBER)
        {
            // After the loop yearCount is thisYear + 1, so this puts next year in the extra slot;
            // in November the list is [current, next] with current still selected.
            // January–February and November–December never overlap, so the list holds at most two
            // years.
            years[numberOfElements-1]=String.valueOf(yearCount);
        }
        System.out.println("POSITION IS "+selected_position);
        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);

        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter1);
        spinner.setSelection(selected_position);


        Spinner spinner2=findViewById(R.id.month_spinner);
        // month numbers around the current month (Calendar.MONTH is zero based)
        int month_before_last;
        int last_month;
        int this_month;
        // In the general branch, month already equals last month's 1-based number, so March (2)
        // gives 1, 2, 3. January and February need explicit wrap-around, giving 11, 12, 1 and 12,
        // 1, 2.
        if(month==Calendar.JANUARY)
        {
            month_before_last=11;
            last_month=12;
            this_month=1;
        }
        else if(month==Calendar.FEBRUARY)
        {
            month_before_last=12;
            last_month=1;
            this_month=2;
        }
        else {
            this_month=month+1;
            last_month=month;
            month_before_last=month-1;
        }

        // Each of slots 0–2 is padded to two digits, the same "01"–"12" form used by the full
        // month lists elsewhere.
        if(String.valueOf(month_before_last).length()==1)
        {
            arraySpinner2[0]="0"+String.valueOf(month_before_last);
        }else {
            arraySpinner2[0]=String.valueOf(month_before_last);
        }
        if(String.valueOf(last_month).length()==1)
        {
            arraySpinner2[1]="0"+String.valueOf(last_month);
        }
        else {
            arraySpinner2[1]=String.valueOf(last_month);
        }
        if(String.valueOf(this_month).length()==1)
        {
            arraySpinner2[2]="0"+String.valueOf(this_month);
        }else {
            arraySpinner2[2]=String.valueOf(this_month);
        }


        databaseHelper.getUser();
        // From here month holds the 1-based current month, so adding 1 or 2 gives the following
        // months directly.
        month=this_month;

        int next_month=month+1;
        // Wraps past December: in November next_month is 12 and month_after_next is 13 - 12 = 1;
        // in December they become 1 and 2.
        if(next_month>12)
        {
            next_month=next_month-12;
        }
        if(String.valueOf(next_month).length()==1)
        {
            arraySpinner2[3]="0"+String.valueOf(next_month);
        }else {
            arraySpinner2[3]=String.valueOf(next_month);
        }
        int month_after_next=month+2;
        if(month_after_next>12)
        {
            month_after_next=month_after_next-12;
        }
        if(String.valueOf(month_after_next).length()==1)
        {
            arraySpinner2[4]="0"+String.valueOf(month_after_next);
        }else {
            arraySpinner2[4]=String.valueOf(month_after_next);
        }


        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner2);

        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(spinnerArrayAdapter2);





    }

    /**
     * Reads the chosen year and month as strings and sends them with the user name from
     * DatabaseHelper. The two spinners are independent, so any listed year can be paired with any
     * listed month.
     */
    public void check_code(View view) {


        Spinner spinner_year = findViewById(R.id.year_spinner);
        year_val= spinner_year.getSelectedItem().toString();
        Spinner spinner_month = findViewById(R.id.month_spinner);
        month_val= spinner_month.getSelectedItem().toString();

        System.out.println(" SELECTED year is "+year_val+" month is "+month_val);

        String user=databaseHelper.getUser();

        call_volley_download(month_val,year_val,user);
    }

    private void call_volley_download(final String month_val, final String year_val, final String fmc) {
        // A fresh queue is made on every call and stopped by whichever listener runs.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        System.out.println("Volley request started");

        final TextView note=findViewById(R.id.tvnote);
        // The note shows while the server prepares the file; only the branch that starts the
        // download hides it again.
        note.setVisibility(View.VISIBLE);

        databaseHelper.getPass();

        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_download_fm_tour_plan.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        requestQueue.stop();
                        System.out.println(response);
                        System.out.println(response);

                        // "prob" is the only failure keyword checked; every other reply is taken
                        // as the download URL and handed to Uri.parse.
                        if(response.equalsIgnoreCase("prob"))
                        {
                            Toast.makeText(SelectDownloadTourActivity.this,"Some Problem Occurred ! Please try gain later",Toast.LENGTH_LONG).show();
                        }
                        else {
                            System.out.println("URL IS ->> "+response);
                            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            Uri Download_Uri = Uri.parse(response);
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                            // The system notification shows while the file downloads and stays
                            // after it completes; DownloadManager carries out the download as a
                            // system service, apart from this activity.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            //Enqueue a new download
                            downloadManager.enqueue(request);
                            note.setVisibility(View.INVISIBLE);
                        }


                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(SelectDownloadTourActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        System.out.println("error occurred");
                    }
                }

        )

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Form fields: fmc is the user name from check_code, and download is always "yes".
                Map<String, String>  params = new HashMap<String, String>();
                params.put("month_val", month_val);
                params.put("year_val", year_val);
                params.put("fmc", fmc);
                params.put("download", "yes");
                return params;
            }
        };
        // Each attempt waits up to 300000 ms (five minutes) for a reply; the retry count and
        // backoff multiplier keep Volley's defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);

    }

    private void call_volley_future_tp_confirm_month(final String month_val, final String year_val, final String fmc) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        System.out.println("Volley future request started");

        databaseHelper.getPass();

        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_get_future_tp_confirm_month.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("Returned month list is"+response);

                        String[] tp_month_list_array=response.split("~");

                        int size=tp_month_list_array.length;
                        System.out.println("LENGTH IS "+size);
                        for(int i=0;i<size;i++)
                        {

                        }

                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SelectDownloadTourActivity.this,error.getMessage(),Toast.LENGTH_LONG).show();
                        System.out.println("error occurred");
                    }
                }

        )

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("month_val", month_val);
                params.put("year_val", year_val);
                params.put("fmc", fmc);
                params.put("download", "yes");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);

    }

}
