/*
 * Home screen for a client: it greets by the stored first name and wires buttons to appointments,
 * barber search, settings, LandingPage, and a shortcut to the last barbershop kept in preferences.
 * onCreate reads the "label" preferences, sets up every button and starts getAppointmentsAmount.
 * That task gets a token from FirebaseUtils.getFcmTokenBlocking, stores it in the same preferences
 * and posts it to the API in the background. onPostExecute writes the returned appointment count
 * into the appointments button label.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class ClientDashboard extends BaseActivity {
    SharedPreferences mPrefs;
    Button my_appointments_button;
    Extensions extensions = new Extensions();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_dashboard);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        TextView welcome_text = findViewById(R.id.welcome_text);
        // With no stored first_name the default "" leaves the greeting as just "Welkom ".
        welcome_text.setText("Welkom " + mPrefs.getString("first_name", ""));

        //        my appointments button
        my_appointments_button = (Button) findViewById(R.id.my_appointments_button);
        my_appointments_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.MyAppointments");
                startActivity(ourIntent);
            }
        });

        //        search barber button
        Button search_barber = (Button) findViewById(R.id.search_barber);
        search_barber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.BarbersTable");
                startActivity(ourIntent);
            }
        });

        //settings
        Button settings = (Button) findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.ClientSettings");
                startActivity(ourIntent);
            }
        });

        //        main back button
        Button main_back_button = (Button) findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes synchronously, so user_level is stored as "0" before LandingPage
                // is started.
                mPrefs.edit().putString("user_level", "0").commit();
                Intent ourIntent = new Intent();
                ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.LandingPage");
                startActivity(ourIntent);
            }
        });

//        last used barbershop
        String last_used_barbershop_id = mPrefs.getString("last_used_barbershop_id", "");
        String last_used_barbershop_name = mPrefs.getString("last_used_barbershop_name", "");
        String last_used_barbershop_city = mPrefs.getString("last_used_barbershop_city", "");
        TextView last_chosen_barber_text = (TextView) findViewById(R.id.last_chosen_barber_text);
        Button last_chosen_barber_button = (Button) findViewById(R.id.last_chosen_barber_button);
        last_chosen_barber_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.BarbershopPage");
                ourIntent.putExtra("barbershop_id", last_used_barbershop_id);
                ourIntent.putExtra("barbershop_name", last_used_barbershop_name);
                ourIntent.putExtra("barbershop_city", last_used_barbershop_city);
                startActivity(ourIntent);
            }
        });

        // The shortcut and its label are hidden when isNull holds for the stored id; otherwise the
        // button shows the saved shop name.
        if (extensions.isNull(last_used_barbershop_id)) {
            last_chosen_barber_button.setVisibility(View.GONE);
            last_chosen_barber_text.setVisibility(View.GONE);
        } else {
            last_chosen_barber_button.setText(last_used_barbershop_name);
            last_chosen_barber_button.setVisibility(View.VISIBLE);
            last_chosen_barber_text.setVisibility(View.VISIBLE);
        }
        // Started after all views are set up, since onPostExecute writes to
        // my_appointments_button.
        new getAppointmentsAmount().execute();
    }

    /**
     * Asks how many appointments belong to this device's token; the result is the payload text on
     * success or a failure message, and onPostExecute tells these apart only by whether the text
     * parses as an object.
     */
    public class getAppointmentsAmount extends AsyncTask<String, Void, String> {
        JSONArray JArray;
        String newJSONString;
        @Override
        protected String doInBackground(String... params) {
            try {

                // Fetched inside doInBackground, off the UI thread, and saved under
                // identifier_token before the request, so it stays stored even when the request
                // later fails.
                String token = FirebaseUtils.getFcmTokenBlocking(ClientDashboard.this);
                mPrefs.edit().putString("identifier_token", token).commit();

                URL url = new URL(extensions.api_url);

                JSONObject jsonData = new JSONObject();
                jsonData.put("func", "getAppointmentsCountByIdentifierToken");
                jsonData.put("identifier_token", token);

                Log.e("params", jsonData.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                // Same 15000 ms connect and read timeouts as elsewhere; a timeout ends in the
                // outer catch with an "Exception: ..." result.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION_TOKEN");
                urlConnection.setRequestMethod("POST"); //set request method to POST
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

//                set outputstream to connection
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(jsonData)); //pass jsonObject to get PostDataColumns
                // flush and close send the whole body before getResponseCode waits for the reply.
                writer.flush();
                writer.close();
                os.close();

//                perform an action on response
                int responseCode=urlConnection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK){
                    BufferedReader in = new
                            BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is read
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();

                    Log.e("respo", sb.toString());
                    json = sb.toString();

                    // try parse the string to a JSON object
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        // Parsing the payload again checks that it is itself a JSON object; e.g.
                        // {"payload":"{\"appointment_counter\":2}"} passes and returns
                        // {"appointment_counter":2}, while any other text returns the failure
                        // string.
                        jObj = new JSONObject(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                    return newJSONString;
                }else{
                    Log.e("respo2", "Wat si dit");
                    // e.g. a 500 status returns "false : 500".
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            //this method will be running on UI thread
            super.onPostExecute(result);

            try {
                // The value comes from this request's payload, result. If that key is missing,
                // optString gives "" and the button shows "Mijn afspraken ()". A failure string
                // does not parse, and the catch leaves the label unchanged.
                JSONObject jObj = new JSONObject(result);
                String total_appointments = jObj.optString("appointment_counter");

                my_appointments_button.setText("Mijn afspraken (" + total_appointments + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static fields shared by all ClientDashboard instances; each run of doInBackground overwrites
     * them and leaves the payload object in jObj, while onPostExecute works on its own local jObj
     * that shadows this one.
     */
    static JSONObject jObj;
    static String json = "";
}
