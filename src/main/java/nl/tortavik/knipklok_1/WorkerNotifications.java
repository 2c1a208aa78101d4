/*
 * Shows a worker's event notifications as a table of tappable rows. On creation and on each
 * refresh tap it shows the progress bar and runs getNotifications, which POSTs the stored session
 * values to the API and parses the payload array. onPostExecute then rebuilds the table from that
 * array. The parsed array passes through the task's JArray field, and the row texts are kept in
 * the notifications matrix, which row click handlers read later to fill the extras for
 * NotificationDetail. start_loading is called before each execute and stop_loading runs at the end
 * of onPostExecute.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class WorkerNotifications extends BaseActivity {
    Button refresh_button;
    ProgressBar progress_bar;

    /**
     * Shared by all instances of this activity; doInBackground overwrites both with the latest raw
     * response line and the object parsed from it.
     */
    static JSONObject jObj = null;
    static String json = "";

    /**
     * One row per notification and 11 columns, filled in onPostExecute in this order: 0 message, 1
     * timestamp, 2 event, 3 info_label, then 4 to 10 the client and treatment fields.
     */
    String[][] notifications;

    SharedPreferences mPrefs;
    Extensions extensions = new Extensions();

    Typeface lato_bold;
    Typeface lato_light;
    Typeface lato;
    Typeface font_awesome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_notifications);

        // Private preferences file holding the session values that doInBackground reads and sends
        // with each request.
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        refresh_button = (Button) findViewById(R.id.refresh_button);
        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);
        lato = ResourcesCompat.getFont(this, R.font.lato);
        font_awesome = ResourcesCompat.getFont(this, R.font.fontawesome_webfont);

        final Button main_back_button = (Button)findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // Opens WorkerDashboard by explicit class name; finish is not called, so this
                // activity stays on the back stack under it.
                i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerDashboard");
                startActivity(i);
            }
        });
        // Hiding the button before execute means no second task can be started from it until
        // stop_loading shows it again.
        refresh_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                start_loading();
                new getNotifications().execute();
            }
        });
        start_loading();

        new getNotifications().execute();
    }


    void start_loading() {
        // Show loading screen
        progress_bar.setVisibility(View.VISIBLE);
        refresh_button.setVisibility(View.GONE);
    }

    void stop_loading() {
        // Hide loading screen
        progress_bar.setVisibility(View.GONE);
        refresh_button.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground runs the request off the UI thread and onPostExecute builds the rows on it.
     * The parsed data travels in the JArray field, not in the returned string, which onPostExecute
     * does not read.
     */
    public class getNotifications extends AsyncTask<String, Void, String> {
        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            TableLayout table_result = (TableLayout) findViewById(R.id.notifications_table);
            // Clearing first makes a refresh replace the old rows instead of appending, and it
            // also drops a no-data row left by an earlier failed load.
            table_result.removeAllViews();
            // Try catch for getting the data properly
            try { // the part with loading the data
                // Get the length of the table to make the global variable table
                notifications = new String[JArray.length()][11];

                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject notification = null;
                    try {
                        notification = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        // notification stays null on failure, so the getString calls below throw
                        // NullPointerException rather than JSONException. That skips the inner
                        // catch and ends the loop in the outer one, leaving earlier rows in place
                        // with the no-data row after them.
                        e.printStackTrace();
                    }

                    // Declare the variables from the JSON
                    String message = null;
                    String timestamp = null;
                    String event = null;
                    String info_label = null;

                    // try catch for the data from the JSON
                    try {
                        // Keys are read in this order. A missing one throws JSONException and
                        // leaves it and every later local and column null. The row is still drawn
                        // unless event, or info_label for a create event, is left null; its
                        // matches call below then throws into the outer catch.
                        message = notification.getString("message");
                        timestamp = notification.getString("timestamp");
                        event = notification.getString("event");
                        info_label = notification.getString("info_label");

                        // Copies are kept because the click handler runs long after these locals
                        // are gone and finds its data only by row index.
                        notifications[i][0] = notification.getString("message");
                        notifications[i][1] = notification.getString("timestamp");
                        notifications[i][2] = notification.getString("event");
                        notifications[i][3] = notification.getString("info_label");
                        notifications[i][4] = notification.getString("clientname");
                        notifications[i][5] = notification.getString("clientphone");
                        notifications[i][6] = notification.getString("clientmail");
                        notifications[i][7] = notification.getString("treatment_name");
                        notifications[i][8] = notification.getString("treatment_price");
                        notifications[i][9] = notification.getString("clientdateOrg");
                        notifications[i][10] = notification.getString("clienttime");



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Component to use in this function
                    // ids for the components
                    int id = i;
                    TableRow row = new TableRow(getApplicationContext());
                    row.setLayoutParams(new TableRow.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    // Called on every pass with the same column, which has the same effect as
                    // setting it once before the loop.
                    table_result.setColumnStretchable(1, true);

                    // Create relative layout all the time
                    RelativeLayout rel = new RelativeLayout(getApplicationContext());
                    rel.setLayoutParams(new RelativeLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                    rel.setBackgroundColor(Color.argb(255, 255, 255, 255));

                    // Create relative visual component
                    RelativeLayout.LayoutParams timestamp_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams message_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Every row's icon gets the same fixed width, so the message placed right of
                    // it starts at the same position in each row.
                    RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(extensions.convertDpIntoPx(WorkerNotifications.this, 34), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams thekla_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // components for the row layout
                    TextView info_label_view = new TextView(getApplicationContext()); // The info label below the message
                    info_label_view.setText("");
                    TextView timestamp_view = new TextView(getApplicationContext()); // Only date and time
                    TextView event_icon = new TextView(getApplicationContext()); // Icon for the event

                    // Set message
                    if (event.matches("create")) {
                        event_icon.setText("\uf00c");
                        info_label_view.setText(info_label);

                        // A label other than these three is still shown, but in the TextView's
                        // default colour; !! has no special characters in a regex, so it matches
                        // only the literal text.
                        if (info_label.matches("OK")) {
                            info_label_view.setTextColor(Color.parseColor("#38855c"));
                        }
                        else if(info_label.matches("NEW")) {
                            info_label_view.setTextColor(Color.parseColor("#0d08f8"));
                        }
                        else if(info_label.matches("!!")) {
                            info_label_view.setTextColor(Color.parseColor("#f80707"));
                        }
                    }
                    else if(event.matches("update_time")) {
                        event_icon.setText("\uf044");

                    }
                    else if(event.matches("delete")) {
                        event_icon.setText("\uf1f8");

                    }
                    else {
                        event_icon.setText("");
                    }

                    // Event icon lay out
                    event_icon.setTextSize(20);
                    icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
                    event_icon.setTypeface(font_awesome);
                    event_icon.setPadding(20, 20, 0, 20);
                    event_icon.setTextColor(Color.parseColor("#000000"));

                    // Time and icon
                    int icon_id = View.generateViewId();
                    event_icon.setId(icon_id);
                    message_params.addRule(
                            RelativeLayout.RIGHT_OF, icon_id);

                    // Info thekla message
                    TextView info_message = new TextView(getApplicationContext()); // The message text
                    info_message.setText(message);
                    info_message.setTextSize(16);
                    info_message.setTypeface(lato);
                    info_message.setPadding(10, 20, 20, 8);
                    info_message.setTextColor(Color.parseColor("#000000"));

                    // Info timestamp
                    int message_id = View.generateViewId();
                    info_message.setId(message_id);
                    // Both the timestamp (right edge) and the info label (centred) are placed
                    // below the message, so they share the line under the message text.
                    timestamp_params.addRule(
                            RelativeLayout.BELOW, message_id);
                    timestamp_params.addRule(
                            RelativeLayout.ALIGN_PARENT_RIGHT);

                    // Timestamp
                    timestamp_view.setText(timestamp);
                    timestamp_view.setTypeface(lato_light);
                    timestamp_view.setPadding(20, 8, 20, 20);
                    timestamp_view.setTextColor(Color.parseColor("#000000"));
                    // Info label formatting
                    info_label_view.setTextSize(14);
                    thekla_params.addRule(
                            RelativeLayout.BELOW, message_id);
                    thekla_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    info_label_view.setTypeface(lato_bold);
                    info_label_view.setPadding(20, 8, 10, 20);

                    //populate relative layout
                    rel.addView(event_icon, icon_params);
                    rel.addView(info_message, message_params);
                    rel.addView(timestamp_view, timestamp_params);
                    rel.addView(info_label_view, thekla_params);
                    // Add "line" between rows
                    View space = new View(getApplicationContext());
                    // This 10-pixel black view gets no RelativeLayout rules, so it sits at the
                    // top-left of the entry across its full width and acts as the separator from
                    // the entry above.
                    space.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 10));
                    space.setBackgroundColor(Color.rgb(0, 0, 0));
                    rel.addView(space);
                    Log.e("step", "6");
                    // At tap time, the listener copies this row's stored columns into extras by
                    // key and opens NotificationDetail by explicit class name.
                    rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClassName("nl.tortavik.knipklok_1","nl.tortavik.knipklok_1.NotificationDetail");
                            i.putExtra("clientname", notifications[id][4]);
                            i.putExtra("clientphone", notifications[id][5]);
                            i.putExtra("clientmail", notifications[id][6]);
                            i.putExtra("treatment_name", notifications[id][7]);
                            i.putExtra("treatment_price", notifications[id][8]);
                            i.putExtra("clientdateOrg", notifications[id][9]);
                            i.putExtra("clienttime", notifications[id][10]);
                            i.putExtra("message", notifications[id][0]);
                            i.putExtra("event", notifications[id][2]);
                             startActivity(i);
                        }
                    });
                    // Add row to table
                    table_result.addView(rel);
                    Log.e("e_val", "row added 1");

                }
            } catch (Exception e) { // end table loading and set no entry found
                // Any exception in the loop ends it here, for example a null JArray or a null
                // event. Rows already added stay, and this grey row with the no-data text is
                // appended after them.
                TableRow row = new TableRow(getApplicationContext());
                row.setLayoutParams(new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
                row.setBackgroundColor(Color.argb(230, 226, 229, 231));
                TextView text = new TextView(getApplicationContext());
                text.setText("Geen data gevonden");
                text.setTextColor(Color.parseColor("#000000"));
                text.setTextSize(16);
                text.setPadding(20, 20, 20, 20);
                row.addView(text);
                table_result.addView(row);
            } // End catch for geen data gevonden
            // Stop loading
            stop_loading();
            Log.e("e_val", "DOONEEE");


        }

        @Override
        protected String doInBackground(String... strings) {
            // web services will be loaded here
            try {
                // Runs before the request on the background thread; the result is saved in
                // preferences and also sent as identifier_token.
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(WorkerNotifications.this);

                // A missing preference falls back to an empty string, which is still sent in the
                // request.
                String security_token = mPrefs.getString("session_token", "");
                String worker_id = mPrefs.getString("worker_id", "");
                String barber_id = mPrefs.getString("barber_id", "");
                String type = mPrefs.getString("user_type", "");
                // commit writes synchronously, and this method runs off the UI thread.
                mPrefs.edit().putString("identifier_token", identifier_token).commit();

                URL url = new URL(extensions.api_url);
                // These fields are turned into the POST body by extensions.getPostDataString and
                // written as UTF-8 below.
                JSONObject obj = new JSONObject();
                obj.put("func", "getLogEventsBarbershop");
                obj.put("barberid", barber_id);
                obj.put("workerid",worker_id);
                obj.put("type", type);
                obj.put("security_token", security_token);
                obj.put("identifier_token", identifier_token);
                obj.put("device_type", "2");
                // Open a HTTP connection to the URL
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 seconds. Exceeding either one throws, which ends in the outer
                // catch with an Exception result and JArray left null.
                urlConn.setReadTimeout(15000 /* milliseconds */);
                urlConn.setConnectTimeout(15000 /* milliseconds */);
                urlConn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                urlConn.setRequestMethod("POST");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);

                // The body must be written and the stream closed before getResponseCode, which
                // completes the request and waits for the status line.
                OutputStream os = urlConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(obj));
                writer.flush();
                writer.close();
                os.close();
                // Now read the data.

                int responseCode = urlConn.getResponseCode();

                // Any status other than 200 skips parsing and leaves JArray null, so onPostExecute
                // shows only the no-data row.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader( new InputStreamReader( urlConn.getInputStream() ));
                    StringBuffer sb = new StringBuffer("");
                    // Only the first line of the response is used
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();

                    try {
                        // The response line must be a JSON object with a payload key, read with
                        // getString and parsed as an array. Any failure in these three steps
                        // returns before JArray is assigned.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");

                        return new String("watttgebeurter : ");
                    }


                    // This text reaches onPostExecute as result, but the rows are built from
                    // JArray, which is set only on this path.
                    return newJSONString;

                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Network or URL failures land here, with JArray still null, so the table shows
                // the no-data row.
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }


        }
    }
}
