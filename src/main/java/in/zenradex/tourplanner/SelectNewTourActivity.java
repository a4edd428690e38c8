/*
 * Builds a one-day tour plan entry form for the tour date passed in the launching Intent (t_day,
 * t_month, cur_year), fills its spinners from DatabaseHelper lookups, and posts the chosen values
 * to the server. Beat selection drives a chain: it rebuilds the zone spinner through
 * load_beat_zones, a zone pick rebuilds the route spinner through loadKm, and a route pick fills
 * the read-only distance field from getKm, while a separate POST fetches the beat's last visit
 * date. Day type and work type listeners show or hide groups of fields, and the user type read
 * from the database decides which work-type controls appear. upload_order gathers the fields,
 * checks that the date lies in the tour month, and hands them to call_upload_tour_plan, which on
 * an "ok" reply relaunches the screen for the following day.
 */
package in.zenradex.tourplanner;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All screen state lives in the fields below and in views looked up by id, which the listeners
 * read back at the moment they fire rather than caching.
 */
public class SelectNewTourActivity extends AppCompatActivity {
    /**
     * Shared scratch calendar: the date field click moves it to the month's first and last day to
     * bound the picker, then onDateSet overwrites year, month and day before updateLabel formats
     * it, so its time of day stays whatever Calendar.getInstance gave.
     */
    private Calendar myCalendar;
    private DatePicker datePicker;
    DatabaseHelper databaseHelper;
    /**
     * Filled only by upload_order just before the POST; each holds the displayed spinner text,
     * except beat_val, which is reduced to a bare beat id.
     */
    String month_val,year_val,day_type_val,beat_val,work_type_val,jw_fm_val,visit_type_val,zone_type_val,journey_mode_val;
    Button btn_upload;
    /**
     * t_month is a two-digit month string such as "03" that upload_order compares textually with
     * the chosen date; f_beat and f_zone hold the beat entry and zone handed to loadKm.
     */
    String t_month,f_beat,f_zone;
    /**
     * Day of month and year of the tour date from the Intent extras; t_day is also reused as
     * scratch when the next date is worked out after a successful upload.
     */
    int t_day,cur_year;
    /**
     * Order matters here: f_zone and f_beat must be set from the zone and beat arrays before the
     * final loadKm call, which uses both to fill the route spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_new_tour);
        // Weekday field is display-only; it is filled from the parsed tour date below and again by
        // updateLabel after each pick.
        EditText e4 = findViewById(R.id.editTextdw1);
        e4.setEnabled(false);
        Bundle b = getIntent().getExtras();
        // The three extras are read with getExtras() and no fallback, so the launching Intent has
        // to supply all of them.
        t_month = b.getString("t_month");
        t_day = b.getInt("t_day");
        cur_year = b.getInt("cur_year");
        System.out.println("screen new date is " +t_day+ " / "+t_month + " / "+ cur_year);
        databaseHelper = new DatabaseHelper(this);
        btn_upload = findViewById(R.id.button4);
        // With no connection at start the upload button is removed from the layout; it only
        // reappears through the error or reply paths of a request.
        if (!(new CheckConnection().isConnected(SelectNewTourActivity.this)))
        {
            btn_upload.setVisibility(View.GONE);
        }
        TextView fm_text = findViewById(R.id.fm_text);
        // Header shows the user code held in the local database.
        fm_text.setText("FMCODE : "+ databaseHelper.getUser());
        myCalendar = Calendar.getInstance();
        final EditText edittext = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field acts only as the
        // trigger for the date picker.
        edittext.setInputType(InputType.TYPE_NULL);
        // Copies the picked date into myCalendar and lets updateLabel rewrite both the date text
        // and the weekday text from it.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Pads a single-digit day so the text fits dd/MM/yyyy, e.g. t_day 5 with t_month "03"
        // gives "05/03/" followed by the year; t_month is used as given, so it must already be two
        // digits for the month check in upload_order.
        String date_val = String.valueOf(t_day);
        if (date_val.length()==1)
        {
            date_val = "0"+ date_val;
        }
        edittext.setText(date_val+"/"+t_month+"/"+cur_year);
        String selectedDate = date_val+"/"+t_month+"/"+cur_year;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        Date date_new = null;
        try {
            // Parsing the text back into a Date serves only to derive its weekday name below.
            date_new = sdf1.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // EEEE gives the full weekday name in the device's default locale.
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
        String dayOfTheWeek = sdf2.format(date_new);
        System.out.println("Day Value is "+dayOfTheWeek);
        e4.setText(dayOfTheWeek);
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the picker is limited to the days of the tour month
                DatePickerDialog mDatePicker = new DatePickerDialog(SelectNewTourActivity.this,date, cur_year, Integer.parseInt(t_month)-1, t_day);
                myCalendar.set(Calendar.YEAR, cur_year);
                myCalendar.set(Calendar.MONTH, Integer.parseInt(t_month)-1);
                // Bounds come from moving the shared calendar to day 1 and then to the last day
                // from getNumDays, e.g. month 4 gives day 30; both keep the current time of day.
                myCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mDatePicker.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
                myCalendar.set(Calendar.YEAR, cur_year);
                myCalendar.set(Calendar.MONTH, Integer.parseInt(t_month)-1);
                myCalendar.set(Calendar.DAY_OF_MONTH, getNumDays(Integer.parseInt(t_month), cur_year));
                mDatePicker.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
                mDatePicker.show();
            }
        });


        Spinner spinner1 = findViewById(R.id.visit_type_spinner);
        // Fixed visit type choices; the selected text is sent unchanged as visit_type_val.
        final String [] arrItem  = new String[] { "Retail Visit",  "Other Visit" };
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem );
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter1);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Visit type IS " + item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // User type decides the work-type controls: "SFM" users see the work type spinner, any
        // other value hides the IW/JW and joint-work controls.
        final String user_type =  databaseHelper.getUserType();
        Spinner spinner3 = findViewById(R.id.jw_fm_spinner);
        final String assigned_fm;
        assigned_fm = databaseHelper.getFM();

        // The assigned FM list is one '#'-separated string; String.split drops trailing empty
        // pieces, so "A#B#" yields two entries.
        final String [] arrItem3  = assigned_fm.split("#");
        System.out.println("Output is"+assigned_fm);
        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem3 );
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(dataAdapter3);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED JW FM IS " + item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The joint-work FM spinner starts hidden and is shown only by the work type listener when
        // "JW" is picked.
        spinner3.setVisibility(View.GONE);
        Spinner spinner2 = findViewById(R.id.work_type_spinner);
        final String [] arrItem2  = new String[] { "IW",  "JW" };
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem2 );
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Work type IS " + item);
                // JW swaps the beat spinner for the joint-work FM spinner and IW swaps back;
                // hidden spinners keep their selection, so upload_order still sends both the beat
                // and the jw_fm value.
                if (item.equalsIgnoreCase("JW"))
                {
                    Spinner element_spinner1 = findViewById(R.id.jw_fm_spinner);
                    element_spinner1.setVisibility(View.VISIBLE);
                    Spinner element_spinner2 = findViewById(R.id.beat_spinner);
                    element_spinner2.setVisibility(View.GONE);

                }
                else {
                    Spinner element_spinner1 = findViewById(R.id.jw_fm_spinner);
                    element_spinner1.setVisibility(View.GONE);
                    Spinner element_spinner2 = findViewById(R.id.beat_spinner);
                    element_spinner2.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        System.out.println("USER YPE IS "+user_type);
        // SFM users get the work type label and spinner; the joint-work spinner stays hidden until
        // JW is chosen.
        if (user_type.equalsIgnoreCase("SFM"))
        {
            TextView element = findViewById(R.id.textView7_wt);
            element.setVisibility(View.VISIBLE);
            spinner2.setVisibility(View.VISIBLE);
            System.out.println("SE TO VISIBLE "+ user_type );
        }
        else
        {
            System.out.println("Display for normal FM");
            TextView element_t1 = findViewById(R.id.textView7_wt);
            element_t1.setVisibility(View.GONE);
            spinner2.setVisibility(View.GONE);
            // Non-SFM users also lose the JW label and spinner, since only the SFM branch can ever
            // select JW.
            TextView element_t2 = findViewById(R.id.textView6_1);
            element_t2.setVisibility(View.GONE);
            spinner3.setVisibility(View.GONE);
        }

        Spinner spinner4 = findViewById(R.id.zone_type_spinner);

        // Zone codes offered before any beat is chosen; load_beat_zones later swaps in the zones
        // stored for the selected beat along with a new listener.
        final String [] arrItem4  = new String[] { "F",  "EX-F", "OS", "EX-OS" };
        // Index 2, "OS", is the zone used for the first loadKm call at the end of onCreate.
        f_zone = arrItem4[2];
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem4 );
        dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(dataAdapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Zone type IS " + item);
                // Reads the beat spinner's current entry so the route list matches the shown beat;
                // this listener stays in effect only until load_beat_zones installs its own on the
                // same spinner.
                Spinner element1 = findViewById(R.id.beat_spinner);
                f_beat = element1.getSelectedItem().toString();
                f_zone = item;
                loadKm(f_beat,f_zone);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinner5 = findViewById(R.id.day_type_spinner);
        // Work Day shows the visit fields; the other three day types hide them through the
        // listener below.
        final String [] arrItem5  = new String[] { "Work Day", "Holiday", "Leave" , "Weekly Off" };
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem5 );
        dataAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(dataAdapter5);

        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED day type IS " + item);
                // Any non-work day type hides the visit details; the views keep their values, so
                // upload_order still reads and sends them.
                if ( item.equalsIgnoreCase("Holiday") || item.equalsIgnoreCase("Leave")  || item.equalsIgnoreCase("Weekly Off") )
                {
                    Spinner element_spinner1 = findViewById(R.id.beat_spinner);
                    element_spinner1.setVisibility(View.GONE);

                    Spinner element_spinner2 = findViewById(R.id.work_type_spinner);
                    element_spinner2.setVisibility(View.GONE);

                    Spinner element_spinner3 = findViewById(R.id.visit_type_spinner);
                    element_spinner3.setVisibility(View.GONE);

                    Spinner element_spinner4 = findViewById(R.id.zone_type_spinner);
                    element_spinner4.setVisibility(View.GONE);

                    EditText element_spinner5 = findViewById(R.id.editText1);
                    element_spinner5.setVisibility(View.GONE);

                    Spinner element_spinner6 = findViewById(R.id.journey_mode_spinner);
                    element_spinner6.setVisibility(View.GONE);

                    EditText element_spinner7 = findViewById(R.id.editTextCalls);
                    element_spinner7.setVisibility(View.GONE);

                    EditText element_spinner8 = findViewById(R.id.editTextDistance);
                    element_spinner8.setVisibility(View.GONE);

                    EditText element_spinner9 = findViewById(R.id.editTextRemarks);
                    element_spinner9.setVisibility(View.GONE);

                }
                else
                {
                    Spinner element_spinner1 = findViewById(R.id.beat_spinner);
                    element_spinner1.setVisibility(View.VISIBLE);
                    // The work type spinner comes back only for SFM users, matching the rule
                    // applied after the user type is read.
                    if ( user_type.equalsIgnoreCase("SFM") )
                    {
                        Spinner element_spinner2 = findViewById(R.id.work_type_spinner);
                        element_spinner2.setVisibility(View.VISIBLE);
                    }
                    Spinner element_spinner3 = findViewById(R.id.visit_type_spinner);
                    element_spinner3.setVisibility(View.VISIBLE);

                    Spinner element_spinner4 = findViewById(R.id.zone_type_spinner);
                    element_spinner4.setVisibility(View.VISIBLE);

                    EditText element_spinner5 = findViewById(R.id.editText1);
                    element_spinner5.setVisibility(View.VISIBLE);

                    Spinner element_spinner6 = findViewById(R.id.journey_mode_spinner);
                    element_spinner6.setVisibility(View.VISIBLE);

                    EditText element_spinner7 = findViewById(R.id.editTextCalls);
                    element_spinner7.setVisibility(View.VISIBLE);

                    EditText element_spinner8 = findViewById(R.id.editTextDistance);
                    element_spinner8.setVisibility(View.VISIBLE);

                    EditText element_spinner9 = findViewById(R.id.editTextRemarks);
                    element_spinner9.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner beat_spinner = findViewById(R.id.beat_spinner);
        final String assigned_beat;

        // Appends an "Others" entry to the stored beat list before splitting: a stored value like
        // "X || 7#" becomes "X || 7#Others#", which splits into "X || 7" and "Others".
        assigned_beat = databaseHelper.getBeat()+"Others"+"#";

        final String [] arrItem6  = assigned_beat.split("#");
        // First entry is the beat used for the initial route load.
        f_beat = arrItem6[0];
        System.out.println("Output is"+assigned_beat);
        ArrayAdapter<String> dataAdapter6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem6 );
        dataAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beat_spinner.setAdapter(dataAdapter6);

        beat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED BEAT IS " + item);
                // Each beat entry has the form "name || id" and the split pattern escapes the
                // pipes because split takes a regex; "Others" has no id part and maps to beat id
                // "0" for the last-visit lookup.
                load_beat_zones(item);
                String[] val_array = item.split(" \\|\\| ");
                if (val_array[0].equalsIgnoreCase("Others")) {
                    call_volley_get_beat_last_visit("0");
                } else {
                    String cur_beat_id = val_array[1];
                    System.out.println("cur beat id is " + cur_beat_id);
                    call_volley_get_beat_last_visit(cur_beat_id);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        if (user_type.equalsIgnoreCase("SFM"))
        {
            // SFM users start with the beat spinner INVISIBLE, keeping its space in the layout;
            // the work type listener later sets it VISIBLE or GONE.
            beat_spinner.setVisibility(View.INVISIBLE);

        }

        Spinner journey_mode_spinner = findViewById(R.id.journey_mode_spinner);

        // Journey mode codes are sent as the bare letter selected.
        final String [] arrItem_j  = new String[] { "B" , "T", "R" };

        System.out.println("Output is"+assigned_beat);
        ArrayAdapter<String> dataAdapter_j = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem_j );
        dataAdapter_j.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        journey_mode_spinner.setAdapter(dataAdapter_j);

        journey_mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED journey mode IS " + item);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditText editTextDistance = findViewById(R.id.editTextDistance);
        // Distance is never typed; the route listener set up in loadKm fills it from getKm.
        editTextDistance.setEnabled(false);
        // Loads routes for the first beat and the "OS" zone so the route spinner has entries
        // before any selection.
        loadKm(f_beat,f_zone);



    }

    /**
     * Returns the day count of month n (1 to 12) under Gregorian leap rules: February has 29 days
     * when the year divides by 4 but not by 100, or divides by 400, so a century year not
     * divisible by 400 gets 28. Any n outside 1 to 12 returns 0.
     */
    private int getNumDays(int n, int year) {
        int days = 0;
        switch (n) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (year % 4 == 0) {
                    if (year % 100 == 0) {
                        if (year % 400 == 0)
                            days = 29;
                        else
                            days = 28;
                    } else
                        days = 29;
                } else
                    days = 28;
                break;
        }
        return days;
    }

    /**
     * Rebuilds the zone spinner for one beat entry, parsing it the same way as the beat listener.
     */
    private void load_beat_zones(String beat) {
        String [] val_array = beat.split(" \\|\\| ");
        // Kept final so the zone listener below can pass the beat id to loadKm after this method
        // returns.
        final String cbid_cpy = val_array[0].equalsIgnoreCase("Others") ? "0" : val_array[1];
        final String assigned_zones;
        System.out.println("get beat zones is " + databaseHelper.getBeatZones(cbid_cpy));

        Spinner route_spinner = findViewById(R.id.zone_type_spinner);
        // The zone lookup runs a second time here; the first call only feeds the log line above.
        assigned_zones = databaseHelper.getBeatZones(cbid_cpy);
        String assigned_zones_temp;
        String[] arrItem_t;
        // A beat with no stored zones falls back to a single "F" entry: "" + "F~~" splits into
        // just "F".
        if ( "".equals(assigned_zones)) {
            assigned_zones_temp= assigned_zones +"F~~";
            arrItem_t  = assigned_zones_temp.split("~~");
        }
        else {
            assigned_zones_temp= assigned_zones ;
            arrItem_t  = assigned_zones_temp.split("~~");
        }

        final String [] arrItem  = arrItem_t;
        System.out.println("Output is"+assigned_zones_temp);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem );
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        route_spinner.setAdapter(dataAdapter);

        // Replaces the zone listener set in onCreate, so from now on each zone pick reloads routes
        // for this beat.
        route_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Zone IS " + item);
                System.out.println("ok mama");
                // The "auto || " prefix gives loadKm a string in name || id form, so its split
                // puts cbid_cpy at index 1; any first part other than "Others" would work the
                // same.
                loadKm("auto || "+cbid_cpy,item);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Fills the route spinner from getRoute for a beat entry and zone, and ties each route pick to
     * the distance field.
     */
    private void loadKm(String beat, final String zone) {

        String[] val_array = beat.split(" \\|\\| ");
        // A beat entry named "Others" means beat id "0"; otherwise the text after " || " is the
        // id, so the entry must contain that separator.
        final String cbid = val_array[0].equalsIgnoreCase("Others") ? "0" : val_array[1];
        final String assigned_route;
        System.out.println("get km output is " + databaseHelper.getRoute(cbid, zone));

        Spinner route_spinner = findViewById(R.id.route_spinner);
        assigned_route = databaseHelper.getRoute(cbid, zone);
        // Routes arrive as one "~~"-separated string; trailing separators yield no empty entries.
        final String [] arrItem  = assigned_route.split("~~");
        System.out.println("Output is"+assigned_route);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrItem );
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        route_spinner.setAdapter(dataAdapter);

        route_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item =  parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Route IS " + item);
                // Distance is looked up by route text and the zone captured when this listener was
                // made; an empty result is shown as "0".
                String cur_km = databaseHelper.getKm(item,zone);
                System.out.println("CURRENT KM IS "+cur_km);
                if("".equals(cur_km))
                {
                    cur_km = "0";
                }
                EditText editTextDistance = findViewById(R.id.editTextDistance);
                editTextDistance.setText(cur_km);



            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Writes the calendar date into the date field as dd/MM/yyyy and recomputes the weekday shown
     * beside it, mirroring the setup in onCreate.
     */
    private void updateLabel() {
        System.out.println("update label entry");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        EditText edittext1 = findViewById(R.id.editText);
        edittext1.setText(sdf.format(myCalendar.getTime()));
        System.out.println("DATE SEt IS "+sdf.format(myCalendar.getTime()));
        String[] date_val = sdf.format(myCalendar.getTime()).split("/");

        String selectedDate = sdf.format(myCalendar.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = sdf1.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
        // Full weekday name for the picked date, e.g. a Monday pick shows the word Monday.
        String dayOfTheWeek = sdf2.format(date);
        System.out.println("Day Value is "+dayOfTheWeek);
        EditText e4 = findViewById(R.id.editTextdw1);
        e4.setText(dayOfTheWeek);
    }
    /**
     * Formats the shared calendar into the last-visit field editText1 as dd/MM/yyyy.
     */
    private void updateLabel1() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        EditText edittext1 = findViewById(R.id.editText1);
        edittext1.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Collects every field and posts it only if the chosen date falls in the tour month; the View
     * parameter lets it serve as a click handler.
     */
    public void upload_order(View v)
    {
        // Year and month come from the extras, not from the picked date, so they describe the tour
        // month being planned.
        year_val = String.valueOf(cur_year);
        month_val = t_month;
        EditText edittext2 = findViewById(R.id.editText);
        String date_val = edittext2.getText().toString();
        Spinner spinner_day_type = findViewById(R.id.day_type_spinner);
        day_type_val = spinner_day_type.getSelectedItem().toString();
        Spinner spinner_beat = findViewById(R.id.beat_spinner);
        beat_val = spinner_beat.getSelectedItem().toString();
        // Beat entries are reduced to their id, with "Others" sent as "0", as in the beat
        // listener.
        String[] val_array = beat_val.split(" \\|\\| ");
        if (val_array[0].equalsIgnoreCase("Others")) {
            beat_val = "0";
        } else {
            beat_val = val_array[1];
        }
        Spinner spinner_work_type = findViewById(R.id.work_type_spinner);
        work_type_val = spinner_work_type.getSelectedItem().toString();
        Spinner spinner_jw_fm = findViewById(R.id.jw_fm_spinner);
        jw_fm_val = spinner_jw_fm.getSelectedItem().toString();
        Spinner spinner_visit_type = findViewById(R.id.visit_type_spinner);
        visit_type_val = spinner_visit_type.getSelectedItem().toString();
        Spinner spinner_zone_type = findViewById(R.id.zone_type_spinner);
        zone_type_val = spinner_zone_type.getSelectedItem().toString();
        EditText edittext3 = findViewById(R.id.editText1);
        // Last-visit text is whatever the last-visit lookup wrote: dd/MM/yyyy or empty.
        String last_visit_date_val = edittext3.getText().toString();
        Spinner spinner_journey_mode = findViewById(R.id.journey_mode_spinner);
        journey_mode_val = spinner_journey_mode.getSelectedItem().toString();
        EditText editTextCalls = findViewById(R.id.editTextCalls);
        String call_val = editTextCalls.getText().toString();
        EditText editTextDistance = findViewById(R.id.editTextDistance);
        String distance_val = editTextDistance.getText().toString();
        EditText editTextRemarks = findViewById(R.id.editTextRemarks);
        String remark_val = editTextRemarks.getText().toString();

        System.out.println("FM IS" + databaseHelper.getUser());
        System.out.println("YEAR IS" + year_val);
        System.out.println("MONTH IS" + month_val);
        System.out.println("DATE IS" + date_val);
        System.out.println("DAY TYPE IS" + day_type_val);
        System.out.println("WORK TYPE IS" + work_type_val);
        System.out.println("JW FM IS" + jw_fm_val);
        System.out.println("BEAT IS" + beat_val);
        System.out.println("VISIT TYPE" + visit_type_val);
        System.out.println("ZONE TYPE" + zone_type_val);
        System.out.println("LAST VISIT DATE IS" + last_visit_date_val);
        System.out.println("JOURNEY MODE IS" + journey_mode_val);
        System.out.println("CALLS PLANNED IS" + call_val);
        System.out.println("DISTANCE" + distance_val);
        System.out.println("REMARKS " + remark_val);

        // The date text is dd/MM/yyyy, so index 2 is the year and 1 the month; with t_month "03",
        // "05/04/..." fails and shows the toast while "31/03/..." passes. The comparison is
        // textual, so both months must be two-digit.
        String date_array[] = date_val.split("/");
        if (year_val.equalsIgnoreCase(date_array[2]) && month_val.equalsIgnoreCase(date_array[1])) {
            Button btn_upload = findViewById(R.id.button4);
            // The button is hidden while the request runs; the duplicate, unrecognised-reply and
            // error paths show it again, and the ok path closes the screen.
            btn_upload.setVisibility(View.INVISIBLE);
            call_upload_tour_plan(databaseHelper.getUser(),year_val,month_val,date_val,beat_val,visit_type_val,last_visit_date_val,journey_mode_val,call_val,distance_val,day_type_val,zone_type_val,remark_val,work_type_val,jw_fm_val);


        }
        else
        {
            System.out.println("MISMATCH");
            Toast.makeText(SelectNewTourActivity.this, "Please select a date for month "+ month_val + " of year "+ year_val , Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Posts the plan as form parameters to the server's upload script and acts on the plain-text
     * reply: "duplicate", "ok", or anything else.
     */
    private void call_upload_tour_plan(final String fmc, final String year_val, final String month_val, final String tour_date, final String beat_val, final String visit_type_val, final String last_visit_date_val, final String journey_mode_val, final String call_val, final String distance_val, final String day_type_val, final String zone_type_val, final String remark_val, final String work_type_val, final String jw_fm_val) {
        // Each call creates its own queue and stops it as soon as a reply or error arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_new_tour_plan_upload.php",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println(response);

                        // Reply text is matched ignoring case.
                        if (response.equalsIgnoreCase("duplicate")) {
                            System.out.println("Duplicate");
                            Toast.makeText(SelectNewTourActivity.this, "Tour Plan already uploaded for selected Date !", Toast.LENGTH_LONG).show();
                            Button btn_upload = findViewById(R.id.button4);
                            btn_upload.setVisibility(View.VISIBLE);
                        } else if ((response.equalsIgnoreCase("ok"))) {
                            System.out.println("Upload Done td is "+ tour_date);
                            Toast.makeText(SelectNewTourActivity.this, "Tour Plan uploaded Successfully", Toast.LENGTH_LONG).show();
                            // On success the screen relaunches itself for the day after tour_date,
                            // parsed back from its dd/MM/yyyy text.
                            Intent i = new Intent(SelectNewTourActivity.this, SelectNewTourActivity.class);
                            String[] t_date_ar = tour_date.split("/");
                            t_day = Integer.parseInt(t_date_ar[0]);
                            t_month = t_date_ar[1];
                            int p_year = Integer.parseInt(t_date_ar[2]);
                            // move on to the next day, rolling over to the next month when needed
                            t_day = t_day+1;
                            // Rollover compares the incremented day with one past the month
                            // length: "28/02" in a non-leap year gives 29, equal to 28 + 1, so the
                            // next date is "01/03"; "31/12" gives 32 and becomes "01/01" of the
                            // next year; "30/04" gives 31 and becomes "01/05".
                            if (t_month.equalsIgnoreCase("02"))
                            {
                                if (t_day==getNumDays(2, p_year)+1)
                                {
                                    t_month = "03";
                                    t_day = 1;
                                }
                            }
                            else if (t_month.equalsIgnoreCase("01")||t_month.equalsIgnoreCase("03")||t_month.equalsIgnoreCase("05")||t_month.equalsIgnoreCase("07")||t_month.equalsIgnoreCase("08")||t_month.equalsIgnoreCase("10")||t_month.equalsIgnoreCase("12"))
                            {
                                // Of these months only December also advances p_year.
                                if (t_day==32)
                                {
                                    switch(t_month)
                                    {
                                        case "01":
                                            t_month = "02";
                                            t_day = 1;
                                            break;
                                        case "03":
                                            t_month = "04";
                                            t_day = 1;
                                            break;
                                        case "05":
                                            t_month = "06";
                                            t_day = 1;
                                            break;
                                        case "07":
                                            t_month = "08";
                                            t_day = 1;
                                            break;
                                        case "08":
                                            t_month = "09";
                                            t_day = 1;
                                            break;
                                        case "10":
                                            t_month = "11";
                                            t_day = 1;
                                            break;
                                        case "12":
                                            t_month = "01";
                                            t_day = 1;
                                            p_year = p_year+1;
                                            break;
                                    }
                                }
                            }
                            else
                            {
                                // Thirty-day months roll over when the day reaches 31.
                                if (t_day ==31)
                                {
                                    switch(t_month)
                                    {
                                        case "04":
                                            t_month = "05";
                                            t_day = 1;
                                            break;
                                        case "06":
                                            t_month = "07";
                                            t_day = 1;
                                            break;
                                        case "09":
                                            t_month = "10";
                                            t_day = 1;
                                            break;
                                        case "11":
                                            t_month = "12";
                                            t_day = 1;
                                            break;

                                    }
                                }
                            }
                            System.out.println("Next date is "+t_day+" / "+ t_month);
                            // Extras use the same keys onCreate reads; t_month stays a two-digit
                            // string.
                            i.putExtra("t_month", t_month);
                            i.putExtra("t_day", t_day);
                            i.putExtra("cur_year", p_year);
                            // finish removes this screen before the new instance starts, so going
                            // back does not return to the uploaded date.
                            finish();
                            startActivity(i);

                        } else {
                            // Any other reply, server error text included, counts as failure and
                            // re-enables upload.
                            Toast.makeText(SelectNewTourActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                            Button btn_upload = findViewById(R.id.button4);
                            btn_upload.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        requestQueue.stop();
                        Toast.makeText(SelectNewTourActivity.this, e.getMessage()+"error", Toast.LENGTH_LONG).show();
                        Button btn_upload = findViewById(R.id.button4);
                        btn_upload.setVisibility(View.VISIBLE);
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Form body for the POST: a fixed "save"="yes" entry plus every field, with the
                // date kept as its dd/MM/yyyy text.
                Map<String,String> params = new HashMap<String, String>();
                params.put("save","yes");
                params.put("fmc",fmc);
                params.put("year_val",year_val);
                params.put("month_val",month_val);
                params.put("date_val",tour_date);
                params.put("work_type_val",work_type_val);
                params.put("jw_fm_val", jw_fm_val);
                params.put("beat_val",beat_val);
                params.put("visit_type_val",visit_type_val);
                params.put("last_visit_date_val",last_visit_date_val);
                params.put("journey_mode_val",journey_mode_val);
                params.put("call_val",call_val);
                params.put("distance_val",distance_val);
                params.put("day_type_val",day_type_val);
                params.put("zone_type_val",zone_type_val);
                params.put("remark_val",remark_val);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Fetches the last visit date for a beat id ("0" for Others) and writes it to the last-visit
     * field, hiding the form behind the progress bar until the reply or error arrives.
     */
    private void call_volley_get_beat_last_visit(final String beat_val) {
        LinearLayout layoutMain = findViewById(R.id.main_layout);
        layoutMain.setVisibility(View.GONE);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_get_beat_last_visit.php",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        System.out.println(response);


                        // An empty reply clears the field; "prob" only shows a toast and leaves
                        // the field unchanged.
                        if (response.equalsIgnoreCase("")) {
                            System.out.println("Last Date not found");
                            EditText editTextLast_date = findViewById(R.id.editText1);

                            editTextLast_date.setText("");
                        } else if (response.equalsIgnoreCase("prob")) {
                            System.out.println("Problem");
                            Toast.makeText(SelectNewTourActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                        } else {
                            System.out.println("Last work date is "+response);
                            // server sends yyyy-MM-dd, shown as dd/MM/yyyy
                            String[] date_array = response.split("-");
                            response = date_array[2]+"/"+date_array[1]+"/"+date_array[0];
                            EditText editTextLast_date = findViewById(R.id.editText1);
                            editTextLast_date.setText(response);

                        }
                        // Form and progress bar are restored after every reply branch, "prob"
                        // included.
                        LinearLayout layoutMain = findViewById(R.id.main_layout);
                        layoutMain.setVisibility(View.VISIBLE);
                        ProgressBar progressBar = findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        requestQueue.stop();
                        Toast.makeText(SelectNewTourActivity.this, e.getMessage()+"error", Toast.LENGTH_LONG).show();
                        // The error path also shows the upload button, even if it was removed for
                        // lack of a connection in onCreate.
                        Button btn_upload = findViewById(R.id.button4);
                        btn_upload.setVisibility(View.VISIBLE);
                        LinearLayout layoutMain = findViewById(R.id.main_layout);
                        layoutMain.setVisibility(View.VISIBLE);
                        ProgressBar progressBar = findViewById(R.id.progressBar);
                        progressBar.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Request body carries "get"="yes" and the beat id.
                Map<String,String> params = new HashMap<String, String>();
                params.put("get","yes");
                params.put("beat_id",beat_val);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


}
