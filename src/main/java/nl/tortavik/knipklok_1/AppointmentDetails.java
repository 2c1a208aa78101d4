/*
 * Loads one appointment from the API, shows it, and lets the client start changing it. onCreate
 * reads the shop and appointment ids from the intent, disables the change button and starts
 * getAppointment. That task gets the messaging token, posts getAppointmentById and hands the
 * payload text to onPostExecute on the main thread. onPostExecute fills the views, keeps
 * treatment_extra_info and enables the button, or else shows a dialog. The change button passes
 * the same extras on to ChooseWorker.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of the client's appointments and starts the change flow: ChooseWorker with the
 * appointment_id, which the later screens pass on.
 */
public class AppointmentDetails extends BaseActivity {
    SharedPreferences mPrefs;
    Extensions extensions = new Extensions();
    /**
     * Filled from the intent in onCreate, except treatment_extra_info, which is set only after a
     * successful load and stays null until then.
     */
    String barbershop_id, barbershop_name, barbershop_city, appointment_id, treatment_extra_info;
    ProgressBar progress_bar;
    Button change_button;
    static JSONObject jObj = null;
    static String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        // Without extras every id stays null. The request still goes out, and put with a null
        // appointment_id leaves that key out of the form body.
        if (getIntent().getExtras() != null) {
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            appointment_id = getIntent().getStringExtra("appointment_id");
        }

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        ((TextView) findViewById(R.id.barbershop_name_label)).setText(barbershop_name);

        Button main_back_button = (Button) findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.MyAppointments");
                startActivity(ourIntent);
            }
        });

        // Enabled once the appointment has loaded.
        change_button = (Button) findViewById(R.id.change_button);
        change_button.setEnabled(false);
        change_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ChooseWorker");
                ourIntent.putExtra("barbershop_id", barbershop_id);
                ourIntent.putExtra("barbershop_name", barbershop_name);
                ourIntent.putExtra("barbershop_city", barbershop_city);
                ourIntent.putExtra("treatment_extra_info", treatment_extra_info);
                ourIntent.putExtra("appointment_id", appointment_id);
                startActivity(ourIntent);
            }
        });

        new getAppointment().execute();
    }

    public class getAppointment extends AsyncTask<String, Void, String> {
        String newJSONString;

        /**
         * Returns the payload text on success. Every failure returns a non-JSON text instead, and
         * onPostExecute tells the two apart only by failing to parse it.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String token = FirebaseUtils.getFcmTokenBlocking(AppointmentDetails.this);

                URL url = new URL(extensions.api_url);
                JSONObject jsonData = new JSONObject();
                jsonData.put("func", "getAppointmentById");
                jsonData.put("appointment_id", appointment_id);
                jsonData.put("identifier_token", token);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read may each take up to 15000 ms (15 seconds) before the outer
                // catch turns the timeout into an Exception text.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION_TOKEN");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The body is written and closed before getResponseCode, which completes the POST
                // and reads the status.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(jsonData));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // only the first line of the response is read
                    String line = in.readLine();
                    in.close();
                    json = line == null ? "" : line;
                    try {
                        // The reply is an envelope whose payload is itself JSON text. Parsing it a
                        // second time here only checks that it is an object, so a payload such as
                        // false fails at this point and returns the fixed error text.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        return "watttgebeurter : ";
                    }
                    return newJSONString;
                } else {
                    // Any status other than 200 gives a text such as "false : 500". onPostExecute
                    // cannot parse it and so shows it as the dialog message.
                    return "false : " + responseCode;
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This local shadows the static field. It stays null when result is not JSON, and the
            // catch uses that to choose the dialog text.
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(result);
                ((TextView) findViewById(R.id.treatment_view)).setText(jObj.getString("treatment_name"));
                ((TextView) findViewById(R.id.worker_view)).setText(jObj.getString("workername"));
                ((TextView) findViewById(R.id.date_view)).setText(extensions.convertDate(jObj.getString("date")));
                ((TextView) findViewById(R.id.time_view)).setText(extensions.convertTime(jObj.getString("time")));
                ((TextView) findViewById(R.id.price_view)).setText(jObj.getString("treatment_price"));
                // optString gives an empty text when the key is missing, so an appointment without
                // extra info still loads.
                treatment_extra_info = jObj.optString("treatment_extra_info");
                change_button.setEnabled(true);
            } catch (Exception e) {
                // There are two cases. If result was an error text, jObj is null and that text is
                // shown. If the payload parsed but lacked a field that getString needs, the
                // server's message is shown, or an empty text when it has none. In both cases the
                // change button stays disabled.
                extensions.showDialog("Error", jObj == null ? result : jObj.optString("message"), AppointmentDetails.this);
            }
            // This is outside the try, so the spinner goes away whether the load worked or not.
            progress_bar.setVisibility(View.GONE);
        }
    }
}
