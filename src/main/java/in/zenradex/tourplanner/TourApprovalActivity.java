/*
 * Shows one saved tour plan in an editable form and posts it back to the server as approved.
 * onCreate builds the year, month, beat, visit type and journey mode spinners and two date fields.
 * It then calls call_volley_plan_details with the fmc, beat_id, beat_name and tour_date intent
 * extras. The reply goes through load_list, which selects matching spinner items via getIndex,
 * fills the text fields and stores plan_id. upload_order, a click handler taking a View, reads the
 * form back and hands it to call_approve_tour_plan, which sends it with plan_id and returns to
 * TourApprovalListActivity on an "ok" reply.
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

public class TourApprovalActivity extends AppCompatActivity {
    private DatePicker datePicker;
    /**
     * One Calendar shared by both date pickers. onCreate reassigns it before building the second
     * picker, and both listeners write into the field, so each dialog opens on the date last
     * chosen in either field.
     */
    private Calendar myCalendar;
    /**
     * Holds the selected beat label first, then is overwritten in upload_order with the beat id,
     * or "0" for Others.
     */
    String beat_val;
    Button btn_upload ;
    DatabaseHelper databaseHelper;
    /**
     * Copies of form values taken in upload_order. plan_id instead comes from the server in
     * load_list and stays null until that reply has been parsed.
     */
    String year_val,month_val,visit_type_val,journey_mode_val,plan_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_approval);
        databaseHelper=new DatabaseHelper(this);
        btn_upload=findViewById(R.id.button4);
        CheckConnection connection=new CheckConnection();
        // When isConnected returns false the approve button is hidden for the life of this screen,
        // though the plan-details request below is still sent.
        if(!connection.isConnected(this)){
            btn_upload.setVisibility(View.GONE);
        }
        TextView txt=findViewById(R.id.fm_text);
        txt.setText("FMCODE : "+databaseHelper.getUser());
        //Spinner Year Load
        int current_year;
        current_year = Calendar.getInstance().get(Calendar.YEAR);
        Spinner spinner = findViewById(R.id.year_spinner);
        // Holds the years 2018 through next year, one per slot, so it needs current_year - 2018 +
        // 2 entries.
        String[] Year = new String[current_year - 2018 + 2];
        int index = 0,c=0;
        for (int loop = 2018; loop <= current_year + 1; loop++) {
            Year[c] = String.valueOf(loop);
            c++;
            // position of the current year
            if(loop+1==current_year){
                index=c;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Year);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(index);
        //Month
        Spinner spinner_month = findViewById(R.id.month_spinner);
        String[] Month = new String[12];
        for (int loop = 0; loop < 12; loop++) {
            int MonthNow = loop + 1;
            // Items become "01" to "12". load_list selects by text ignoring case, so a month from
            // the server must use the same two-digit form; otherwise getIndex falls back to the
            // first item.
            if (String.valueOf(MonthNow).length() == 1) {
                Month[loop] = "0" + String.valueOf(MonthNow);
            } else {
                Month[loop] = String.valueOf(MonthNow);
            }
        }
        ArrayAdapter<String> month_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Month);
        month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_month.setAdapter(month_adapter);

        // DatePicker
        myCalendar = Calendar.getInstance();
        final EditText date_lbl = findViewById(R.id.editText);
        // TYPE_NULL stops the soft keyboard from opening for this field; the click listener below
        // opens the picker dialog instead.
        date_lbl.setInputType(InputType.TYPE_NULL);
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
        // Shows today's date as dd/MM/yyyy until load_list or the picker replaces it. Locale.US
        // keeps the formatted digits the same whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        date_lbl.setText(sdf.format(myCalendar.getTime()));
        date_lbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(TourApprovalActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //VISIT
        //load FM's beat
        String fmc=getIntent().getExtras().getString("fmc");
        final Spinner spinner_beat = findViewById(R.id.beat_spinner);
        // The beat list is split on "#", so appending "Others#" always adds Others as the final
        // item. split drops the empty piece after the last "#". load_list and upload_order both
        // treat every other item as "name || id".
        String All_beat=databaseHelper.getBeatFm(fmc)+"Others#";
        String[] beats=All_beat.split("#");
        System.out.println("Output is"+All_beat);
        ArrayAdapter<String> beat_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, beats);
        beat_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_beat.setAdapter(beat_adapter);
        spinner_beat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED BEAT IS "+text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Visit Type
        final Spinner visit_type = findViewById(R.id.visit_type_spinner);
        // Fixed codes. load_list picks the server's visit type among them by text, so a code
        // outside this list leaves F selected.
        String[] visit_types={"F","EX-F","OS","EX-OS"};
        System.out.println("Output is"+All_beat);
        ArrayAdapter<String> visit_type_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, visit_types);
        visit_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visit_type.setAdapter(visit_type_adapter);
        visit_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED Visit type IS "+text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Last Visit Date
        myCalendar = Calendar.getInstance();
        final EditText visit_datePicker = findViewById(R.id.editText1);
        visit_datePicker.setInputType(InputType.TYPE_NULL);
        final DatePickerDialog.OnDateSetListener visit_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel1();
            }

        };
        SimpleDateFormat visit_sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        visit_datePicker.setText(visit_sdf.format(myCalendar.getTime()));
        visit_datePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(TourApprovalActivity.this, visit_date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //Journey mode
        final Spinner journey_mode = findViewById(R.id.journey_mode_spinner);
        // Fixed codes. An unmatched server value leaves B selected through getIndex's fallback to
        // index 0.
        String[] journey_types={"B","T","R"};
        System.out.println("Output is"+All_beat);
        ArrayAdapter<String> journey_type_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, journey_types);
        journey_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        journey_mode.setAdapter(journey_type_adapter);
        journey_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = parent.getItemAtPosition(position).toString();
                System.out.println("SELECTED journey mode IS "+text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //Call Volley
        Intent i=getIntent();
        Bundle b = i.getExtras();
        String beat_id=b.getString("beat_id");
        String beat_name=b.getString("beat_name");
        String fmc_id=b.getString("fmc");
        String tour_date=b.getString("tour_date");
        System.out.println("beat id "+beat_id+" beat name "+beat_name+"fmc "+fmc_id+" tour date "+tour_date);
        call_volley_plan_details(fmc_id,beat_id,beat_name,tour_date);
    }

    /**
     * Fetches the stored plan for the fmc, tour date and beat. A reply of "prob", in any case,
     * only shows a toast; anything else is parsed by load_list. beat_id and beat_name are passed
     * through because the reply is not used to choose the beat.
     */
    private void call_volley_plan_details(final String fmc_id, final String beat_id, final String beat_name, final String tour_date){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_get_tour_plan_details.php", //Server Url
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        requestQueue.stop();
                        System.out.println("Response is "+response);
                        if(response.equalsIgnoreCase("prob")) {
                            Toast.makeText(TourApprovalActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                        }else{
                            load_list(response,beat_id,beat_name);
                            System.out.println("Response will be loaded");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        requestQueue.stop();
                        Toast.makeText(TourApprovalActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("fmc", fmc_id);
                params.put("tour_date",tour_date);
                params.put("beat_id",beat_id);
                params.put("load","yes");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
    /**
     * Parses a "#"-separated reply by fixed position: 0 fmc, 1 year, 2 month, 3 tour date, 5 last
     * visit date, 6 journey mode, 7 calls, 8 distance, 10 visit type, 12 plan id. Positions 4, 9
     * and 11 are ignored. The reply needs at least 13 fields, otherwise the array read throws.
     */
    private void load_list(String response,String load_beat_id,String load_beat_name){
        String plan[]=response.split("#");
        String fmc=plan[0];
        String year_val=plan[1];
        String month_val=plan[2];
        String date_val=plan[3];
        String visit_type_val=plan[10];
        String last_visit_date_val=plan[5];
        String journey_mode_val=plan[6];
        String call_val=plan[7];
        String distance_val=plan[8];
        plan_id=plan[12];
        //Load to Views
        TextView txt=findViewById(R.id.fm_text);
        // Replaces the header set from the local user in onCreate with the fmc from the reply.
        txt.setText("FMCODE : "+fmc);
        Spinner spinner_year=findViewById(R.id.year_spinner);
        int position=getIndex(spinner_year,year_val);
        spinner_year.setSelection(position);
        System.out.println("Year index is "+String.valueOf(position));
        //Month
        Spinner spinner_month=findViewById(R.id.month_spinner);
        int month_position=getIndex(spinner_month,month_val);
        spinner_month.setSelection(month_position);
        System.out.println("Month index is "+String.valueOf(month_position));
        //Date
        String tour_date[]=date_val.split("-");
        String formated_tour_date=tour_date[2]+"/"+tour_date[1]+"/"+tour_date[0];
        EditText tour_date_edittext=findViewById(R.id.editText);
        tour_date_edittext.setText(formated_tour_date);
        //beat
        String beat_label=load_beat_id.equals("0") ? "Others" : load_beat_name+" || "+load_beat_id;
        Spinner spinner_beat=findViewById(R.id.beat_spinner);
        int beat_position=getIndex(spinner_beat,beat_label);
        spinner_beat.setSelection(beat_position);
        System.out.println("Beat index is "+String.valueOf(beat_position));
        //visit type
        Spinner spinner_visit=findViewById(R.id.visit_type_spinner);
        int visit_position=getIndex(spinner_visit,visit_type_val);
        spinner_visit.setSelection(visit_position);
        System.out.println("Visit index is "+String.valueOf(visit_position));
        //last_visit_date_val
        String last_visit_date[]=last_visit_date_val.split("-");
        String formated_last_visit_date=last_visit_date[2]+"/"+last_visit_date[1]+"/"+last_visit_date[0];
        EditText last_visit_date_edittext=findViewById(R.id.editText1);
        last_visit_date_edittext.setText(formated_last_visit_date);
        //journey mode
        Spinner spinner_journey=findViewById(R.id.journey_mode_spinner);
        int journey_position=getIndex(spinner_journey,journey_mode_val);
        spinner_journey.setSelection(journey_position);
        System.out.println("Journey index is "+String.valueOf(journey_position));
        //call planned
        EditText edittext_call_planned=findViewById(R.id.editTextCalls);
        edittext_call_planned.setText(call_val);
        //distance
        EditText edittext_distance=findViewById(R.id.editTextDistance);
        edittext_distance.setText(distance_val);
    }
    /**
     * Linear search for the first item whose text equals myString, ignoring case. With no match it
     * returns 0, so an unknown value selects the first item rather than failing.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Both label updaters format the shared myCalendar, which holds the date from whichever picker
     * fired last.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText date_lbl = findViewById(R.id.editText);
        date_lbl.setText(sdf.format(myCalendar.getTime()));
    }
    private void updateLabel1() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText date_lbl = findViewById(R.id.editText1);
        date_lbl.setText(sdf.format(myCalendar.getTime()));
    }
    /**
     * Reads every field from the views at the moment of the click, so edits made after load_list
     * are what gets sent.
     */
    public void upload_order(View view){
        Spinner year_spinner=findViewById(R.id.year_spinner);
        year_val=year_spinner.getSelectedItem().toString();
        Spinner month_spinner=findViewById(R.id.month_spinner);
        month_val=month_spinner.getSelectedItem().toString();
        EditText date_val_edittext=findViewById(R.id.editText);
        String date_val=date_val_edittext.getText().toString();
        Spinner beat_spinner=findViewById(R.id.beat_spinner);
        beat_val=beat_spinner.getSelectedItem().toString();
        // Splits "name || id" on the spaced separator. For Others the array has one element and
        // "0" is sent; otherwise the second piece, the id, is sent. Example: "North || 7" sends 7.
        String beats[]=beat_val.split(" \\|\\| ");
        beat_val=beats[0].equalsIgnoreCase("Others") ? "0" : beats[1];
        Spinner visit_type_spinner=findViewById(R.id.visit_type_spinner);
        visit_type_val=visit_type_spinner.getSelectedItem().toString();
        EditText last_date_editlabel=findViewById(R.id.editText1);
        String last_date_val=last_date_editlabel.getText().toString();
        Spinner Journey_mode_spinner=findViewById(R.id.journey_mode_spinner);
        journey_mode_val=Journey_mode_spinner.getSelectedItem().toString();
        EditText calls_edittext=findViewById(R.id.editTextCalls);
        String call_val=calls_edittext.getText().toString();
        EditText distance_edittext=findViewById(R.id.editTextDistance);
        String distance_val=distance_edittext.getText().toString();
        System.out.println("FM IS"+databaseHelper.getUser());
        System.out.println("YEAR IS"+year_val);
        System.out.println("MONTH IS"+month_val);
        System.out.println("DATE IS"+date_val);
        System.out.println("BEAT IS"+beat_val);
        System.out.println("VISIT TYPE"+visit_type_val);
        System.out.println("LAST VISIT DATE IS"+last_date_val);
        System.out.println("JOURNEY MODE IS"+journey_mode_val);
        System.out.println("CALLS PLANNED IS"+call_val);
        System.out.println("DISTANCE"+distance_val);
        // Hiding the button prevents another tap while the request runs; both failure paths show
        // it again.
        btn_upload.setVisibility(View.INVISIBLE);
        Intent i=getIntent();
        Bundle b=i.getExtras();
        // The fmc sent comes from the launching intent, not from the header text filled by
        // load_list.
        String fmc=b.getString("fmc");
        call_approve_tour_plan(fmc,year_val,month_val,date_val,beat_val,visit_type_val,last_date_val,journey_mode_val,call_val,distance_val);
    }
    /**
     * Posts the form as save=yes plus one field per value and plan_val from plan_id. Only the
     * exact reply "ok", ignoring case, counts as success and reopens the approval list; any other
     * reply or a network error restores the button.
     */
    private void call_approve_tour_plan(final String fmc,final String year_val,final String month_val,final String tour_date,final String beat_val, final String visit_type_val,final String last_visit_date_val,final String journey_mode_val,final String call_val,final String distance_val) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        System.out.println("Plan val is "+plan_id);
        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_tour_plan_approve.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        requestQueue.stop();
                        System.out.println("Approval response is "+response);
                        if(response.equalsIgnoreCase("ok")) {
                            System.out.println("Upload Done");
                            Toast.makeText(TourApprovalActivity.this,"Tour Plan Approved Successfully",Toast.LENGTH_LONG).show();
                            // Finishing first keeps this form off the back stack, so Back from the
                            // list does not return to the plan just approved.
                            Intent i=new Intent(TourApprovalActivity.this,TourApprovalListActivity.class);
                            finish();
                            startActivity(i);
                        }else{
                            Toast.makeText(TourApprovalActivity.this, "Some problem occurred !", Toast.LENGTH_LONG).show();
                            btn_upload.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        requestQueue.stop();
                        Toast.makeText(TourApprovalActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
                        btn_upload.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("save", "yes");
                params.put("fmc", fmc);
                params.put("year_val", year_val);
                params.put("month_val", month_val);
                params.put("date_val", tour_date);
                params.put("beat_val", beat_val);
                params.put("visit_type_val", visit_type_val);
                params.put("last_visit_date_val", last_visit_date_val);
                params.put("journey_mode_val", journey_mode_val);
                params.put("call_val", call_val);
                params.put("distance_val",distance_val);
                // plan_id is set only by load_list, so it is still null if the details reply has
                // not arrived or was "prob".
                params.put("plan_val",plan_id);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }
}
