/*
 * Lists the appointments that belong to this install's messaging token and opens
 * AppointmentDetails for the one tapped. onCreate starts getAppointments. Its doInBackground gets
 * the token, saves it as identifier_token, posts getAppointmentsByIdentifierToken and parses the
 * payload into JArray. onPostExecute then rebuilds the table from JArray on the main thread and
 * fills the appointments array in the same order as the rows. Each row's click listener reads its
 * own entry from that array, and any failure ends in a single "Geen data gevonden" row.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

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
 * Lists the client's own appointments, found by this install's identifier token. Tapping a row
 * opens AppointmentDetails for it.
 */
public class MyAppointments extends BaseActivity {
    SharedPreferences mPrefs;
    Extensions extensions = new Extensions();
    ProgressBar progress_bar;
    /**
     * Loaded once in onCreate and applied to the name and detail texts of every row.
     */
    Typeface lato_bold, lato_light;
    /** One row per appointment: appointment_id, barberid, shopname, city. */
    String[][] appointments;
    static JSONObject jObj = null;
    static String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointments);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);

        Button main_back_button = (Button) findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ourIntent = new Intent();
                ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientDashboard");
                startActivity(ourIntent);
            }
        });

        // Started from onCreate, so the list is fetched again each time the screen is created.
        new getAppointments().execute();
    }

    public class getAppointments extends AsyncTask<String, Void, String> {
        JSONArray JArray;
        String newJSONString;

        @Override
        protected String doInBackground(String... params) {
            try {
                String token = FirebaseUtils.getFcmTokenBlocking(MyAppointments.this);
                // The token is stored before the request, so it is saved even if the request later
                // fails. commit writes synchronously, which is acceptable here because this runs
                // off the main thread.
                mPrefs.edit().putString("identifier_token", token).commit();

                URL url = new URL(extensions.api_url);
                JSONObject jsonData = new JSONObject();
                // Only the token says whose appointments are wanted; no appointment or shop id is
                // sent.
                jsonData.put("func", "getAppointmentsByIdentifierToken");
                jsonData.put("identifier_token", token);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION_TOKEN");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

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
                    // A body with no line at all becomes an empty text. The JSONObject constructor
                    // rejects that, so the call returns the fixed error text.
                    json = line == null ? "" : line;
                    try {
                        // The payload is JSON text: an array of appointments, or false for none.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        return "watttgebeurter : ";
                    }
                    return newJSONString;
                } else {
                    // For example, a 500 gives "false : 500". JArray stays null, so the screen
                    // shows the fallback row.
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
            TableLayout appointments_table = (TableLayout) findViewById(R.id.appointments_table);
            // Clears earlier rows so that running the task again does not stack a second copy of
            // the list.
            appointments_table.removeAllViews();

            try {
                // JArray is null when there is no list; length() then throws and the catch shows
                // "Geen data gevonden".
                appointments = new String[JArray.length()][4];
                // Rows are built in list order, so row i and appointments[i] always describe the
                // same appointment.
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject obj = JArray.getJSONObject(i);
                    appointments[i][0] = obj.getString("appointment_id");
                    // If an entry lacks any of these keys, getString throws. The rows built so far
                    // stay, and the catch adds the fallback row after them. For example, a failure
                    // at the third entry leaves two appointment rows followed by "Geen data
                    // gevonden".
                    appointments[i][1] = obj.getString("barberid");
                    appointments[i][2] = obj.getString("shopname");
                    appointments[i][3] = obj.getString("city");

                    LinearLayout row = new LinearLayout(getApplicationContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setBackgroundColor(Color.WHITE);

                    TextView shop_view = new TextView(getApplicationContext());
                    shop_view.setText(obj.getString("shopname"));
                    // setTextSize with a plain number is in sp, while the setPadding values are
                    // raw pixels.
                    shop_view.setTextSize(20);
                    shop_view.setTypeface(lato_bold);
                    shop_view.setPadding(20, 20, 20, 4);
                    shop_view.setTextColor(Color.BLACK);
                    row.addView(shop_view);

                    TextView when_view = new TextView(getApplicationContext());
                    // convertDate and convertTime return their input unchanged when it does not
                    // parse, so an odd value still shows as the server sent it.
                    when_view.setText(extensions.convertDate(obj.getString("date")) + " " + extensions.convertTime(obj.getString("time")));
                    when_view.setTypeface(lato_light);
                    when_view.setPadding(20, 4, 20, 4);
                    when_view.setTextColor(Color.BLACK);
                    row.addView(when_view);

                    TextView what_view = new TextView(getApplicationContext());
                    what_view.setText(obj.getString("treatment_name") + " - " + obj.getString("workername"));
                    what_view.setTypeface(lato_light);
                    what_view.setPadding(20, 4, 20, 20);
                    what_view.setTextColor(Color.BLACK);
                    row.addView(what_view);

                    View hl = new View(getApplicationContext());
                    // A black bar 10 pixels high and as wide as the row closes each row and
                    // separates it from the next.
                    hl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
                    hl.setBackgroundColor(Color.BLACK);
                    row.addView(hl);

                    // Copied into a final local so that each listener keeps its own row index.
                    // Tapping the second row (i = 1) sends the values in appointments[1].
                    final int id = i;
                    row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.AppointmentDetails");
                            // These extra names match the ones AppointmentDetails reads in
                            // onCreate; the shop id is taken from barberid.
                            intent.putExtra("appointment_id", appointments[id][0]);
                            intent.putExtra("barbershop_id", appointments[id][1]);
                            intent.putExtra("barbershop_name", appointments[id][2]);
                            intent.putExtra("barbershop_city", appointments[id][3]);
                            startActivity(intent);
                        }
                    });
                    appointments_table.addView(row);
                }
            } catch (Exception e) {
                TableRow new_tr = new TableRow(getApplicationContext());
                // Light grey at alpha 230 of 255 sets the fallback row apart from the white
                // appointment rows.
                new_tr.setBackgroundColor(Color.argb(230, 226, 229, 231));
                TextView tv = new TextView(getApplicationContext());
                tv.setText("Geen data gevonden");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setPadding(20, 20, 20, 20);
                new_tr.addView(tv);
                appointments_table.addView(new_tr);
            }
            // This is outside the try, so the spinner is hidden whether the list loaded or not.
            progress_bar.setVisibility(View.GONE);
        }
    }
}
