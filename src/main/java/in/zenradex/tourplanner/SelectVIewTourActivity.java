/*
 * Offers the current month with the two before it and the one after it, plus the matching year or
 * years, and opens ListTourPlanActivity for the chosen pair. onCreate builds both lists from
 * today's date and preselects the current year. check_code passes the picked year and month as
 * strings in the extras "year_val" and "month_val".
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

public class SelectVIewTourActivity extends AppCompatActivity {
    String month_val,year_val;

    DatabaseHelper databaseHelper;

    private Calendar myCalendar;
    private DatePicker datePicker;
    private TextView sub_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_view_tour);

        databaseHelper=new DatabaseHelper(this);

        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Spinner spinner=findViewById(R.id.year_spinner);
        // Starts a year back in January and February, when the month list includes 11 and 12 of
        // the previous year.
        int yearCount=(thisYear);
        int month=Calendar.getInstance().get(Calendar.MONTH);
        if(month==Calendar.JANUARY || month==Calendar.FEBRUARY)
        {
            yearCount=thisYear-1;
        }

        int numberOfElements = thisYear-yearCount+1;
        // a month offered after the current one passes December: next year is offered too
        if(month>=Calendar.DECEMBER)
        {
            numberOfElements=numberOfElements+1;
        }
        int selected_position = 0;
        String[] years = new String[numberOfElements];
        // Only one month ahead is listed, so next year is added only in December (next month 1),
        // not in November; selected_position ends on the current year's index.
        for (int i = 0 ;yearCount<=thisYear; i++) {
            // add the year to the array and increment the current year so the loop ends at some point
            years[i]=String.valueOf(yearCount);
            yearCount++;
            selected_position=i;
        }
        if(month>=Calendar.DECEMBER)
        {
            // yearCount is thisYear + 1 after the loop, so December gives [current, next] with
            // current selected, while January gives [previous, current] with index 1 selected.
            years[numberOfElements-1]=String.valueOf(yearCount);
        }
        System.out.println("POSITION IS "+selected_position);
        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);

        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter1);
        spinner.setSelection(selected_position);


        Spinner spinner2=findViewById(R.id.month_spinner);
        String[] arraySpinner = new String[4] ;
        // month numbers around the current month (Calendar.MONTH is zero based)
        int month_before_last;
        int last_month;
        int this_month;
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
            // Outside January and February, month is already last month's 1-based number; April
            // (3) gives 2, 3, 4.
            this_month=month+1;
            last_month=month;
            month_before_last=month-1;
        }

        // Pads to two digits; arraySpinner ends as month before last, last month, this month and
        // next month.
        if(String.valueOf(month_before_last).length()==1)
        {
            arraySpinner[0]="0"+String.valueOf(month_before_last);
        }else {
            arraySpinner[0]=String.valueOf(month_before_last);
        }
        if(String.valueOf(last_month).length()==1)
        {
            arraySpinner[1]="0"+String.valueOf(last_month);
        }
        else {
            arraySpinner[1]=String.valueOf(last_month);
        }
        if(String.valueOf(this_month).length()==1)
        {
            arraySpinner[2]="0"+String.valueOf(this_month);
        }else {
            arraySpinner[2]=String.valueOf(this_month);
        }


        month=this_month;

        int next_month=month+1;
        // In December this_month is 12, so next_month becomes 13 - 12 = 1, which matches the next
        // year added to the year list.
        if(next_month>12)
        {
            next_month=next_month-12;
        }
        if(String.valueOf(next_month).length()==1)
        {
            arraySpinner[3]="0"+String.valueOf(next_month);
        }else {
            arraySpinner[3]=String.valueOf(next_month);
        }



        // set the array as values to the spinner
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);

        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(spinnerArrayAdapter2);


    }

    /**
     * Reads both spinners as strings; no server call is made here, and ListTourPlanActivity
     * receives the selection unchanged.
     */
    public void check_code(View view) {

        Spinner spinner_year = findViewById(R.id.year_spinner);
        year_val= spinner_year.getSelectedItem().toString();
        Spinner spinner_month = findViewById(R.id.month_spinner);
        month_val= spinner_month.getSelectedItem().toString();

        System.out.println(" SELECTED year is "+year_val+" month is "+month_val);
        Intent i = new Intent(SelectVIewTourActivity.this, ListTourPlanActivity.class);
        i.putExtra("month_val",month_val);
        i.putExtra("year_val",year_val);

        startActivity(i);
    }
}
