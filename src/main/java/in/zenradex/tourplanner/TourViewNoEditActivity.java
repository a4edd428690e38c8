/*
 * Shows one saved tour plan as a read-only form. onCreate first fills every spinner with fixed
 * choices or with beat, FM and user-type data from DatabaseHelper, and wires listeners that show
 * or hide fields by day type and work type. It then disables the spinners, reads fmc, beat_id,
 * beat_name and tour_date from the launching Intent, and posts them to the plan-details endpoint.
 * A reply other than "prob" goes to load_list, which splits the '#'-separated record, selects the
 * matching spinner entries through getIndex and fills the text fields. The adapters must be set
 * before load_list runs, because getIndex and setSelection work on the positions they hold.
 */
package in.zenradex.tourplanner;

import android.app.DatePickerDialog;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TourViewNoEditActivity extends AppCompatActivity {


    DatabaseHelper databaseHelper;
    String month_val;
    String year_val;
    String journey_mode_val;
    String work_type_val;
    String jw_fm_val;
    String beat_val;
    Button btn_upload;
    String visit_type_val;
    private DatePicker datePicker;
    private Calendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_view_no_edit);
        databaseHelper = new DatabaseHelper(this);

        btn_upload = findViewById(R.id.button4);


        // The upload button is hidden when CheckConnection reports no connection. Otherwise it
        // stays as the layout defines it.
        CheckConnection myconn = new CheckConnection();
        boolean con = myconn.isConnected(TourViewNoEditActivity.this);

        if (!con) {

            btn_upload.setVisibility(View.GONE);

        }


        TextView fm_code = findViewById(R.id.fm_text);
        String check = databaseHelper.getUser();
        // This label shows the local user for now. load_list later replaces it with the fmc from
        // the server record.
        fm_code.setText("FMCODE" + " : " + check);

        int mYear = Calendar.getInstance().get(Calendar.YEAR);
        Spinner spinner_year = findViewById(R.id.year_spinner);
        List<String> years = new ArrayList<String>();
        int year_index = 0;
        int j = 0;
        // Years run from 2018 through next year. If the current year is 2018+k, the list has k+2
        // entries and year_index is k, so the current year is preselected.
        for (int i = 2018; i <= (mYear + 1); i++) {
            if (i == mYear) {
                year_index = j;
            }
            years.add(String.valueOf(i));
            j++;

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_year.setAdapter(adapter);
        spinner_year.setSelection(year_index);


        Spinner spinner_month = findViewById(R.id.month_spinner);
        List<String> months = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {

            // Months are zero-padded to "01".."12" because getIndex compares text. A server month
            // of "03" matches, but "3" would find nothing and fall back to position 0.
            if (String.valueOf(i + 1).length() == 1) {
                months.add("0" + String.valueOf(i + 1));

            } else {
                months.add(String.valueOf(i + 1));

            }

        }
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, months);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(adapter1);


