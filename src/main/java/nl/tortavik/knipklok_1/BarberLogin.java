/*
 * Login screen for workers. It sends the entered email and a SHA-256 hash of the password,
 * together with the device's Firebase messaging token, as a POST to the API, and stores the
 * returned identity and session token in the "label" preferences. Any non-empty "worker_id" in
 * those preferences counts as logged in, and the screen then forwards to WorkerDashboard; this
 * check runs in onCreate and onResume. The login button starts a loginWorker task. Its background
 * step returns either the unwrapped "payload" JSON or a failure text, and its UI-thread step
 * parses that result, then either saves it or shows it in a dialog.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the activity and its inner task read and write mPrefs, login_button and the progress bar,
 * so the task must only be started after onCreate has assigned them.
 */
public class BarberLogin extends BaseActivity {
    Button login_button;
    ProgressBar progress_bar_barber_login;
    /**
     * Private preference file "label", holding worker_id, barber_id, worker_name, user_type,
     * session_token, identifier_token and user_level.
     */
    SharedPreferences mPrefs;
    /**
     * Static, so these hold the last raw response and parsed envelope across instances;
     * onPostExecute declares its own local jObj rather than reading this one.
     */
    static String json = "";
    static JSONObject jObj = null;
    Extensions extensions = new Extensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barber_login);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        // matches("") is a regex test that succeeds only for the empty string, so a stored id such
        // as "12" triggers the redirect while the default "" does not.
        if(!mPrefs.getString("worker_id","").matches("")){
            Intent intent = new Intent();
            intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerDashboard");
            startActivity(intent);
        }

        progress_bar_barber_login = (ProgressBar) findViewById(R.id.progress_bar_barber_login);
        progress_bar_barber_login.setVisibility(View.GONE);

        Button backButton = (Button) findViewById(R.id.main_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets user_level to "0" before returning to LandingPage, so the role choice is
                // cleared.
                mPrefs.edit().putString("user_level", "0").commit();
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.LandingPage");
                startActivity(intent);
            }
        });

        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops a second tap from starting a parallel request; each path
                // below or in onPostExecute re-enables it.
                login_button.setEnabled(false);
                progress_bar_barber_login.setVisibility(View.VISIBLE);
                EditText password_input = (EditText) findViewById(R.id.password_input);
                EditText email_address_input = (EditText) findViewById(R.id.email_address_input);
                String password = password_input.getText().toString();
                // Empty email or password stops here with a dialog and restores the button and
                // spinner without any network call.
                if(email_address_input.getText().toString().matches("") || password.matches("")){
                    extensions.showDialog("Mislukt","Vul alle gegevens in",BarberLogin.this);
                    login_button.setEnabled(true);
                    progress_bar_barber_login.setVisibility(View.GONE);
                }else {
                    new loginWorker().execute();
                }
            }
        });
    }

    /**
     * doInBackground runs off the UI thread and its String result is handed to onPostExecute on
     * the UI thread; params are unused, and the inputs are read from the views instead.
     */
    public class loginWorker extends AsyncTask<String,Void, String> {
        String newJSONString;
        JSONArray JArray;

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                // The outcome comes from this request's own payload, result. A failure string
                // returned by doInBackground does not parse, and the catch below shows it.
                JSONObject jObj = new JSONObject(result);
                // optString yields "" for absent keys, so only a "success" of true (string or
                // boolean, both render as "true") takes the success branch.
                String success = jObj.optString("success");
                String message = jObj.optString("message");
                if(success.equals("true")){
                    String worker_id = jObj.optString("workerid");
                    String barber_id = jObj.optString("barberid");
                    String worker_name = jObj.optString("workername");
                    String user_type = jObj.optString("usertype");
                    String session_token = jObj.optString("session_token");
                    // One editor is shared and committed after each put, so the five values are
                    // written synchronously before the dashboard starts.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("worker_id", worker_id).commit();
                    editor.putString("barber_id", barber_id).commit();
                    editor.putString("worker_name", worker_name).commit();
                    editor.putString("user_type", user_type).commit();
                    editor.putString("session_token", session_token).commit();

                    Intent intent = new Intent();
                    intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerDashboard");
                    startActivity(intent);
                }else{
                    extensions.showDialog("Error",message,BarberLogin.this);
                }
            }catch (Exception e) {
                e.printStackTrace();
                extensions.showDialog("Error",result,BarberLogin.this);
            }
            // Reached on every branch, including after the dashboard is launched, so the button
            // and spinner never stay locked.
            login_button.setEnabled(true);
            progress_bar_barber_login.setVisibility(View.GONE);
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                EditText password_input = (EditText) findViewById(R.id.password_input);
                EditText email_address_input = (EditText) findViewById(R.id.email_address_input);
                String password = password_input.getText().toString();
                // Only the hex digest produced by extensions.sha256 is sent; the raw password is
                // not put into the request.
                password = extensions.sha256(password);
                String username = email_address_input.getText().toString();

                // A blocking call is acceptable here because this method runs on a background
                // thread; the token is saved and also sent as identifier_token.
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(BarberLogin.this);
                mPrefs.edit().putString("identifier_token",identifier_token).commit();

                String stringUrl = extensions.api_url;
                URL url = new URL(stringUrl);

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("func", "checkLogin");
                postDataParams.put("identifier_token", identifier_token);
                postDataParams.put("username", username);
                postDataParams.put("password", password);
                postDataParams.put("device_type", "2");

                // only the parameter names, the values hold credentials
                Log.e("params", postDataParams.names().toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 000 ms; an expiry throws and lands in the outer catch, which
                // returns an "Exception: " text.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "API_AUTHORIZATION_PLACEHOLDER");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form built by extensions.getPostDataString from the JSON
                // parameters, written as UTF-8.
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Sends the request and blocks until the status line is read; only 200 continues
                // to body parsing.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // Only the first line of the body is read, so the server must send the
                    // envelope on a single line.
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    // the response carries the session token, so only its length is logged
                    Log.e("respo", "length " + sb.length());

                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        // The envelope carries the real result as a JSON string under "payload";
                        // for {"payload":"{\"success\":\"true\"}"} this yields {"success":"true"}.
                        // A missing key throws JSONException.
                        newJSONString = jObj.getString("payload");
                        // Re-parsing checks the payload is itself a JSON object before returning
                        // it; a non-object payload also falls into the catch.
                        jObj = new JSONObject(newJSONString);

                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }
                    // Reached after any parse error; this text is not valid JSON, so
                    // onPostExecute's parse fails and it shows the text in its error dialog.
                    return new String("watttgebeurter : ");
                }
                else{
                    Log.e("respo2","Wat si dit");
                    // onPostExecute shows the returned string in its error dialog.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                // String.valueOf keeps a null exception message from failing, and the returned
                // text ends up in the error dialog.
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    // GETS CALLED AFTER onPause when it gets pulled back up from being in the background
    @Override
    protected void onResume() {
        super.onResume();
        // check to see if a user has an id(=logged) if so-> log in
        if(!mPrefs.getString("worker_id","").matches("")){
            Intent intent = new Intent();
            intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerDashboard");
            startActivity(intent);
        }
    }

}
