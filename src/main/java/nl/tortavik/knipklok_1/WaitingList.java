/*
 * Lets a customer join a shop's waiting list for a chosen date. When the customer arrives with an
 * existing appointment, it also cancels that appointment once the waiting list entry is saved.
 * onCreate fills the form from the stored profile and from the booking choices in the intent
 * extras. The confirm button locks the form and runs putWaitingList; on server success that task
 * either opens WaitingListDone or starts deleteAppointment, which then opens the same screen with
 * the same extras. Both tasks post form data to extensions.api_url, read the first line of the
 * reply and hand the inner payload string to onPostExecute.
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
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingList extends BaseActivity {
    TextView name_field;
    TextView phone_field;
    TextView email_field;
    TextView extra_info_field;
    String barbershop_id;
    String barbershop_name;
    String barbershop_city;
    String treatment_id;
    String worker_id;
    String worker_name;
    String appointment_date;
    /**
     * appointment_id decides the flow. When extensions.isNull reports it absent, saving the
     * waiting list entry ends the flow; otherwise that appointment is cancelled afterwards.
     */
    String appointment_id;
    String appointment_time;
    Button confirm_button;
    String treatment_price;
    String treatment_duration;
    String ip_address;
    Boolean random_barber;
    String treatment_extra_info;
    String treatment_name;
    /**
     * The "label" preferences file holds the profile read in onCreate and also receives the
     * messaging token that putWaitingList writes.
     */
    SharedPreferences mPrefs;

    ProgressBar progress_bar_waiting_list;

    Extensions extensions = new Extensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_list);

        // Firebase is initialized here, before either task asks for the messaging token in the
        // background.
        FirebaseApp.initializeApp(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        String first_name = mPrefs.getString("first_name", "");
        String last_name = mPrefs.getString("last_name", "");
        String phone_number = mPrefs.getString("phone_number", "");
        String email_address = mPrefs.getString("email_address", "");


        progress_bar_waiting_list = findViewById(R.id.progress_bar_waiting_list);
        progress_bar_waiting_list.setVisibility(View.GONE);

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
            // getBooleanExtra falls back to false when this extra is missing; with no extras at
            // all the field stays null.
            random_barber = getIntent().getBooleanExtra("random_barber", false);
        }

        TextView message_view2 = findViewById(R.id.message_view2);

        // message_view2 is visible only when an appointment_id is present, which is the case that
        // later triggers deleteAppointment.
        if(extensions.isNull(appointment_id)) {
            message_view2.setVisibility(View.GONE);
        } else {
            message_view2.setVisibility(View.VISIBLE);
        }


        Button back_button = findViewById(R.id.main_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                // Returns to ChooseDatetime with the shop, worker and treatment choices. The date,
                // time, price and appointment_id are not passed back.
                i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ChooseDatetime");
                i.putExtra("barbershop_id", barbershop_id);
                i.putExtra("barbershop_name", barbershop_name);
                i.putExtra("barbershop_city", barbershop_city);
                i.putExtra("worker_id", worker_id);
                i.putExtra("worker_name", worker_name);
                i.putExtra("treatment_extra_info", treatment_extra_info);
                i.putExtra("random_barber", random_barber);
                i.putExtra("treatment_id", treatment_id);
                i.putExtra("treatment_name", treatment_name);

                startActivity(i);

            }
        });

        confirm_button = findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button before the task starts blocks a second request. The button
                // stays disabled through a chained deleteAppointment, whose onPostExecute
                // re-enables it.
                start_loading();

                new putWaitingList().execute();

            }
        });

        // appointment_date is parsed as yyyy-MM-dd and then shown as the full weekday, a two-digit
        // day and the full month name in the device locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = df.parse(appointment_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat display_format = new SimpleDateFormat("EEEE dd MMMM");
        String formatted_date = display_format.format(date);
        // Only the first character is uppercased, because some locales write weekday names in
        // lowercase; "maandag" becomes "Maandag".
        String appointment_date_text = formatted_date.substring(0, 1).toUpperCase() + formatted_date.substring(1);

        TextView date_label = findViewById(R.id.date_label);
        date_label.setText(appointment_date_text);

        name_field = findViewById(R.id.name_field);
        // Each profile value defaults to "", so an empty profile shows a single space as the name.
        name_field.setText(first_name + " " + last_name);

        phone_field = findViewById(R.id.phone_field);
        phone_field.setText(phone_number);

        email_field = findViewById(R.id.email_field);
        email_field.setText(email_address);

        // extra_info_field starts empty, and its text is sent to the server as extra_wait.
        extra_info_field = findViewById(R.id.extra_info_field);

    }


    /**
     * start_loading and stop_loading come in pairs. Both change views, so they are called only
     * from onClick or onPostExecute, which run on the main thread.
     */
    void start_loading() {
        progress_bar_waiting_list.setVisibility(View.VISIBLE);
        confirm_button.setEnabled(false);
    }

    void stop_loading() {
        progress_bar_waiting_list.setVisibility(View.GONE);
        confirm_button.setEnabled(true);
    }


    /**
     * Both tasks share these fields. onPostExecute reads its own result argument, the payload
     * that the same task's doInBackground returned, not jObj.
     */
    static String json = "";
    static JSONObject jObj = null;

    public class putWaitingList extends AsyncTask<String, Void, String> {

        JSONArray JArray;
        /**
         * Holds the inner payload text from the last successful parse.
         */
        String newJSONString;

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // optString returns "" for a missing key, so a payload without "success" counts as
                // failure. A failure string from doInBackground does not parse, and the catch
                // re-enables the button and shows it.
                JSONObject jObj = new JSONObject(result);
                String success = jObj.optString("success");
                String message = jObj.optString("message");

                Log.e("succes: ", success);
                Log.e("message: ", message);

                // optString turns a JSON boolean true into "true" as well, so the server may send
                // success either as a string or as a boolean.
                if (success.equals("true")) {

                    // Without an appointment the flow ends here. With one, the loading state stays
                    // on while deleteAppointment cancels it, and that task opens WaitingListDone.
                    if (extensions.isNull(appointment_id)) {

                        stop_loading();

                        // Forwards every booking field, matching deleteAppointment's extras, so
                        // WaitingListDone receives the same data on both paths.
                        Intent i = new Intent();
                        i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WaitingListDone");
                        i.putExtra("barbershop_id", barbershop_id);
                        i.putExtra("barbershop_name", barbershop_name);
                        i.putExtra("barbershop_city", barbershop_city);
                        i.putExtra("worker_id", worker_id);
                        i.putExtra("worker_name", worker_name);
                        i.putExtra("treatment_extra_info", treatment_extra_info);
                        i.putExtra("treatment_id", treatment_id);
                        i.putExtra("treatment_name", treatment_name);
                        i.putExtra("random_barber", random_barber);
                        i.putExtra("appointment_id", appointment_id);
                        i.putExtra("treatment_price", treatment_price);
                        i.putExtra("treatment_duration", treatment_duration);
                        i.putExtra("appointment_date", appointment_date);
                        i.putExtra("appointment_time", appointment_time);
                        i.putExtra("ip_address", ip_address);

                        startActivity(i);

                    } else {
                        new deleteAppointment().execute();
                    }

                } else {

                    stop_loading();

                    // message is "" when the server left it out, which gives an error dialog with
                    // no text.
                    extensions.showDialog("Error", message, WaitingList.this);

                }

            } catch (Exception e) {
                stop_loading();
                e.printStackTrace();
                extensions.showDialog("Error", result, WaitingList.this);
            }

        }

        /**
         * Returns the payload, or a string that describes the failure, which onPostExecute shows.
         */
        @Override
        protected String doInBackground(String... params) {


            try {

                // Getting the token and commit both block, so they run here in doInBackground
                // rather than on the main thread. The token is stored in the preferences and also
                // sent with the request.
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(WaitingList.this);

                mPrefs.edit().putString("identifier_token", identifier_token).commit();

                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "saveWaitingList");
                postDataParams.put("barberid", barbershop_id);
                postDataParams.put("waiting_date", appointment_date);
                // The form fields are read from the views when the request is sent, so edits made
                // before tapping confirm are included.
                postDataParams.put("custName", name_field.getText().toString());
                postDataParams.put("custPhone", phone_field.getText().toString());
                postDataParams.put("custEmail", email_field.getText().toString());
                postDataParams.put("extra_wait", extra_info_field.getText().toString());
                postDataParams.put("worker_id", worker_id);
                postDataParams.put("identifier_token", identifier_token);
                postDataParams.put("device_type", "2");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The connect and read timeouts are each 15000 ms, which is 15 seconds. When
                // either expires it throws, and the outer catch returns an "Exception: " string.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTH_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer;
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form-encoded string built by extensions.getPostDataString. The
                // writer is flushed and closed before getResponseCode, which waits for the
                // server's status.
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // On any other status, jObj keeps whatever it held before; onPostExecute reads
                // the returned failure string instead.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");

                    String line = "";

                    // Only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {

                        // The reply is wrapped twice: the outer object's payload field holds JSON
                        // text. For example,
                        // {"payload":"{\"success\":\"true\",\"message\":\"ok\"}"} yields the inner
                        // text, which onPostExecute parses for success and message. The second
                        // parse only checks that the inner text is JSON; a failure at either step
                        // returns the fixed string below.
                        jObj = new JSONObject(json);

                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);
                        return newJSONString;


                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                } else {
                    Log.e("respo2", "Wat si dit");
                    // For example, a 500 status returns "false : 500", which onPostExecute shows
                    // as it is in its error dialog.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                // When the exception has no message, this returns "Exception: null".
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Cancels appointment_id on the server. It is started only from putWaitingList.onPostExecute,
     * after the waiting list entry has been saved.
     */
    public class deleteAppointment extends AsyncTask<String, Void, String> {

        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                JSONObject jObj = new JSONObject(result);
                String success = jObj.optString("success");
                String message = jObj.optString("message");

                Log.e("succes: ", success);
                Log.e("message: ", message);

                if (success.equals("true")) {

                    Intent i = new Intent();
                    i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WaitingListDone");
                    i.putExtra("barbershop_id", barbershop_id);
                    i.putExtra("barbershop_name", barbershop_name);
                    i.putExtra("barbershop_city", barbershop_city);
                    i.putExtra("worker_id", worker_id);
                    i.putExtra("worker_name", worker_name);
                    i.putExtra("treatment_extra_info", treatment_extra_info);
                    i.putExtra("treatment_id", treatment_id);
                    i.putExtra("treatment_name", treatment_name);
                    i.putExtra("random_barber", random_barber);
                    i.putExtra("appointment_id", appointment_id);
                    i.putExtra("treatment_price", treatment_price);
                    i.putExtra("treatment_duration", treatment_duration);
                    i.putExtra("appointment_date", appointment_date);
                    i.putExtra("appointment_time", appointment_time);
                    i.putExtra("ip_address", ip_address);

                    startActivity(i);

                } else {

                    // When this branch runs, the waiting list entry is already saved; the dialog
                    // shows only the server's message about the cancellation.
                    extensions.showDialog("Error", message, WaitingList.this);

                }

            } catch (Exception e) {
                e.printStackTrace();
                extensions.showDialog("Error", result, WaitingList.this);
            }

            // stop_loading runs after every branch, including the catch, so the button is
            // re-enabled whether the cancellation succeeded, failed or returned text that did not
            // parse.
            stop_loading();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The token is only fetched and sent here; unlike putWaitingList, this task does
                // not store it.
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(WaitingList.this);

                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "cancelAppointment");
                postDataParams.put("appointment_id", appointment_id);
                postDataParams.put("identifier_token", identifier_token);
                postDataParams.put("overview", "1");
                postDataParams.put("token", "0");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTH_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer;
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");

                    String line = "";

                    // Only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {

                        // Uses the same two-level parse as putWaitingList: the text of the payload
                        // field is returned, and onPostExecute reads success and message from it.
                        jObj = new JSONObject(json);

                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);
                        return newJSONString;


                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                } else {
                    Log.e("respo2", "Wat si dit");
                    // A non-200 status returns "false : " followed by the code. That text does not
                    // parse in onPostExecute and is shown as it is.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }
}