//Date picker

        myCalendar = Calendar.getInstance();
        final EditText date = findViewById(R.id.editText);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through code.
        date.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog
                .OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Picking a date only updates myCalendar, which sets the dialog's starting date
                // next time. The EditText keeps its text.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }

        };


        // This shows today's date in dd/MM/yyyy until load_list overwrites it with the plan's
        // date.
        date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dialog = new DatePickerDialog(TourViewNoEditActivity.this,
                        mDateSetListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();

            }
        });


        //Date picker

        //Day type Spinner

        Spinner spinner_day_type = findViewById(R.id.day_type_spinner);
        List<String> daytypes = new ArrayList<String>();
        // The order of these entries is part of the data format: load_list selects by the numeric
        // index from the server, so 0 is Work Day and 3 is Weekly Off.
        daytypes.add("Work Day");
        daytypes.add("Holiday");
        daytypes.add("Leave");
        daytypes.add("Weekly Off");
        ArrayAdapter<String> adapter_daytype = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, daytypes);
        adapter_daytype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_day_type.setAdapter(adapter_daytype);
        spinner_day_type.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED day type IS " + item);
                        // Holiday, Leave and Weekly Off hide the beat, visit type, second date, journey mode,
                        // calls and distance fields. Work Day shows them again.
                        if (item.equalsIgnoreCase("Holiday") || item.equalsIgnoreCase("Leave") || item.equalsIgnoreCase("Weekly Off")) {
                            Spinner j1 = findViewById(R.id.beat_spinner);
                            j1.setVisibility(View.GONE);
                            Spinner j2 = findViewById(R.id.visit_type_spinner);
                            j2.setVisibility(View.GONE);
                            EditText de1 = findViewById(R.id.editText1);
                            de1.setVisibility(View.GONE);
                            Spinner j3 = findViewById(R.id.journey_mode_spinner);
                            j3.setVisibility(View.GONE);
                            EditText e1 = findViewById(R.id.editTextCalls);
                            e1.setVisibility(View.GONE);
                            EditText e2 = findViewById(R.id.editTextDistance);
                            e2.setVisibility(View.GONE);
                        } else {
                            Spinner j1 = findViewById(R.id.beat_spinner);
                            j1.setVisibility(View.VISIBLE);
                            Spinner j2 = findViewById(R.id.visit_type_spinner);
                            j2.setVisibility(View.VISIBLE);
                            EditText de1 = findViewById(R.id.editText1);
                            de1.setVisibility(View.VISIBLE);
                            Spinner j3 = findViewById(R.id.journey_mode_spinner);
                            j3.setVisibility(View.VISIBLE);
                            EditText e1 = findViewById(R.id.editTextCalls);
                            e1.setVisibility(View.VISIBLE);
                            EditText e2 = findViewById(R.id.editTextDistance);
                            e2.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });





        //Beat name


        Spinner spinner_beat = findViewById(R.id.beat_spinner);
        String beats = databaseHelper.getBeat();
        // getBeat must end each entry with '#' or return an empty string; otherwise "Others" is
        // glued onto the last beat. split drops the trailing empty piece, so "Others" is always
        // the last item. load_list expects beat entries to read as "name || id".
        beats = (beats + "Others#");
        String[] each_beat = beats.split("#");
        System.out.println("Output is" + beats);
        ArrayAdapter<String> adapter_beat = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, each_beat);
        adapter_beat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_beat.setAdapter(adapter_beat);
        spinner_beat.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED BEAT IS " + item);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        //beat name spinner

        //visit type spinner

        Spinner spinner_visit_type = findViewById(R.id.visit_type_spinner);
        List<String> visittypes = new ArrayList<String>();
        // The position is the stored value: load_list selects index 0 for Retail Visit and 1 for
        // Other Visit.
        visittypes.add("Retail Visit");
        visittypes.add("Other Visit");
        ArrayAdapter<String> adapter_visitype = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, visittypes);
        adapter_visitype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_visit_type.setAdapter(adapter_visitype);
        spinner_visit_type.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED Visit type IS " + item);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        //Visit type spinner


        //jw_fm_spinner

        String check_user = databaseHelper.getUserType();
        Spinner spinner_jw_fm = findViewById(R.id.jw_fm_spinner);
        String fm = databaseHelper.getFM();
        // FM names are '#'-separated. Trailing empty pieces are dropped, and an empty getFM result
        // yields a single empty entry.
        String[] each_fm = fm.split("#");
        System.out.println("Output is" + fm);
        ArrayAdapter<String> adapter_fm = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, each_fm);
        adapter_fm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_jw_fm.setAdapter(adapter_fm);
        spinner_jw_fm.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED JW FM IS " + item);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // The JW FM spinner starts hidden. Only the work-type listener shows it, when JW is
        // selected.
        spinner_jw_fm.setVisibility(View.GONE);
        //jw_fm_spinner


        //work spanner for SFM

        Spinner spinner_work_type = findViewById(R.id.work_type_spinner);
        List<String> worktypes = new ArrayList<String>();
        // Position 0 (IW) and position 1 (JW) match load_list, which maps a work type of "0" to 0
        // and any other value to 1.
        worktypes.add("IW");
        worktypes.add("JW");
        ArrayAdapter<String> adapter_worktype = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, worktypes);
        adapter_worktype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_work_type.setAdapter(adapter_worktype);
        spinner_work_type.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED Work type IS " + item);
                        // JW swaps the beat spinner for the JW FM spinner, and IW swaps them back.
                        if (item.equalsIgnoreCase("JW")) {

                            Spinner j1 = findViewById(R.id.jw_fm_spinner);
                            j1.setVisibility(View.VISIBLE);

                            Spinner j4 = findViewById(R.id.beat_spinner);
                            j4.setVisibility(View.GONE);


                        } else {
                            Spinner j1 = findViewById(R.id.jw_fm_spinner);
                            j1.setVisibility(View.GONE);
                            Spinner j4 = findViewById(R.id.beat_spinner);
                            j4.setVisibility(View.VISIBLE);


                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        System.out.println("USER YPE IS " + check_user);
        // Only users of type "SFM" (any case) see the work-type choice. For every other type, the
        // work-type and JW FM spinners and their labels are hidden.
        if (check_user.equalsIgnoreCase("SFM")) {
            TextView work_type_label = findViewById(R.id.textView7_wt);
            work_type_label.setVisibility(View.VISIBLE);
            spinner_work_type.setVisibility(View.VISIBLE);
            System.out.println("SE TO VISIBLE " + check_user);

        } else {
            TextView work_type_label = findViewById(R.id.textView7_wt);
            work_type_label.setVisibility(View.GONE);
            spinner_work_type.setVisibility(View.GONE);

            TextView jw_fm_label = findViewById(R.id.textView6_1);
            jw_fm_label.setVisibility(View.GONE);
            spinner_jw_fm.setVisibility(View.GONE);

        }


        //work spanner for SFM


        //zone type spinner

        Spinner spinner_zone_type = findViewById(R.id.zone_type_spinner);
        List<String> zonetypes = new ArrayList<String>();
        // load_list matches the record's zone text against these labels ignoring case. A zone not
        // in the list selects "F" at position 0.
        zonetypes.add("F");
        zonetypes.add("EX-F");
        zonetypes.add("OS");
        zonetypes.add("EX-OS");
        ArrayAdapter<String> adapter_zonetypes = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, zonetypes);
        adapter_zonetypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_zone_type.setAdapter(adapter_zonetypes);
        spinner_zone_type.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED Zone type IS " + item);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        //zone type spinner

        //Date picker2

        myCalendar = Calendar.getInstance();
        final EditText date1 = findViewById(R.id.editText1);
        date1.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog
                .OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            }

        };


        // The second date shows today until load_list fills in the plan's other-visit date.
        date1.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));

        date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dialog = new DatePickerDialog(TourViewNoEditActivity.this,
                        mDateSetListener1,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();


            }
        });


        //Date picker2

        //journey mode spinner

        Spinner spinner_journey_mode = findViewById(R.id.journey_mode_spinner);
        List<String> journey_mode = new ArrayList<String>();
        // load_list selects by the one-letter journey code from the server. An unknown code
        // selects "B".
        journey_mode.add("B");
        journey_mode.add("T");
        journey_mode.add("R");
        System.out.println("Output is" + fm);
        ArrayAdapter<String> adapter_journey_mode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, journey_mode);
        adapter_journey_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_journey_mode.setAdapter(adapter_journey_mode);
        spinner_journey_mode.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        String item = parent.getItemAtPosition(pos).toString();
                        System.out.println("SELECTED journey mode IS " + item);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        //journey mode spinner


        Spinner spinner_Year = findViewById(R.id.year_spinner);
        // These lookups return the same spinner views built above. Disabling them makes the form
        // read-only for spinners, but the date, calls, distance and remarks fields are not
        // disabled here.
        spinner_Year.setEnabled(false);

        Spinner spinner_Month = findViewById(R.id.month_spinner);
        spinner_Month.setEnabled(false);

        Spinner spinner_day_type1 = findViewById(R.id.day_type_spinner);
        spinner_day_type1.setEnabled(false);

        Spinner spinner_work_type1 = findViewById(R.id.work_type_spinner);
        spinner_work_type1.setEnabled(false);

        Spinner spinner_jw_fm1 = findViewById(R.id.jw_fm_spinner);
        spinner_jw_fm1.setEnabled(false);

        Spinner spinner_beat1 = findViewById(R.id.beat_spinner);
        spinner_beat1.setEnabled(false);

        Spinner spinner_visit_type1 = findViewById(R.id.visit_type_spinner);
        spinner_visit_type1.setEnabled(false);

        Spinner spinner_zone_type1 = findViewById(R.id.zone_type_spinner);
        spinner_zone_type1.setEnabled(false);

        Spinner spinner_journey_mode1 = findViewById(R.id.journey_mode_spinner);
        spinner_journey_mode1.setEnabled(false);


        // The launching Intent must carry extras. Without them, bundle is null and the next line
        // throws NullPointerException.
        Bundle bundle = getIntent().getExtras();
        String beat_id = bundle.getString("beat_id");
        String beat_name = bundle.getString("beat_name");
        String fmc = bundle.getString("fmc");
        String tour_date = bundle.getString("tour_date");
        bundle.getString("work_type");


        // beat_id "0" stands for the "Others" beat. beat_name is replaced before it is posted and
        // before it reaches load_list.
        if (beat_id.equalsIgnoreCase("0")) {
            beat_name = "Others";

        }

        System.out.println("beat id " + beat_id + " beat name " + beat_name + "fmc " + fmc + " " +
                "tour date " + tour_date);

        call_volley_plan_details(fmc, beat_id, beat_name, tour_date);


    }

    /**
     * Posts the plan key with load=yes and hands a non-"prob" reply to load_list, using the same
     * one-request queue pattern as the approval list. tour_date is sent in whatever form the
     * Intent carried.
     */
    private void call_volley_plan_details(final String fmc, final String beat_id, final String
            beat_name, final String tour_date) {

        RequestQueue requestQueue = Volley.newRequestQueue(TourViewNoEditActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getString(R.string.server_url) + "/tour_plan/app_get_tour_plan_details.php",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping here ends the queue's worker threads now that its only request has
                // answered.
                requestQueue.stop();
                System.out.println("Response is " + response);
                if (response.equalsIgnoreCase("prob")) {
                    Toast.makeText(TourViewNoEditActivity.this,
                            "Some problem occurred !",
                            Toast.LENGTH_LONG).show();
                } else {
                    // beat_id and beat_name come from the Intent, not from the reply, and are used
                    // to rebuild the beat spinner's entry text.
                    load_list(response, beat_id, beat_name);
                    System.out.println("Response will be loaded");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(TourViewNoEditActivity.this, error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fmc", fmc);
                params.put("tour_date", tour_date);
                params.put("beat_id", beat_id);
                params.put("beat_name", beat_name);
                params.put("load", "yes");
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void load_list(String response, String beat_id, String beat_name) {

        // Positions are 0 fmc, 1 year, 2 month, 3 date, 4 visit type index, 5 other-visit date, 6
        // journey code, 7 calls, 8 distance, 9 day type index, 10 zone, 11 remarks, 13 work type
        // and 14 JW FM. Index 12 is not read. At least 15 fields are needed; the -1 limit keeps
        // empty trailing fields, such as the empty JW FM of an IW plan.
        String[] re = response.split("#", -1);
        String fmc_code = re[0];
        String month = re[2];
        String year = re[1];
        String date = re[3];
        String visit_type = re[4];
        String other_visit = re[5];
        String journey_code = re[6];
        String doc_calls = re[7];
        String distance = re[8];
        String day_type = re[9];
        String zone_type = re[10];
        String remarks = re[11];
        // These two fields are set here and read only within this method.
        work_type_val = re[13];
        jw_fm_val = re[14];


        TextView fm_code = findViewById(R.id.fm_text);
        fm_code.setText("FMCODE" + " : " + fmc_code);

        Spinner year_spinner = findViewById(R.id.year_spinner);
        // getIndex returns 0 when nothing matches, so an unknown year quietly shows the first year
        // in the list.
        int year_pos = getIndex(year_spinner, year);
        year_spinner.setSelection(year_pos);
        System.out.println("Year index is " + String.valueOf(year_pos));

        Spinner month_spinner = findViewById(R.id.month_spinner);
        int month_pos = getIndex(month_spinner, month);
        month_spinner.setSelection(month_pos);
        System.out.println("Month index is " + String.valueOf(month_pos));


        //DATE form


        String[] date_sep = date.split("-");
        String tour_date = date_sep[2] + '/' + date_sep[1] + '/' + date_sep[0];
        EditText edittext_date = findViewById(R.id.editText);
        edittext_date.setText(tour_date);

//DATE form


        Spinner day_type_spinner = findViewById(R.id.day_type_spinner);
        // day_type is a position in Work Day, Holiday, Leave, Weekly Off, so "1" selects Holiday. A
        // non-numeric value throws NumberFormatException. Changing the selection fires the
        // day-type listener, which shows or hides the work-day fields.
        day_type_spinner.setSelection(Integer.parseInt(day_type));
        System.out.println("Day Type index is " + day_type);
        System.out.println("Day type is " + day_type);


        // A work type of "0" is IW. Any other value, including an empty one, is handled as JW.
        if (work_type_val.equalsIgnoreCase("0")) {
            Spinner work_type_spinner = findViewById(R.id.work_type_spinner);
            work_type_spinner.setSelection(0);
            System.out.println("WORK TYPE index is " + String.valueOf(0));

            Spinner jw_fm_spinner = findViewById(R.id.jw_fm_spinner);
            jw_fm_spinner.setVisibility(View.GONE);
            // This rebuilds the spinner's "name || id" text, so "North" with id "7" looks up
            // "North || 7". Id "0" looks up the "Others" entry added in onCreate.
            String beat = beat_name + " || " + beat_id;
            if (beat_id.equalsIgnoreCase("0")) {
                beat = "Others";
            }

            Spinner beat_spinner = findViewById(R.id.beat_spinner);

            int beat_pos = getIndex(beat_spinner, beat);
            beat_spinner.setSelection(beat_pos);
            System.out.println("Beat index is " + String.valueOf(beat_pos));
        } else {

            Spinner work_type_spinner = findViewById(R.id.work_type_spinner);
            work_type_spinner.setSelection(1);
            System.out.println("WORK TYPE index is " + String.valueOf(1));

            Spinner jw_fm_spinner = findViewById(R.id.jw_fm_spinner);
            // The JW FM name is matched ignoring case, and an empty or unknown name selects the
            // first FM.
            int jw_fm_pos = getIndex(jw_fm_spinner, jw_fm_val);
            jw_fm_spinner.setSelection(jw_fm_pos);
            System.out.println("JW FM index is " + String.valueOf(jw_fm_pos));


            Spinner beat_spinner = findViewById(R.id.beat_spinner);

            beat_spinner.setVisibility(View.GONE);
        }

        Spinner visit_type_spinner = findViewById(R.id.visit_type_spinner);
        // visit_type is a position in the visit-type list, and a non-numeric value throws
        // NumberFormatException.
        visit_type_spinner.setSelection(Integer.parseInt(visit_type));
        System.out.println("Visit index is " + visit_type);


        Spinner zone_type_spinner = findViewById(R.id.zone_type_spinner);
        int zone_pos = getIndex(zone_type_spinner, zone_type);
        zone_type_spinner.setSelection(zone_pos);
        System.out.println("Zone index is " + String.valueOf(zone_pos));


        // other_visit is converted like the main date, so "yyyy-MM-dd" becomes "dd/MM/yyyy". It
        // needs two '-' separators or the indexing throws.
        String[] date_other = other_visit.split("-");
        String tour_other_date = (date_other[2] + '/' + date_other[1] + '/' + date_other[0]);
        EditText edittext_date_other = findViewById(R.id.editText1);
        edittext_date_other.setText(tour_other_date);


        Spinner journey_mode_spinner = findViewById(R.id.journey_mode_spinner);
        int journey_pos = getIndex(journey_mode_spinner, journey_code);
        journey_mode_spinner.setSelection(journey_pos);
        System.out.println("Journey index is " + String.valueOf(journey_pos));


        EditText doctor_calls = findViewById(R.id.editTextCalls);
        // Calls and distance are shown as the raw text from the record, without parsing them as
        // numbers.
        doctor_calls.setText(doc_calls);

        EditText doctor_distance = findViewById(R.id.editTextDistance);
        doctor_distance.setText(distance);


        EditText remarks_text = findViewById(R.id.editTextRemarks);
        remarks_text.setText(remarks);


    }


    /**
     * Linear, case-insensitive search for the first item whose text equals myString. For example,
     * "ex-f" in the zone spinner returns 1. It returns 0 when nothing matches, when the spinner is
     * empty, or when myString is null, so a failed lookup cannot be told apart from a match at
     * position 0.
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


}
