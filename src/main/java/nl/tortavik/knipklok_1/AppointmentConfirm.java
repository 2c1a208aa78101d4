/*
 * Shows a summary of a chosen booking and sends it to the server, either as a new appointment or
 * as a change to an existing one. The summary covers treatment, price, date, time, duration,
 * worker and IP address, next to the customer's saved name, phone number and email. onCreate reads
 * the booking from the launching intent and the contact details from shared preferences, then
 * wires the confirm button to one of two AsyncTasks depending on whether an appointment id was
 * passed. Each task fetches a Firebase messaging token, saves it, posts the parameters to the API
 * URL and unwraps the reply's "payload" string. Its onPostExecute then opens AppointmentMade on
 * success or shows an error dialog. While a request runs the button is disabled and a progress bar
 * shown, and both are reset when it finishes.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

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

public class AppointmentConfirm extends BaseActivity {

    /**
     * Helper used here for the API URL, the null check on the appointment id, date and time
     * formatting, encoding the POST body and showing dialogs.
     */
    Extensions extensions = new Extensions();
    /**
     * Preferences file "label", read for contact details in onCreate and written with
     * identifier_token by both tasks.
     */
    SharedPreferences mPrefs;
    /**
     * Booking context copied from the launching intent; without extras every one of these stays
     * null, and most are forwarded unchanged to the next screen.
     */
    String barbershop_id, worker_id, worker_name, barbershop_city, barbershop_name, treatment_extra_info, treatment_id, treatment_name, treatment_price, treatment_duration, ip_address, appointment_id, appointment_date, appointment_time; Boolean random_barber;
    /**
     * The contact fields' current text is read when a request is built, so whatever they show at
     * confirm time is what gets sent.
     */
    TextView name_field, phone_field, email_field; Button confirm_button; ProgressBar progress_bar_appointment_confirm; Switch anonymous_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_confirm);
        // Firebase is initialised here, before either task asks for a messaging token.
        FirebaseApp.initializeApp(this);
        // Keeps the soft keyboard hidden when the screen opens, even though the contact fields are
        // shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        // Missing keys give empty strings, so a user with nothing saved sees blank fields and a
        // name of a single space.
        String first_name = mPrefs.getString("first_name", "");
        String last_name = mPrefs.getString("last_name", "");
        String phone_number = mPrefs.getString("phone_number", "");
        String email_address = mPrefs.getString("email_address", "");

        progress_bar_appointment_confirm = (ProgressBar) findViewById(R.id.progress_bar_appointment_confirm);
        // Hidden until a request starts; the click handlers show it and onPostExecute hides it
        // again.
        progress_bar_appointment_confirm.setVisibility(View.GONE);

        // Without extras the booking fields stay null and the summary views below receive null
        // values.
        if (getIntent().getExtras() != null) {
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            treatment_extra_info = getIntent().getStringExtra("treatment_extra_info");
            worker_id = getIntent().getStringExtra("worker_id");
            worker_name = getIntent().getStringExtra("worker_name");
            treatment_id = getIntent().getStringExtra("treatment_id");
            treatment_name = getIntent().getStringExtra("treatment_name");
            treatment_price = getIntent().getStringExtra("treatment_price");
            treatment_duration = getIntent().getStringExtra("treatment_duration");
            appointment_id = getIntent().getStringExtra("appointment_id");
            ip_address = getIntent().getStringExtra("ip_address");
            appointment_date = getIntent().getStringExtra("appointment_date");
            appointment_time = getIntent().getStringExtra("appointment_time");
            random_barber = getIntent().getBooleanExtra("random_barber", false);
        }

        final Button button_back = (Button) findViewById(R.id.main_back_button);
        // Returns to ChooseDatetime with only the context needed to pick a new slot: shop, worker,
        // treatment, random_barber flag and appointment_id, so an edit stays an edit. Price,
        // duration, date, time and IP are not passed.
        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ChooseDatetime");
                intent.putExtra("barbershop_id", barbershop_id);
                intent.putExtra("barbershop_name", barbershop_name);
                intent.putExtra("barbershop_city", barbershop_city);
                intent.putExtra("worker_id", worker_id);
                intent.putExtra("worker_name", worker_name);
                intent.putExtra("treatment_extra_info", treatment_extra_info);
                intent.putExtra("random_barber", random_barber);
                intent.putExtra("treatment_id", treatment_id);
                intent.putExtra("treatment_name", treatment_name);
                intent.putExtra("appointment_id", appointment_id);

                startActivity(intent);
            }
        });

        confirm_button = (Button) findViewById(R.id.confirm_button);

        // Without an existing appointment id a new appointment is made, otherwise the existing one is changed
        if (extensions.isNull(appointment_id)) {
            confirm_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Disabling the button before starting the task stops a second tap from
                    // sending a duplicate request while the first runs; onPostExecute enables it
                    // again.
                    confirm_button.setEnabled(false);
                    progress_bar_appointment_confirm.setVisibility(View.VISIBLE);
                    new createAppointment().execute();
                }
            });
        } else {
            // In edit mode the button gets its own label and its handler starts editAppointment
            // instead of createAppointment.
            confirm_button.setText("Wijzig afspraak");
            confirm_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirm_button.setEnabled(false);
                    progress_bar_appointment_confirm.setVisibility(View.VISIBLE);
                    new editAppointment().execute();
                }
            });
        }

        TextView treatment_view = (TextView) findViewById(R.id.treatment_view);
        treatment_view.setText(treatment_name);

        TextView price_view = (TextView) findViewById(R.id.price_view);
        price_view.setText(treatment_price);

        TextView date_view = (TextView) findViewById(R.id.date_view);
        // Date and time are formatted only for display; the raw intent values are what the tasks
        // post.
        date_view.setText(extensions.convertDate(appointment_date));

        TextView time_view = (TextView) findViewById(R.id.time_view);
        time_view.setText(extensions.convertTime(appointment_time));

        TextView duration_view = (TextView) findViewById(R.id.duration_view);
        // For example a duration of "30" is shown as "30 minuten".
        duration_view.setText(treatment_duration + " minuten");

        TextView worker_view = (TextView) findViewById(R.id.worker_view);
        worker_view.setText(worker_name);

        TextView ip_address_view = (TextView) findViewById(R.id.ip_address_view);
        ip_address_view.setText("Uw IP adres is: " + ip_address);

        name_field = (TextView) findViewById(R.id.name_field);
        // First and last name joined with a space, e.g. "Jan" and "Jansen" give "Jan Jansen"; this
        // combined text is sent as the customer name.
        name_field.setText(first_name + " " + last_name);

        phone_field = (TextView) findViewById(R.id.phone_field);
        phone_field.setText(phone_number);

        email_field = (TextView) findViewById(R.id.email_field);
        email_field.setText(email_address);
    }

    /**
     * Static, so both task classes and every instance of this screen share the last parsed
     * response. onPostExecute reads its outcome from its own result instead.
     */
    static JSONObject jObj = null;
    /**
     * Raw body of the last HTTP 200 response from either task.
     */
    static String json = "";

    /**
     * Posts a new booking in the background and returns either the unwrapped payload JSON string
     * or a failure text; onPostExecute tells them apart by whether the result parses as JSON.
     */
    public class createAppointment extends AsyncTask<String, Void, String> {

        JSONArray JArray;
        /**
         * The inner JSON string taken from the response's "payload" field.
         */
        String newJSONString;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The token is fetched on this background thread, stored under identifier_token
                // with commit, which writes synchronously, and then sent with the request. A
                // failure here ends in the outer catch and yields an "Exception: " result.
                String firebaseToken = FirebaseUtils.getFcmTokenBlocking(AppointmentConfirm.this);
                mPrefs.edit().putString("identifier_token", firebaseToken).commit();
                Switch anon_switch = findViewById(R.id.anonymous_switch);
                // Both tasks use the same endpoint; the operation is chosen by the "func"
                // parameter, not by the URL.
                URL url = new URL(extensions.api_url);

                // Parameters are collected in a JSONObject and turned into the request body by
                // getPostDataString before writing.
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("func", "makeAppointment");
                postDataParams.put("worker_id", worker_id);
                postDataParams.put("treatment_id", treatment_id);
                // Date and time are sent as received in the intent, not in their displayed form.
                postDataParams.put("appointDate", appointment_date);
                postDataParams.put("appointTime", appointment_time);
                postDataParams.put("custName", name_field.getText().toString());
                postDataParams.put("custPhone", phone_field.getText().toString());
                postDataParams.put("custEmail", email_field.getText().toString());
                // The name is only shown on the TV when the anonymous switch is off
                String name_shown_tv = anon_switch.isChecked() ? "0" : "1";
                postDataParams.put("name_shown_tv", name_shown_tv);
                postDataParams.put("identifier_token", firebaseToken);
                // Both tasks send device_type as the fixed value "2".
                postDataParams.put("device_type", "2");

                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15000 ms (15 seconds); a timeout
                // throws and ends in the outer catch as an "Exception: " result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // setDoOutput(true) is needed to write a request body.
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                // The body is flushed and closed before getResponseCode, which completes the
                // request and waits for the status.
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                // Only 200 counts as success. Any other status returns "false : " plus the code,
                // which onPostExecute shows in its error dialog.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line=in.readLine();
                    if(line!=null){
                        sb.append(line);
                    }

                    in.close();

                    Log.e("respo", sb.toString());
                    // Stored in the static json field that editAppointment also writes.
                    json = sb.toString();
                    try {
                        // The response carries the actual result as a JSON string in "payload"
                        jObj = new JSONObject(json);
                        newJSONString= jObj.getString("payload");
                        // For example the body {"payload":"{\"success\":\"true\"}"} gives
                        // newJSONString {"success":"true"}, which is returned to onPostExecute.
                        jObj = new JSONObject(newJSONString);

                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        // A body that is not JSON or lacks a string "payload" yields this fixed
                        // text, which onPostExecute cannot parse and shows in the error dialog.
                        return new String("watttgebeurter : ");
                    }

                }else{

                    Log.e("respo2","Wat si dit");
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){

                Log.e("respo3", String.valueOf(e.getMessage()));
                // Token, connection and timeout failures all become text starting with "Exception:
                // ", shown as-is by onPostExecute.
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // The outcome is read from this request's own payload, result. A failure string
                // returned by doInBackground does not parse, and the catch below shows it.
                JSONObject jObj = new JSONObject(result);
                // optString returns "" for a missing key, so a payload without "success" counts as
                // failure and one without "message" gives an empty dialog.
                String success = jObj.optString("success");
                String message = jObj.optString("message");

                Log.e("succes: ", success);
                Log.e("message: ", message);

                // Only the text "true" succeeds; a JSON boolean true also passes because optString
                // turns it into "true".
                if(success.equals("true")) {
                    Intent intent = new Intent();
                    // AppointmentMade receives the full booking context, including price,
                    // duration, date, time and IP that the back button leaves out.
                    intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.AppointmentMade");
                    intent.putExtra("barbershop_id", barbershop_id);
                    intent.putExtra("barbershop_name", barbershop_name);
                    intent.putExtra("barbershop_city", barbershop_city);
                    intent.putExtra("worker_id", worker_id);
                    intent.putExtra("worker_name", worker_name);
                    intent.putExtra("treatment_extra_info", treatment_extra_info);
                    intent.putExtra("treatment_id", treatment_id);
                    intent.putExtra("treatment_name", treatment_name);
                    intent.putExtra("random_barber", random_barber);
                    intent.putExtra("appointment_id", appointment_id);
                    intent.putExtra("treatment_price", treatment_price);
                    intent.putExtra("treatment_duration", treatment_duration);
                    intent.putExtra("appointment_date", appointment_date);
                    intent.putExtra("appointment_time", appointment_time);
                    intent.putExtra("ip_address", ip_address);

                    startActivity(intent);

                } else {
                    extensions.showDialog("Error", message, AppointmentConfirm.this);
                }

              } catch (Exception e) {
                e.printStackTrace();
                extensions.showDialog("Error", result, AppointmentConfirm.this);
            }

            // Runs after the success, error and parse-failure paths, so the screen is ready for
            // another attempt.
            progress_bar_appointment_confirm.setVisibility(View.GONE);
            confirm_button.setEnabled(true);
        }

    }

    /**
     * Sends the booking as an update to the appointment whose id came in the intent; the
     * connection, response unwrapping and result handling match createAppointment.
     */
    public class editAppointment extends AsyncTask<String, Void, String> {

        JSONArray JArray;
        String newJSONString;

        @Override
        protected String doInBackground(String... params) {
            try {
                String firebaseToken = FirebaseUtils.getFcmTokenBlocking(AppointmentConfirm.this);
                mPrefs.edit().putString("identifier_token", firebaseToken).commit();
              Switch anon_switch = findViewById(R.id.anonymous_switch);
                URL url = new URL(extensions.api_url);

                JSONObject postDataParams = new JSONObject();

                // The update uses its own parameter names (id, workerid, dateupdate, timeupdate,
                // clientName, tv_shown) and also sends the shop id as barberid.
                postDataParams.put("func", "updateAppointmentFromOverview");
                postDataParams.put("id", appointment_id);
                postDataParams.put("workerid", worker_id);
                postDataParams.put("treatment_id", treatment_id);
                postDataParams.put("dateupdate", appointment_date);
                postDataParams.put("timeupdate", appointment_time);
                postDataParams.put("clientName", name_field.getText().toString());
                postDataParams.put("clientPhone", phone_field.getText().toString());
                postDataParams.put("clientEmail", email_field.getText().toString());
                // A checked anonymous switch sends "0", the same rule as name_shown_tv in
                // createAppointment.
                postDataParams.put("tv_shown", anon_switch.isChecked() ? "0" : "1");
                postDataParams.put("identifier_token", firebaseToken);
                postDataParams.put("device_type", "2");
                // strong and overview are always sent as "0" from this screen.
                postDataParams.put("strong", "0");
                postDataParams.put("overview", "0");
                postDataParams.put("barberid", barbershop_id);

                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                // Only 200 counts as success; any other status returns "false : " plus the code.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line=in.readLine();
                    if(line!=null){
                        sb.append(line);
                    }

                    in.close();

                    Log.e("respo", sb.toString());
                    // Overwrites the static json field shared with createAppointment.
                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        newJSONString= jObj.getString("payload");
                        // The payload string is returned as this task's result; jObj only keeps
                        // the parsed copy in the shared static.
                        jObj = new JSONObject(newJSONString);

                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        // Same fixed failure text as in createAppointment, shown by the catch in
                        // onPostExecute.
                        return new String("watttgebeurter : ");
                    }

                }else{

                    Log.e("respo2","Wat si dit");
                    // For example a status of 500 returns "false : 500", shown verbatim in the
                    // error dialog.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){

                Log.e("respo3", String.valueOf(e.getMessage()));
                // Any exception becomes text starting with "Exception: " rather than reaching the
                // main thread.
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // The outcome comes from this request's own payload, result. A failure string does
                // not parse, and the catch below shows it.
                JSONObject jObj = new JSONObject(result);
                // Missing keys give "", so no "success" means failure and no "message" means an
                // empty dialog.
                String success = jObj.optString("success");
                String message = jObj.optString("message");

                Log.e("succes: ", success);
                Log.e("message: ", message);

                // A successful update opens the same AppointmentMade screen as a new booking, with
                // appointment_id still set.
                if (success.equals("true")) {
                    Intent intent = new Intent();
                    intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.AppointmentMade");
                    intent.putExtra("barbershop_id", barbershop_id);
                    intent.putExtra("barbershop_name", barbershop_name);
                    intent.putExtra("barbershop_city", barbershop_city);
                    intent.putExtra("worker_id", worker_id);
                    intent.putExtra("worker_name", worker_name);
                    intent.putExtra("treatment_extra_info", treatment_extra_info);
                    intent.putExtra("treatment_id", treatment_id);
                    intent.putExtra("treatment_name", treatment_name);
                    intent.putExtra("random_barber", random_barber);
                    intent.putExtra("appointment_id", appointment_id);
                    intent.putExtra("treatment_price", treatment_price);
                    intent.putExtra("treatment_duration", treatment_duration);
                    intent.putExtra("appointment_date", appointment_date);
                    intent.putExtra("appointment_time", appointment_time);
                    intent.putExtra("ip_address", ip_address);

                    startActivity(intent);

                } else {
                    extensions.showDialog("Error", message, AppointmentConfirm.this);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Results that are not JSON, such as "false : 500" or "Exception: ...", end here
                // and are shown verbatim.
                extensions.showDialog("Error", result, AppointmentConfirm.this);
            }

            // Restores the screen after every outcome so the user can retry.
            progress_bar_appointment_confirm.setVisibility(View.GONE);
            confirm_button.setEnabled(true);
        }

    }
   
}
