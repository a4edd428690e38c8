/*
 * Handles sign-in. If a user is already stored locally, it forwards straight to HomeActivity;
 * otherwise it posts the typed name and password to the server. A successful reply is saved
 * through DatabaseHelper.addUser together with the typed password and leads to SyncActivity. Known
 * failure replies and network errors show a message and bring the login button back.
 */
package in.zenradex.tourplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    Button btnLogin;

    EditText user_name;

    EditText password;

    /**
     * Starts as "nil" and then holds each server reply; the error path sets it to "prob".
     */
    String return_val = "nil";

    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnLogin = findViewById(R.id.btn_login);
        user_name = findViewById(R.id.user_name);
        password = findViewById(R.id.pass);

        databaseHelper =  new DatabaseHelper(this);

        // finish() does not end onCreate, so the rest of the setup still runs for this closing
        // activity.
        if(databaseHelper.checkUserExist()) {
            System.out.println("USER ALREADY LOGGED IN");
            Intent intent = new Intent(this, HomeActivity.class);
            finish();
            startActivity(intent);
        }
        // Connectivity is tested once here, so the click handler uses the state from when the
        // screen opened, not the state at the moment of the tap.
        final boolean check = new CheckConnection().isConnected(this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check) {
                    Toast.makeText(MainActivity.this,"Please Connect to Internet !", Toast.LENGTH_LONG).show();
                } else {
                    String usr = user_name.getText().toString();
                    String pass = password.getText().toString();

                    call_volley_login(usr, pass);
                }
            }
        });

    }

    private void call_volley_login(final String usrname, final String pass) {
        // Each login attempt builds a new queue, and that attempt's callbacks stop it.
        RequestQueue queue = Volley.newRequestQueue(this);

        final Button btnLogin = findViewById(R.id.btn_login);
        // The button stays hidden while the request is in flight, which blocks repeat submissions;
        // every failure branch makes it visible again.
        btnLogin.setVisibility(View.INVISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.server_url) + "/tour_plan/app_login_check.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        queue.stop();
                        System.out.println(response);
                        return_val = response;
                        System.out.println(response);

                        // Both "nil" and "prob" produce the not-ready message and let the user try
                        // again.
                        if(return_val.equalsIgnoreCase("nil") || return_val.equalsIgnoreCase("prob")){
                            Toast.makeText(MainActivity.this,"App getting ready. Please wait !",Toast.LENGTH_LONG).show();
                            btnLogin.setVisibility(View.VISIBLE);
                        } else if(return_val.equalsIgnoreCase("wrong")){
                            // "wrong" rejects the credentials.
                            Toast.makeText(MainActivity.this,"Wrong user name or password !",Toast.LENGTH_LONG).show();
                            btnLogin.setVisibility(View.VISIBLE);
                        } else {
                            // Any other reply is taken as the user record "name####code####type".
                            // The typed password, not one from the server, is stored with it.
                            if(databaseHelper.addUser(return_val, pass)) {
                                Intent intent = new Intent(MainActivity.this, SyncActivity.class);
                                // The login screen is finished before SyncActivity starts, so the
                                // back button does not return to it.
                                finish();
                                startActivity(intent);
                                System.out.println("User added");
                            } else {
                                Toast.makeText(MainActivity.this,"Some Error Occurred !",Toast.LENGTH_LONG).show();
                                btnLogin.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        queue.stop();
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        // Marks the failure in return_val with the same "prob" value the server
                        // can send.
                        return_val = "prob";
                        btnLogin.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // The credentials go as form fields along with check=yes.
                params.put("user_name_val", usrname);
                params.put("password_val", pass);
                params.put("check", "yes");
                return params;
            }
        };
        queue.add(postRequest);
    }
}
