/*
 * Lets the user choose a year and month for a new tour plan, starting from the year and month it
 * was opened with, then opens SelectNewTourActivity for the first day of that month. It expects
 * the extras "t_month" (a two-digit month string) and "cur_year" (an int). It passes the chosen
 * values on under those same keys, plus "t_day".
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SelectTourMonthActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tour_month);

        Bundle bundle = getIntent().getExtras();
        // getExtras() must return a bundle here, and the month text must be in the "01"–"12" form
        // for the preselection below to find it.
        String exist_t_month=bundle.getString("t_month");
        int t_year=bundle.getInt("cur_year");

        Spinner spinner=findViewById(R.id.year_spinner);
        int yearCount= 2018;
        // Years run from 2018 through t_year + 1, which is t_year - 2018 + 2 entries. The check
        // inside the loop selects t_year's slot, because yearCount is incremented before it is
        // compared.
        int numberOfElements = t_year-yearCount+1+1;
        int selected_position = 0;
        String[] years = new String[numberOfElements];
        for (int i = 0 ;yearCount<=t_year+1; i++) {
            // add the year to the array and increment the current year so the loop ends at some point
            years[i]=String.valueOf(yearCount);
            yearCount++;
            if(yearCount==t_year)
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
        // getPosition returns -1 when no entry equals the text, so a month passed as "3" instead
        // of "03" is not matched.
        spinner2.setSelection(spinnerArrayAdapter2.getPosition(exist_t_month));

    }



    public void call_new_tour(View view) {

        Spinner spinner_year = findViewById(R.id.year_spinner);
        // The year is passed on as an int, the same type this screen reads back under "cur_year"
        // in onCreate.
        int t_year= Integer.parseInt(spinner_year.getSelectedItem().toString());
        Spinner spinner_month = findViewById(R.id.month_spinner);
        String t_month= spinner_month.getSelectedItem().toString();

        System.out.println("Year is "+t_year+" and month is "+t_month);
        Intent in=new Intent(this,SelectNewTourActivity.class);
        in.putExtra("t_month",t_month);
        // t_day is fixed at 1 so the new tour starts on the first of the chosen month; this screen
        // is not finished and stays on the back stack.
        in.putExtra("t_day",1);
        in.putExtra("cur_year",t_year);

        startActivity(in);
        System.out.println("New tour");
    }

}
