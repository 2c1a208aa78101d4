/*
 * Shows the worker's home screen, with a greeting built from the stored worker_name, buttons that
 * open the notifications and overview screens, a button that resets user_level and returns to
 * LandingPage, and a logout flow. Logout runs logOutWorker off the main thread. Its doInBackground
 * fetches the FCM token, posts a logoutMobile request with the stored session token, and returns
 * either the response's payload string or an error string. onPostExecute parses that result, then
 * clears the stored worker session on success or shows a dialog otherwise. start_loading and
 * stop_loading bracket the request and share progress_bar and logout_button with the task.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class WorkerDashboard extends BaseActivity {

    SharedPreferences mPrefs; Extensions extensions = new Extensions();
    ProgressBar progress_bar; Button logout_button;
    /**
     * jObj and json are static, so every instance of this activity and its tasks shares them, and
     * their values survive between logout attempts.
     */
    static JSONObject jObj = null; static String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_dashboard);

        //Include Preference File
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        // Empty when no worker name is stored, which makes the greeting just "Welkom ".
        String worker_name = mPrefs.getString("worker_name", "");

        //Declare Views
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        //Init Views
        progress_bar.setVisibility(View.GONE);

        //Replace Text For Welcome
        ((TextView) findViewById(R.id.welcome_text)).setText("Welkom " + worker_name);


        //Click Logout
        logout_button = ((Button) findViewById(R.id.logout_button));
        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading starts before the task so the disabled button blocks a second concurrent
                // logout, and onPostExecute enables it again.
                start_loading();
                new logOutWorker().execute();
            }
        });

        //Click Notifications
        ((Button) findViewById(R.id.notifications_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerNotifications");
                startActivity(intent);
            }
        });

        //Click Aandachtspunten
        ((Button) findViewById(R.id.overview_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerOverview");
                startActivity(intent);

            }
        });

        //Click Back To Main
        ((Button) findViewById(R.id.main_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only user_level is changed here, and the worker session keys stay stored, unlike
                // on logout.
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putString("user_level", "0").commit();
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.LandingPage");
                startActivity(intent);
            }
        });



    }



    /**
     * Called on the main thread before the task starts and paired with stop_loading in
     * onPostExecute.
     */
    void start_loading() {
        progress_bar.setVisibility(View.VISIBLE);
        logout_button.setEnabled(false);
    }

    void stop_loading() {
        progress_bar.setVisibility(View.GONE);
        logout_button.setEnabled(true);
    }

    //Main Queries
    public class logOutWorker extends AsyncTask<String, Void, String> {

        /**
         * newJSONString holds the payload string from the latest successful response and is what
         * doInBackground returns on success.
         */
        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // This request's inner payload object, returned by doInBackground. A failure
                // string does not parse, and the catch shows it.
                JSONObject jObj = new JSONObject(s);
                String success = jObj.optString("success");
                String message = jObj.optString("message");

                // success is compared as the string "true", and optString yields an empty string
                // when the key is missing, which takes the error branch.
                if (success.equals("true")) {
                    // Clears the session by overwriting these five keys with empty strings rather
                    // than removing them, while identifier_token is kept.
                    SharedPreferences.Editor edit = mPrefs.edit();
                    edit.putString("worker_id", "").commit();
                    edit.putString("barber_id", "").commit();
                    edit.putString("worker_name", "").commit();
                    edit.putString("user_type", "").commit();
                    edit.putString("session_token", "").commit();
                    Intent intent = new Intent();
                    intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.LandingPage");
                    startActivity(intent);
                }else {
                    extensions.showDialog("Error", message, WorkerDashboard.this);
                }
            } catch (Exception e) {
                // The failure is shown, and stop_loading below still runs so the button is
                // enabled again.
                e.printStackTrace();
                extensions.showDialog("Error", s, WorkerDashboard.this);
            }

            stop_loading();
        }

        @Override
        protected String doInBackground(String... theParam) {
            try {

                //Get FCM Token (Blocking - waits for token before continuing)
                String fcm_token = FirebaseUtils.getFcmTokenBlocking(WorkerDashboard.this);
                String session_token = mPrefs.getString("session_token", "");
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putString("identifier_token", fcm_token).commit();


                //json data to be pushed to the api.
                URL url = new URL(extensions.api_url);

                // The body is built as a JSON object but encoded through
                // extensions.getPostDataString, with device_type as a fixed value.
                JSONObject params = new JSONObject();
                params.put("func", "logoutMobile");
                params.put("security_token", session_token);
                params.put("identifier_token", fcm_token);
                params.put("device_type", "2");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each wait at most 15000 ms, and a timeout throws into the outer
                // catch, which returns an "Exception: " string.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTH_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Writing and closing the body sends the request, and getResponseCode then waits
                // for the server's reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(params));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer("");
                    // Only the first line of the body is read, so the JSON reply has to arrive on
                    // a single line.
                    String line = reader.readLine();
                    if (line != null) {
                        stringBuffer.append(line);
                    }

                    reader.close();

                    Log.e("respo", stringBuffer.toString());
                    json = stringBuffer.toString();

                    // try to parse the string to a JSON object
                    try {
                        // The outer object's payload field is itself a string that is parsed
                        // again, so a missing or non-object payload returns the parse-failure
                        // string.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);

                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return "watttgebeurter : ";
                    }

                }else{
                    Log.e("respo2", "Wat si dit");
                    // Any status other than 200 returns "false : " plus the code, which
                    // onPostExecute shows.
                    return("false : " + Integer.toString(responseCode));
                }
                // Possible results are the payload string here, the parse-failure string, "false :
                // " with the status code, or "Exception: " with the message, and only the first
                // can parse as a JSON object in onPostExecute.
                return newJSONString;

            }
            catch(Exception e){
                // String.valueOf keeps the log call working when getMessage returns null.
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }

        }

    }

}
