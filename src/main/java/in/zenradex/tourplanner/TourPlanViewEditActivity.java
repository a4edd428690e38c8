/*
 * Shows one saved tour plan in an editable form and sends the edited plan back to the server as a
 * replacement. onCreate fills each spinner from a fixed array or from DatabaseHelper strings and
 * sets visibility rules between them. It then requests the plan named by the launching intent's
 * extras, and load_list copies that reply into the widgets and keeps its plan id. Choosing a beat
 * asks the server for that beat's last visit date and writes it into the second date field.
 * upload_order reads the widgets back, asks for confirmation and hands the values to
 * call_replace_tour_plan, which posts them with the stored plan id.
 */
package in.zenradex.tourplanner;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TourPlanViewEditActivity extends AppCompatActivity {

    /**
     * Backs both date fields. onCreate reassigns it before the second picker is set up, so both
     * picker listeners and both dialogs use that same later instance. updateLabel and updateLabel1
     * each format it into their own field.
     */
    private Calendar myCalendar;
    /**
     * Filled from the widgets by upload_order so the confirmation listener can read them.
     * load_list also writes work_type_val and jw_fm_val from the server reply, and upload_order
     * later overwrites both with spinner text.
     */
    String year_val, month_val, beat_val, visit_type_val, journey_mode_val, day_type_val, zone_type_val, work_type_val, jw_fm_val;
    DatabaseHelper databaseHelper;
    Button btn_upload;
    private DatePicker datePicker;
    /**
     * Plan id taken from field 12 of the plan reply in load_list and sent as plan_val by
     * call_replace_tour_plan. It stays null until a plan reply has been loaded.
     */
    String plan_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour_plan_view_edit);

        // One helper serves the whole screen: it supplies the logged-in user, the user type, and
        // the '#'-joined beat and FM lists read below.
        databaseHelper = new DatabaseHelper(this);

        btn_upload = findViewById(R.id.button4);

        //check connection
        CheckConnection checkConnection = new CheckConnection();
        // Checked once, at creation only: with no connection the upload button is removed from the
        // layout.
        if (!checkConnection.isConnected(this)) {
            //if phone is not connected to internet
            btn_upload.setVisibility(View.GONE);
        }

        TextView fm_text = findViewById(R.id.fm_text);
        // Shows the locally stored user until load_list replaces it with the fmc returned for the
        // plan.
        fm_text.setText("FMCODE : " + databaseHelper.getUser());

        //year spinner
        Calendar calendar = Calendar.getInstance();

        int current_year = calendar.get(Calendar.YEAR);

        Spinner year_spinner = findViewById(R.id.year_spinner);
        // First year offered. The list runs from here to the year after the current one.
        int last_year = 2018;

        int counter = 0;
        int current_year_position = 0;

        // Holds last_year through current_year + 1 inclusive, which is current_year - last_year +
        // 2 entries; in 2024 that is 8 entries, 2018 to 2025.
        String years[] = new String[current_year - last_year + 1 + 1];
        for (int i = last_year; i <= current_year + 1; i++) {

            years[counter] = String.valueOf(i);
            counter++;

            // counter now points at the entry for i + 1
            if (i + 1 == current_year) {
                // In 2024, i = 2023 fills index 5 and counter becomes 6, the slot about to hold
                // 2024, so the current year is preselected. If the current year were 2018 this
                // never matches, and position 0, which is 2018, is kept.
                current_year_position = counter;
            }
        }

        ArrayAdapter<String> adapter_year = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, years);

        // Drop down layout style - list view with radio button
        adapter_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        year_spinner.setAdapter(adapter_year);

        // load_list may later replace this with the plan's own year through getIndex.
        year_spinner.setSelection(current_year_position);

        //month spinner

        Spinner month_spinner = findViewById(R.id.month_spinner);

        String months[] = new String[12];

        // Pads single-digit months so the entries run 01 to 12. load_list matches the plan's month
        // against this text, so a month without the leading zero falls back to 01.
        for (int i = 0; i < 12; i++) {

            if (String.valueOf(i + 1).length() == 1) {
                months[i] = "0" + String.valueOf(i + 1);
            } else {
                months[i] = String.valueOf(i + 1);
            }

        }

        ArrayAdapter<String> adapter_months = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, months);

        // Drop down layout style - list view with radio button
        adapter_months.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        month_spinner.setAdapter(adapter_months);

        //tour date

        myCalendar = Calendar.getInstance();

        final EditText edt = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard from opening; the date changes only through the picker
        // dialog opened on click.
        edt.setInputType(InputType.TYPE_NULL);

        // Copies the picked date into myCalendar and rewrites editText through updateLabel.
        // monthOfYear is zero-based, as Calendar.MONTH expects.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Starts with today as dd/MM/yyyy, the same form updateLabel writes and upload_order
        // sends.
        edt.setText(simpleDateFormat.format(myCalendar.getTime()));


        edt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens at myCalendar's current date, which may be the date last picked in either
                // date field because both share it.
                new DatePickerDialog(TourPlanViewEditActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //day type spinner

        Spinner days_spinner = findViewById(R.id.day_type_spinner);
        // Order matters: load_list selects this spinner by the numeric day-type index in the plan
        // reply, so 0 is Work Day and 3 is Weekly Off.
        String[] days_array = {"Work Day", "Holiday", "Leave", "Weekly Off"};

        ArrayAdapter<String> adapter_days = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, days_array);

        // Drop down layout style - list view with radio button
        adapter_days.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        days_spinner.setAdapter(adapter_days);

        days_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED day type IS " + selected_item);

                // Any non-work day hides the beat, visit, zone, last-visit, journey, calls,
                // distance and remarks widgets. Hiding does not clear them, and upload_order still
                // reads and sends their values.
                if (selected_item.equalsIgnoreCase("Holiday") || selected_item.equalsIgnoreCase("Leave") || selected_item.equalsIgnoreCase("Weekly Off")) {
                    findViewById(R.id.beat_spinner).setVisibility(View.GONE);
                    findViewById(R.id.visit_type_spinner).setVisibility(View.GONE);
                    findViewById(R.id.zone_type_spinner).setVisibility(View.GONE);
                    findViewById(R.id.editText1).setVisibility(View.GONE);
                    findViewById(R.id.journey_mode_spinner).setVisibility(View.GONE);
                    findViewById(R.id.editTextCalls).setVisibility(View.GONE);
                    findViewById(R.id.editTextDistance).setVisibility(View.GONE);
                    findViewById(R.id.editTextRemarks).setVisibility(View.GONE);
                } else {
                    // A work day shows all of them again, including beat_spinner, independently of
                    // the JW rule in the work-type listener.
                    findViewById(R.id.beat_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.visit_type_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.zone_type_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.editText1).setVisibility(View.VISIBLE);
                    findViewById(R.id.journey_mode_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.editTextCalls).setVisibility(View.VISIBLE);
                    findViewById(R.id.editTextDistance).setVisibility(View.VISIBLE);
                    findViewById(R.id.editTextRemarks).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //beat spinner

        Spinner beats_spinner = findViewById(R.id.beat_spinner);

        // Others is joined after getBeat's text and the whole is split on '#'. Others becomes its
        // own final entry only when that text is empty or ends with '#'; split drops the empty
        // string after the last '#'.
        String beats_array=  databaseHelper.getBeat() + "Others#";
        String [] beats = beats_array.split("#");

        System.out.println("Output is" + beats_array);

        // Creating adapter for spinner
        ArrayAdapter<String> adapter_beats_array = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, beats);

        // Drop down layout style - list view with radio button
        adapter_beats_array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        beats_spinner.setAdapter(adapter_beats_array);

        // Runs on every selection, including the initial one and the one load_list makes, and each
        // time requests the last visit date for the chosen beat id.
        beats_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED BEAT IS " + selected_item);
                // Beat entries other than Others are read as name || id. The regex escapes the
                // pipes and needs the spaces around them, so an entry without that separator has
                // no field[1] and throws ArrayIndexOutOfBoundsException.
                String field[]= selected_item.split(" \\|\\| ");

                String cur_beat_id = "0";

                // Others maps to beat id 0, the same id the intent extras use for Others.
                if (field[0].equalsIgnoreCase("Others")){
                    cur_beat_id = "0";
                    System.out.println("cur beat id is "+cur_beat_id);
                    call_volley_get_beat_last_visit(cur_beat_id);

                }else{
                    cur_beat_id = field[1];
                    System.out.println("cur beat id is "+cur_beat_id);
                    call_volley_get_beat_last_visit(cur_beat_id);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //visit type spinner

        Spinner visit_type_spinner = findViewById(R.id.visit_type_spinner);
        // Order matches the numeric visit-type index load_list reads from the reply: 0 is Retail
        // Visit and 1 is Other Visit.
        String[] visit_type = {"Retail Visit", "Other Visit"};

        ArrayAdapter<String> adapter_visit_type = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, visit_type);

        // Drop down layout style - list view with radio button
        adapter_visit_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        visit_type_spinner.setAdapter(adapter_visit_type);

        visit_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Visit type IS " + selected_item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //work type spinner

        String user_type = databaseHelper.getUserType();

        //JW FM spinner

        Spinner jw_fm_spinner = findViewById(R.id.jw_fm_spinner);

        String FM  = databaseHelper.getFM();
        // getFM's text split on '#'. These are the choices shown when work type JW is selected,
        // and load_list matches the plan's JW FM against them by text.
        String fms [] = FM.split("#");

        System.out.println("Output is" + FM);

        ArrayAdapter<String> jw_fm = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fms);

        // Drop down layout style - list view with radio button
        jw_fm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        jw_fm_spinner.setAdapter(jw_fm);

        jw_fm_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED JW FM IS " + selected_item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hidden until the work-type spinner selects JW.
        jw_fm_spinner.setVisibility(View.GONE);

        Spinner work_type_spinner = findViewById(R.id.work_type_spinner);
        // Position 0 is IW and 1 is JW. load_list selects 0 when the reply's work type is "0" and
        // 1 for any other value.
        String[] work_type = {"IW", "JW"};

        ArrayAdapter<String> adapter_work_type = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, work_type);

        // Drop down layout style - list view with radio button
        adapter_work_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        work_type_spinner.setAdapter(adapter_work_type);

        work_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Work type IS " + selected_item);

                // JW swaps the beat spinner for the JW FM spinner, and IW swaps back. upload_order
                // reads both spinners whichever one is visible.
                if (selected_item.equalsIgnoreCase("JW")) {
                    findViewById(R.id.jw_fm_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.beat_spinner).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.jw_fm_spinner).setVisibility(View.GONE);
                    findViewById(R.id.beat_spinner).setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        System.out.println("USER YPE IS " + user_type);
        // Only an SFM user sees the work-type label and spinner. For anyone else they are hidden
        // along with the JW FM spinner and textView6_1, yet the hidden spinners keep the selection
        // load_list sets, and upload_order sends it.
        if (user_type.equalsIgnoreCase("SFM")) {
            findViewById(R.id.textView7_wt).setVisibility(View.VISIBLE);
            work_type_spinner.setVisibility(View.VISIBLE);
            System.out.println("SE TO VISIBLE " + user_type);
        } else {
            findViewById(R.id.textView7_wt).setVisibility(View.GONE);
            work_type_spinner.setVisibility(View.GONE);
            findViewById(R.id.textView6_1).setVisibility(View.GONE);
            jw_fm_spinner.setVisibility(View.GONE);
        }

        // zone type spinner


        Spinner zone_type_spinner = findViewById(R.id.zone_type_spinner);
        // Selected by text in load_list. The reply's zone must equal one of these, ignoring case,
        // or the first entry, F, is shown.
        String[] zone_type = {"F", "EX-F", "OS", "EX-OS"};

        ArrayAdapter<String> adapter_zone_type = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, zone_type);

        // Drop down layout style - list view with radio button
        adapter_zone_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        zone_type_spinner.setAdapter(adapter_zone_type);

        zone_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Zone type IS " + selected_item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //last visit date
        myCalendar = Calendar.getInstance();

        // Second date field, for the last visit. myCalendar was reassigned to a new instance just
        // above; both listeners read the field when they run, so the tour-date picker also uses
        // the new instance.
        final EditText edt1 = findViewById(R.id.editText1);
        edt1.setInputType(InputType.TYPE_NULL);

        // Same as the tour-date listener, but it writes editText1 through updateLabel1.
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel1();
            }

        };

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Starts at today. load_list or the beat last-visit reply can overwrite it, and an empty
        // last-visit reply clears it.
        edt1.setText(simpleDateFormat1.format(myCalendar.getTime()));

        edt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(TourPlanViewEditActivity.this, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        //journey mode spinner


        Spinner journey_mode_spinner = findViewById(R.id.journey_mode_spinner);
        // Selected by text in load_list from the reply's journey-mode field.
        String journey_modes[] = {"B", "T", "R"};

        System.out.println("Output is" + FM);

        // Creating adapter for spinner
        ArrayAdapter<String> adapter_jm = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, journey_modes);

        // Drop down layout style - list view with radio button
        adapter_jm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        journey_mode_spinner.setAdapter(adapter_jm);

        journey_mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // On selecting a spinner item
                String selected_item = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED journey mode IS " + selected_item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //plan to be edited

        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null without them.
        // beat_id must also be non-null for the check below.
        Bundle bundle = intent.getExtras();

        String beat_id = bundle.getString("beat_id");
        String beat_name = bundle.getString("beat_name");
        String fmc = bundle.getString("fmc");
        String tour_date = bundle.getString("tour_date");
        bundle.getString("work_type");

        // Beat id 0 stands for Others, so the name is forced to the spinner's Others text whatever
        // the extra held.
        if (beat_id.equalsIgnoreCase("0")) {
            beat_name = "Others";
        }

        System.out.println("beat id " + beat_id + " beat name " + beat_name + "fmc " + fmc + " tour date " + tour_date);

        // The plan arrives asynchronously. Until load_list runs, the widgets keep the defaults set
        // above and plan_id stays null.
        call_volley_plan_details(fmc, beat_id, beat_name, tour_date);


    }

    /**
     * Posts fmc, tour_date, beat_id, beat_name and load=yes to the plan-details endpoint. A reply
     * of "prob", in any case, shows a toast; any other body goes to load_list with the intent's
     * beat id and name so it can select the beat. Each call builds its own queue and stops it in
     * whichever callback runs.
     */
    private void call_volley_plan_details(final String fmc, final String beat_id, final String beat_name, final String tour_date) {

        RequestQueue requestQueue;

        requestQueue = Volley.newRequestQueue(TourPlanViewEditActivity.this);

        //STEP 1 CREATE A STRING REQUEST
        StringRequest sr = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_get_tour_plan_details.php", new Response.Listener<String>() {
            //if the volley connects to server then the plan details will be received in *response*
            @Override
            public void onResponse(String response) {
                // The queue exists only for this one request, so it is stopped once the reply is
                // in.
                requestQueue.stop();
                System.out.println("Response is " + response);
                if (response.equalsIgnoreCase("prob")) {
                    Toast.makeText(TourPlanViewEditActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                } else {
                    load_list(response, beat_id, beat_name);
                    System.out.println("Response will be loaded");
                }
            }
            //If volley cannot connect to server then Error response will be created
        }, new Response.ErrorListener() {

            //ERROR RESPONSE
            //volley will display what error has occured
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                requestQueue.stop();
                // The error's message is shown as it is, and the form keeps whatever defaults it
                // already had.
                Toast.makeText(TourPlanViewEditActivity.this, volleyError.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {


            //PARAMETERS TO BE SENT TO THE SERVER

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> par = new HashMap<String, String>();

                par.put("fmc", fmc);
                par.put("tour_date", tour_date);
                par.put("beat_id", beat_id);
                par.put("beat_name", beat_name);
                par.put("load", "yes");

                return par;

            }
        };

        //STEP 2: ADD STRING REQUEST TO VOLLEY REQUEST QUEUE
        //the request will be added to the queue and it will start its execution .. means Android sends the post request to server
        requestQueue.add(sr);

    }

    /**
     * Fills the form from one plan reply and stores plan_id, work_type_val and jw_fm_val. Text
     * fields are set directly. Spinners are selected either by a numeric index taken straight from
     * the reply (day type, visit type) or by text through getIndex (year, month, zone, journey
     * mode, beat, JW FM), which falls back to position 0 when nothing matches.
     */
    private void load_list(String response, String cur_beat_id, String cur_beat_name) {

        // The plan reply is one '#'-separated record read by position: 0 fmc, 1 year, 2 month, 3
        // tour date, 4 visit type index, 5 last visit, 6 journey mode, 7 calls, 8 distance, 9 day
        // type index, 10 zone, 11 remarks, 12 plan id, 13 work type, 14 JW FM. Fewer than 15
        // fields throws ArrayIndexOutOfBoundsException; the -1 limit keeps trailing empty fields,
        // such as the empty JW FM of an IW plan.
        String data[] = response.split("#", -1);

        String fmc = data[0];
        String year = data[1];
        String month = data[2];
        String date = data[3];
        String visit_type = data[4];
        String last_visit = data[5];
        String journey_mode = data[6];
        String calls = data[7];
        String distance = data[8];
        String day_type = data[9];
        String zone_type = data[10];
        String remarks = data[11];
        plan_id = data[12];
        work_type_val = data[13];
        jw_fm_val = data[14];

        ((TextView) findViewById(R.id.fm_text)).setText("FMCODE : " + fmc);

        //year
        Spinner year_spinner = findViewById(R.id.year_spinner);
        // With the 2018-2025 list, a reply year of "2023" gives position 5.
        int year_pos = getIndex(year_spinner, year);
        year_spinner.setSelection(year_pos);
        System.out.println("Year index is " + String.valueOf(year_pos));

        //month

        Spinner month_spinner = findViewById(R.id.month_spinner);
        int month_pos = getIndex(month_spinner, month);
        month_spinner.setSelection(month_pos);
        System.out.println("Month index is " + String.valueOf(month_pos));

        //date

        String date_elements[] = date.split("-");
        // Turns the reply's yyyy-MM-dd date into the dd/MM/yyyy form of the date fields, so
        // "2024-03-15" becomes "15/03/2024". Fewer than three '-' parts throw
        // ArrayIndexOutOfBoundsException.
        String date_val = date_elements[2] + "/" + date_elements[1] + "/" + date_elements[0];
        ((EditText) findViewById(R.id.editText)).setText(date_val);

        //day type

        Spinner day_type_spinner = findViewById(R.id.day_type_spinner);
        // Used directly as a position, so it must be 0 to 3 in the order of days_array; parseInt
        // throws NumberFormatException on non-numeric text. Setting the selection also leads the
        // day-type listener to show or hide the work-day widgets.
        int day_type_pos = Integer.parseInt(day_type);
        day_type_spinner.setSelection(day_type_pos);
        System.out.println("Day Type index is " + day_type);
        System.out.println("Day type is " + day_type);

        // Work type "0" is IW, which selects a beat and hides the JW FM spinner. Any other value
        // is treated as JW.
        if (work_type_val.equalsIgnoreCase("0")) {
            //IW

            ((Spinner) findViewById(R.id.work_type_spinner)).setSelection(0);
            System.out.println("WORK TYPE index is " + String.valueOf(0));
            findViewById(R.id.jw_fm_spinner).setVisibility(View.GONE);

            String cur_beat_string = cur_beat_id;
            // Rebuilds the spinner text from the intent's beat id and name, not from the reply.
            // For example, id 12 and name North give "North || 12", and id 0 gives Others.
            if (cur_beat_id.equalsIgnoreCase("0")) {
                cur_beat_string = "Others";
            } else {
                cur_beat_string = cur_beat_name + " || " + cur_beat_id;
            }

            //beat

            Spinner beat_spinner = findViewById(R.id.beat_spinner);
            int beat_pos = getIndex(beat_spinner, cur_beat_string);
            // This selection also starts the beat listener, which fetches the beat's last visit
            // date and may rewrite editText1 after the reply's last visit is set below.
            beat_spinner.setSelection(beat_pos);
            System.out.println("Beat index is " + String.valueOf(beat_pos));

        } else {
            //JW

            ((Spinner) findViewById(R.id.work_type_spinner)).setSelection(1);
            System.out.println("WORK TYPE index is " + String.valueOf(1));

            //jw_fm

            Spinner jw_fm_spinner = findViewById(R.id.jw_fm_spinner);
            // Matched by text against the getFM entries; an unknown value selects the first entry.
            int jw_fm_pos = getIndex(jw_fm_spinner, jw_fm_val);
            jw_fm_spinner.setSelection(jw_fm_pos);
            System.out.println("JW FM index is " + String.valueOf(jw_fm_pos));


            // The beat stays hidden for JW. The work-type listener applies the same rule when it
            // runs for the selection above.
            findViewById(R.id.beat_spinner).setVisibility(View.GONE);


        }

        //visit type
        Spinner visit_type_spinner = findViewById(R.id.visit_type_spinner);
        // Used directly as position 0 or 1 of visit_type, with the same parse rules as day type.
        int visit_pos = Integer.parseInt(visit_type);
        visit_type_spinner.setSelection(visit_pos);
        System.out.println("Visit index is " + visit_type);

        //zone type
        Spinner zone_type_spinner = findViewById(R.id.zone_type_spinner);
        int zone_pos = getIndex(zone_type_spinner, zone_type);
        zone_type_spinner.setSelection(zone_pos);
        System.out.println("Zone index is " + String.valueOf(zone_pos));

        //last visit date

        String last_visit_elements[] = last_visit.split("-");
        // Same yyyy-MM-dd to dd/MM/yyyy conversion as the tour date, with the same need for three
        // parts.
        String last_visit_date = last_visit_elements[2] + "/" + last_visit_elements[1] + "/" + last_visit_elements[0];
        ((EditText) findViewById(R.id.editText1)).setText(last_visit_date);

        //journey_mode
        Spinner journey_type_spinner = findViewById(R.id.journey_mode_spinner);
        int journey_pos = getIndex(journey_type_spinner, journey_mode);
        journey_type_spinner.setSelection(journey_pos);
        System.out.println("Journey index is " + String.valueOf(journey_pos));

        // calls and distance and remarks

        ((EditText) findViewById(R.id.editTextCalls)).setText(calls);
        ((EditText) findViewById(R.id.editTextDistance)).setText(distance);
        ((EditText) findViewById(R.id.editTextRemarks)).setText(remarks);


    }

    /**
     * Returns the first position whose item text equals myString, ignoring case, or 0 when none
     * does, so a missing value quietly selects the first item. For example, "ex-f" in the zone
     * list returns 1. A null myString never matches and also gives 0.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Writes myCalendar to editText as dd/MM/yyyy; called after the tour-date picker sets the
     * calendar.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        ((EditText) findViewById(R.id.editText)).setText(sdf.format(myCalendar.getTime()));


    }

    /**
     * Same as updateLabel, but for the last-visit field editText1.
     */
    private void updateLabel1() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        ((EditText) findViewById(R.id.editText1)).setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Takes a View, so it fits the click-handler signature. Gathers every widget value, shown or
     * hidden, logs them and asks for confirmation before replacing; nothing is sent if the user
     * picks No.
     */
    public void upload_order(View view) {

        // Spinners are sent as their displayed text, so the day type goes as, say, "Work Day",
        // although load_list reads it back as an index.
        year_val = ((Spinner) findViewById(R.id.year_spinner)).getSelectedItem().toString();
        month_val = ((Spinner) findViewById(R.id.month_spinner)).getSelectedItem().toString();
        final String tour_date = ((EditText) findViewById(R.id.editText)).getText().toString();
        day_type_val = ((Spinner) findViewById(R.id.day_type_spinner)).getSelectedItem().toString();

        //work type and jw_fm and beat
        String cur_beat_string = ((Spinner) findViewById(R.id.beat_spinner)).getSelectedItem().toString();

        beat_val = cur_beat_string;

        // Turns "North || 12" into "12" and Others into "0", the reverse of load_list's beat text.
        // This runs even for JW, where the hidden beat spinner still has a selection.
        String beat_val_split[] = cur_beat_string.split(" \\|\\| ");
        if (beat_val_split[0].equalsIgnoreCase("Others")) {
            beat_val = "0";
        } else {
            beat_val = beat_val_split[1];
        }

        // Sent as the spinner text IW or JW, while load_list reads the reply's work type as "0"
        // for IW.
        work_type_val = ((Spinner) findViewById(R.id.work_type_spinner)).getSelectedItem().toString();
        jw_fm_val = ((Spinner) findViewById(R.id.jw_fm_spinner)).getSelectedItem().toString();


        visit_type_val = ((Spinner) findViewById(R.id.visit_type_spinner)).getSelectedItem().toString();
        zone_type_val = ((Spinner) findViewById(R.id.zone_type_spinner)).getSelectedItem().toString();
        final String last_visit_date = ((EditText) findViewById(R.id.editText1)).getText().toString();
        journey_mode_val = ((Spinner) findViewById(R.id.journey_mode_spinner)).getSelectedItem().toString();
        final String calls_planned_val = ((EditText) findViewById(R.id.editTextCalls)).getText().toString();
        final String distance_val = ((EditText) findViewById(R.id.editTextDistance)).getText().toString();
        final String remark_val = ((EditText) findViewById(R.id.editTextRemarks)).getText().toString();

        System.out.println("FM IS" + databaseHelper.getUser());
        System.out.println("YEAR IS" + year_val);
        System.out.println("MONTH IS" + month_val);
        System.out.println("DATE IS" + tour_date);
        System.out.println("DAY TYPE IS" + day_type_val);
        System.out.println("WORK TYPE IS" + work_type_val);
        System.out.println("JW FM  IS" + jw_fm_val);
        System.out.println("BEAT IS" + beat_val);
        System.out.println("VISIT TYPE" + visit_type_val);
        System.out.println("ZONE TYPE" + zone_type_val);
        System.out.println("LAST VISIT DATE IS" + last_visit_date);
        System.out.println("JOURNEY MODE IS" + journey_mode_val);
        System.out.println("CALLS PLANNED IS" + calls_planned_val);
        System.out.println("DISTANCE" + distance_val);
        System.out.println("REMARKS " + remark_val);

        // The dialog is the only gate before the replace call. The values sit in final locals and
        // fields so the positive listener can pass them on.
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Tour Plan Already Uploaded. Do you want to replace it?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.out.println("TP REPLACE CALLED");
                        // Hiding the upload button while the request is in flight blocks a second
                        // submit. Each response and error path of call_replace_tour_plan makes it
                        // visible again.
                        findViewById(R.id.button4).setVisibility(View.INVISIBLE);
                        call_replace_tour_plan(databaseHelper.getUser(), year_val, month_val, tour_date, beat_val, visit_type_val, last_visit_date, journey_mode_val, calls_planned_val, distance_val, day_type_val, zone_type_val, remark_val, work_type_val, jw_fm_val);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();


    }

    /**
     * Posts the edited plan with save=yes and plan_val to the replace endpoint. The reply "ok"
     * means the plan was replaced, "confirmed" means the month is already confirmed and cannot
     * change, and anything else is reported as a problem. The upload button is shown again in
     * every case.
     */
    private void call_replace_tour_plan(final String fm_val, final String year, final String month, final String date, final String beat, final String visit_type, final String last_visit_date_val, final String journey_mode, final String call_val, final String distance, final String day_type, final String zone_type, final String remark, final String work_type, final String jw_fm) {

        RequestQueue requestQueue;

        requestQueue = Volley.newRequestQueue(TourPlanViewEditActivity.this);

        //STEP 1 CREATE A STRING REQUEST
        StringRequest sr = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_tour_plan_replace.php", new Response.Listener<String>() {
            //if the volley connects to server then a response will be received in *response*
            @Override
            public void onResponse(String response) {
                // As in call_volley_plan_details, this queue serves only this one request.
                requestQueue.stop();
                System.out.println(response);
                if (response.equalsIgnoreCase("ok")) {
                    System.out.println("ok");
                    Toast.makeText(TourPlanViewEditActivity.this, "Tour Plan Updaed successfully !", Toast.LENGTH_LONG).show();
                    findViewById(R.id.button4).setVisibility(View.VISIBLE);
                } else if (response.equalsIgnoreCase("confirmed")) {
                    System.out.println("confirmed");
                    Toast.makeText(TourPlanViewEditActivity.this, "Tour Plan for this month is already Confirmed. Modification not Possible !", Toast.LENGTH_LONG).show();
                    findViewById(R.id.button4).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(TourPlanViewEditActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                    findViewById(R.id.button4).setVisibility(View.VISIBLE);
                }

            }

            //If volley cannot connect to server then Error response will be created
        }, new Response.ErrorListener() {

            //ERROR RESPONSE
            //volley will display what error has occured
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Toast.makeText(TourPlanViewEditActivity.this, volleyError.getMessage() + "error", Toast.LENGTH_LONG).show();
                findViewById(R.id.button4).setVisibility(View.VISIBLE);
            }
        }) {


            //PARAMETERS TO BE SENT TO THE SERVER

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> par = new HashMap<String, String>();


                par.put("save", "yes");

                par.put("fmc", fm_val);
                par.put("year_val", year);
                par.put("month_val", month);
                par.put("date_val", date);
                par.put("work_type_val", work_type);
                par.put("jw_fm_val", jw_fm);
                par.put("beat_val", beat);
                par.put("visit_type_val", visit_type);
                par.put("last_visit_date_val", last_visit_date_val);
                par.put("journey_mode_val", journey_mode);
                par.put("call_val", call_val);
                par.put("distance_val", distance);
                par.put("day_type_val", day_type);
                par.put("zone_type_val", zone_type);
                par.put("remark_val", remark);
                // plan_id is read when Volley builds the request body, so it is the id from the
                // most recent load_list.
                par.put("plan_val", plan_id);

                return par;


            }
        };

        //STEP 2: ADD STRING REQUEST TO VOLLEY REQUEST QUEUE
        //the request will be added to the queue and it will start its execution .. means Android sends the post request to server
        requestQueue.add(sr);

    }

    /**
     * Hides the form behind the progress bar, posts get=yes and the beat id, and fills editText1
     * from the reply. An empty reply clears the field, "prob" shows a toast and leaves it as it
     * is, and anything else is taken as yyyy-MM-dd.
     */
    private void call_volley_get_beat_last_visit(final String cur_beat_id) {

        findViewById(R.id.main_layout).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        RequestQueue requestQueue;

        requestQueue = Volley.newRequestQueue(TourPlanViewEditActivity.this);

        //STEP 1 CREATE A STRING REQUEST
        StringRequest sr = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_get_beat_last_visit.php", new Response.Listener<String>() {
            //if the volley connects to server then the last visit date will be received in *response*
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                System.out.println(response);
                if (response.equalsIgnoreCase("")) {
                    System.out.println("Last Date not found");
                    ((EditText) findViewById(R.id.editText1)).setText("");
                } else if (response.equalsIgnoreCase("prob")) {
                    System.out.println("Problem");
                    Toast.makeText(TourPlanViewEditActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                } else {
                    System.out.println("Last work date is " + response);
                    String last_date_str[] = response.split("-");
                    // "2024-02-01" becomes "01/02/2024". A non-empty reply with fewer than three
                    // '-' parts throws here, before the form is shown again.
                    response = last_date_str[2] + "/" + last_date_str[1] + "/" + last_date_str[0];
                    ((EditText) findViewById(R.id.editText1)).setText(response);
                }

                // Runs after all three reply cases, so the form comes back once a reply has been
                // handled.
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

            //If volley cannot connect to server then Error response will be created
        }, new Response.ErrorListener() {

            //ERROR RESPONSE
            //volley will display what error has occured
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Toast.makeText(TourPlanViewEditActivity.this, volleyError.getMessage() + "error", Toast.LENGTH_LONG).show();
                // The error path restores the form and progress bar just as the reply path does,
                // and also makes the upload button visible.
                findViewById(R.id.button4).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }) {


            //PARAMETERS TO BE SENT TO THE SERVER

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> par = new HashMap<String, String>();

                par.put("get", "yes");
                par.put("beat_id", cur_beat_id);

                return par;


            }
        };

        //STEP 2: ADD STRING REQUEST TO VOLLEY REQUEST QUEUE
        //the request will be added to the queue and it will start its execution .. means Android sends the post request to server
        requestQueue.add(sr);

    }
}
