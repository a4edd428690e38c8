/*
 * Downloads the signed-in user's beats from the server into the local DatabaseHelper store, and
 * for FM and SFM users their route plans too, then opens HomeActivity. onCreate picks the chain by
 * user type. FM and SFM run call_beat_load_fm, whose success callback starts
 * call_load_fm_route_plan, whose success in turn opens HomeActivity. Any other type runs
 * call_beat_load alone, which opens HomeActivity itself. Each step posts through Volley on its own
 * RequestQueue and stops that queue in both callbacks; on an error the chain halts with a toast
 * and the activity stays open.
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class SyncActivity extends AppCompatActivity {

    /**
     * Made visible for the whole sync. Only the success callbacks hide it, so after a network
     * error it stays on screen.
     */
    ProgressBar pg;
    DatabaseHelper databaseHelper;
    /**
     * Hold the last raw server response for beats and for route plans. They are written and read
     * only inside the success callbacks.
     */
    String Beats = "",Route_plans="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        databaseHelper=new DatabaseHelper(this);
        pg=findViewById(R.id.progressBar);
        pg.setVisibility(View.VISIBLE);
        String usertype=databaseHelper.getUserType();
        // The comparison ignores case, so "fm" or "Sfm" take the same branch as "FM". FM and SFM
        // share the beat-plus-route-plan chain; every other type gets the beat-only load.
        if(usertype.equalsIgnoreCase("FM")){
            call_beat_load_fm(databaseHelper.getUser());
            System.out.println("FM IS "+databaseHelper.getUser());
        }else if(usertype.equalsIgnoreCase("SFM")){
            call_beat_load_fm(databaseHelper.getUser());
            System.out.println("FM IS "+databaseHelper.getUser());
        }else{
            call_beat_load(databaseHelper.getUser());
        }

    }

    //load beat to FM
    private void call_beat_load_fm(final String fmc){
        // A fresh queue per request. The callbacks below capture it and stop it once their single
        // request has finished, so no queue outlives its request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_load_beat_fm.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        requestQueue.stop();
                        System.out.println("OUTPUT BEAT LIST IS "+response);
                        Beats=response;
                        System.out.println(Beats);
                        // The body is records separated by "####", each holding fields separated
                        // by "||"; the pipes are escaped because split takes a regex. Example:
                        // "7||North||F12####8||South||F12" yields two beats, ids 7 and 8, both for
                        // F12.
                        String beat_vals[]=Beats.split("####");
                        for(String beat_val : beat_vals){
                            String beat_details[]=beat_val.split("\\|\\|");
                            // an empty list (a user with no beats) splits into one empty row: skip rows short of fields
                            if(beat_details.length<3) continue;

                                String beat_id=beat_details[0];
                                String beat_name=beat_details[1];
                                String beat_fm=beat_details[2];
                                // addBeat's result only chooses the log line; a false return does
                                // not stop the loop.
                                if(databaseHelper.addBeat(beat_id,beat_name,beat_fm)){
                                    System.out.println("Beat "+beat_name+" FM-> "+beat_fm+" Added");
                                }
                        }
                        pg.setVisibility(View.GONE);
                        // Route plans are requested only after every beat record has been offered
                        // to the database, so the two downloads run one after the other.
                        call_load_fm_route_plan(databaseHelper.getUser());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        requestQueue.stop();
                        // The chain stops here: nothing further is requested and the activity is
                        // not closed.
                        Toast.makeText(SyncActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields: load=yes and fc set to the user code passed in.
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("load", "yes");
                params.put("fc",fmc);
                return params;
            }
        };
          requestQueue.add(postRequest);
    }

    /**
     * Second step of the FM/SFM chain, called only from call_beat_load_fm's success callback. It
     * posts the same fc code and, once done, replaces this activity with HomeActivity.
     */
    private void call_load_fm_route_plan(final String fmc){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_load_fm_route_plan.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        requestQueue.stop();
                        System.out.println("OUTPUT ROUTE PLAN LIST IS "+response);
                        Route_plans=response;
                        System.out.println(Route_plans);
                        String Routeplan_vals[]=Route_plans.split("####");
                        for(String Routeplan_val : Routeplan_vals){
                            String Routeplan_details[]=Routeplan_val.split("\\|\\|");
                            // Each route plan needs five fields: id, beat id, route plan, zone and
                            // km. Shorter records are skipped, including the single empty record
                            // an empty body splits into.
                            if(Routeplan_details.length<5) continue;
                            System.out.println("BEAT IS "+Routeplan_details);
                            String id=Routeplan_details[0];
                            String beat_id=Routeplan_details[1];
                            String route_plan=Routeplan_details[2];
                            String zone=Routeplan_details[3];
                            String km=Routeplan_details[4];
                            if(databaseHelper.addRouteplan(id,beat_id,route_plan,zone,km)){
                                System.out.println("RP "+id+" Beat ID-> "+beat_id+" Added");
                            }
                        }
                        pg.setVisibility(View.GONE);
                        Intent i=new Intent(SyncActivity.this,HomeActivity.class);
                        // Finishing first keeps SyncActivity off the back stack, so Back from
                        // HomeActivity does not rerun the sync.
                        finish();
                        startActivity(i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        requestQueue.stop();
                        Toast.makeText(SyncActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("load", "yes");
                params.put("fc",fmc);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Beat load for users who are neither FM nor SFM, keyed by the soc form field. It is the whole
     * sync for them and opens HomeActivity on success.
     */
    private void call_beat_load(String soc){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,getString(R.string.server_url) + "/tour_plan/app_load_beat_so.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        requestQueue.stop();
                        Beats=response;
                        System.out.println("OUTPUT BEAT LIS IS "+Beats);
                        System.out.println(Beats);
                        String beat_vals[]=Beats.split("####");
                        int beat_count=beat_vals.length;
                        System.out.println("BEAT COUNT -> "+beat_count);
                        for(int i=0;i<beat_count;i++){
                            String beat_details[]=beat_vals[i].split("\\|\\|");
                            // These records carry four fields. The third is read into beat_so but
                            // not stored, and the fourth becomes the FM passed to addBeat.
                            if(beat_details.length<4) continue;
                            String beat_id=beat_details[0];
                            String beat_name=beat_details[1];
                            String beat_so=beat_details[2];
                            String beat_fm=beat_details[3];
                            if(databaseHelper.addBeat(beat_id,beat_name,beat_fm)){
                                System.out.println("Beat "+beat_name+" Added");
                            }else{
                                System.out.println("Beat "+beat_name+"Not Added");
                            }
                        }
                        pg.setVisibility(View.GONE);
                        Intent i=new Intent(SyncActivity.this,HomeActivity.class);
                        finish();
                        startActivity(i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        requestQueue.stop();
                        Toast.makeText(SyncActivity.this,error.getMessage()+"error",Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("load", "yes");
                params.put("soc",soc);
                return params;
            }
        };
        // Turns off Volley's response cache so each sync fetches the server's data afresh.
        postRequest.setShouldCache(false);
        //RetryPolicy
        int socketTimeout = 120000;
        RetryPolicy mRetryPolicy;
        mRetryPolicy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(mRetryPolicy);
        requestQueue.add(postRequest);
    }
}
