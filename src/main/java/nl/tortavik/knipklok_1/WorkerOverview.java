/*
 * Activity that shows one worker's day schedule, with a spinner of available dates above a table
 * of time slots. onCreate builds the spinner adapter over three parallel lists and starts
 * getDates. getDates posts to the API in the background, then refills the lists from the payload
 * and re-attaches the adapter on the UI thread. When a spinner item is selected, its raw date key
 * is passed to a new getOverview task, which posts that date and draws one row per time slot into
 * overview_table. Both tasks call start_loading from their background thread and stop_loading when
 * they finish, so the spinner is disabled while a request is running.
 */
package nl.tortavik.knipklok_1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerOverview extends BaseActivity {

    /**
     * Preferences file "label", read by both tasks for the session token and the worker and barber
     * ids; getOverview also writes identifier_token into it.
     */
    SharedPreferences mPrefs;
    /**
     * Supplies api_url, getPostDataString for encoding the request body, and convertTime for
     * turning slot keys into display text.
     */
    Extensions extensions = new Extensions();
    Typeface lato_bold;
    Typeface lato_light;
    Typeface lato;

    ProgressBar progress_bar_overview;
    Spinner spinner_date;

    ArrayAdapter spinner_dates_adapter;
    /**
     * Three parallel lists indexed by spinner position: dates_array holds the shown label,
     * dateBools_array the "0"/"1" flag and dates_raw_array the yyyy-MM-dd key sent to the server.
     * getDates clears all three together and appends to all three in the same step, so they stay
     * the same length.
     */
    final ArrayList<String> dates_array = new ArrayList<String>();
    final ArrayList<String> dateBools_array = new ArrayList<String>();
    final ArrayList<String> dates_raw_array = new ArrayList<String>();

    /**
     * Raw yyyy-MM-dd key of the most recently selected spinner item.
     */
    String date_selected;

    /**
     * mPrefs and the views must be set up before getDates starts at the end, because that task
     * reads mPrefs and uses spinner_date.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_overview);
        this.mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        progress_bar_overview = findViewById(R.id.progress_bar_overview);

        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);
        lato = ResourcesCompat.getFont(this, R.font.lato);

        spinner_date = (Spinner) findViewById(R.id.spinner_date2);

        Button btnBack = findViewById(R.id.main_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dashboard is opened by explicit class name; this activity is not finished
                // here, so it stays below the dashboard on the back stack.
                Intent hpIntent = new Intent();
                hpIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerDashboard");
                startActivity(hpIntent);
            }
        });

        // The adapter reads dates_array for its labels and dateBools_array for its colors, so both
        // lists must hold an entry for every position.
        this.spinner_dates_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.dates_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view is reused for its text, and only the text color is changed.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (isRed(position)) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                return textView;
            }

            // True only when the flag is exactly "0"; "1" or any other value gives white text.
            public boolean isRed(int position) {
                if (dateBools_array.get(position).equals("0")) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is, and a new one is inflated only when none is
                // supplied.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }

                TextView textView = convertView.findViewById(android.R.id.text1);
                // The label is set here directly because the row may have been inflated by this
                // method instead of the base class.
                textView.setText(dates_array.get(position));
                textView.setPadding(20, 30, 20, 30);
                // Even positions get #303030 and odd positions #3F3F3F, so position 0 is darker,
                // position 1 lighter, and so on in stripes.
                if ((position & 1) == 0) {
                    textView.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    textView.setBackgroundColor(Color.parseColor("#3F3F3F"));
                }

                if (isRed(position)) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.WHITE);
                }

                return convertView;
            }
        };
        spinner_dates_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_date.setAdapter(spinner_dates_adapter);
        spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner position maps to dates_raw_array, so the server receives the raw key and
                // not the shown label.
                date_selected = dates_raw_array.get(pos);
                // Every selection starts a new task; the table is cleared and redrawn when that
                // task finishes.
                new getOverview().execute(dates_raw_array.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // The spinner stays empty until this task fills the lists.
        new getDates().execute();
    }

    /**
     * Posted to the UI thread because both tasks call it from doInBackground, where views must not
     * be touched.
     */
    protected void start_loading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner_date.setEnabled(false);
                progress_bar_overview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from onPostExecute, which already runs on the UI thread; INVISIBLE hides the bar
     * while keeping its layout space.
     */
    protected void stop_loading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner_date.setEnabled(true);
                progress_bar_overview.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * jObj and json are static and shared by both tasks. getOverview.onPostExecute reads the first
     * payload element from its own JArray instead, as the next task may replace jObj first.
     */
    static JSONObject jObj = null;
    /**
     * Raw text of the last response read, overwritten by whichever task reads its reply last.
     */
    static String json = "";

    /**
     * Loads the list of selectable dates with their flags and refills the spinner.
     */
    public class getDates extends AsyncTask<String, Void, String> {
        String newJSONString;
        /**
         * Stays null when the request or parsing fails, which makes onPostExecute end in its catch
         * with the lists empty.
         */
        JSONArray JArray;

        @Override
        protected String doInBackground(String... params) {
            // The spinner is disabled and the progress bar shown before the network work starts.
            start_loading();
            try {
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(WorkerOverview.this);
                String security_token = mPrefs.getString("session_token", "");
                String worker_id = mPrefs.getString("worker_id", "");
                String barber_id = mPrefs.getString("barber_id", "");
                String user_type = mPrefs.getString("user_type", "");

                URL url = new URL(extensions.api_url);
                JSONObject jsonParam = new JSONObject();
                // The func field chooses the server operation; the request also carries barber and
                // worker ids, both tokens, and device_type "2".
                jsonParam.put("func", "getCalendarDatesOverviewPage");
                jsonParam.put("barberid", barber_id);
                jsonParam.put("workerid", worker_id);
                jsonParam.put("security_token", security_token);
                jsonParam.put("identifier_token", identifier_token);
                jsonParam.put("device_type", "2");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout is caught below and
                // turned into an "Exception: ..." result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(extensions.getPostDataString(jsonParam));

                // The body is flushed and the streams closed before getResponseCode, which is what
                // sends the request and waits for the reply.
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // Any status other than 200 returns a "false : code" string and leaves JArray
                // null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");

                    // Only the first line of the reply is read, so the whole JSON reply must be on
                    // a single line.
                    String line = in.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();

                    Log.e("respo", sb.toString());

                    json = sb.toString();

                    try {
                        jObj = new JSONObject(json);
                        // The payload is read as text and then parsed a second time into an array.
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);
                        // onPostExecute works from JArray and does not use this returned string.
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }

        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // All three lists are cleared before refilling so positions stay aligned across them.
            dates_array.clear();
            dates_raw_array.clear();
            dateBools_array.clear();

            try {
                // Each array element is an object whose keys are yyyy-MM-dd dates with a "0" or
                // "1" value, and it may also contain a checkFullAuth key.
                for (int i = 0; i < JArray.length(); ++i) {
                    JSONObject dates_object = null;

                    try {
                        dates_object = JArray.getJSONObject(i);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // If getJSONObject failed, dates_object is null and keys() throws. The outer
                    // catch then ends the whole loop, and only the dates added so far are kept.
                    Iterator<String> keys = dates_object.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        String value = dates_object.optString(key);

                        Log.e("key", key);
                        Log.e("value", value);

                        // Keys other than checkFullAuth whose value is exactly "0" or "1" become
                        // spinner entries; any other value skips the key.
                        if (!key.equals("checkFullAuth") && (value.equals("0") || value.equals("1"))) {
                            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // A key that isn't in yyyy-MM-dd form throws ParseException, which the
                            // outer catch handles by ending the loop; entries added before it
                            // remain, and all three lists stay aligned.
                            Date date = inFormat.parse(key);
                            // Pattern gives the full weekday name, a two-digit day and the full
                            // month name, in the default locale.
                            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE dd MMMM");
                            String shown_date = outFormat.format(date);

                            // Capitalizes the first letter, since some locales give lowercase
                            // weekday names.
                            shown_date = shown_date.substring(0, 1).toUpperCase() + shown_date.substring(1);

                            dates_array.add(shown_date);
                            dates_raw_array.add(key);
                            dateBools_array.add(value);
                        }
                    }

                    Log.e("e_val", "row added 2");
                }

                // Setting the adapter again makes the spinner rebuild its items from the refilled
                // lists.
                spinner_dates_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_date.setAdapter(spinner_dates_adapter);

                stop_loading();
            } catch (Exception ignored) {
            }

            // Runs on every path, so the spinner is re-enabled even after a failure in the loop.
            stop_loading();
            Log.e("e_val", "DOONEEE");
        }
    }

    /**
     * Sized in getOverview.onPostExecute to the payload length by 3.
     */
    String[][] data_array;

    /**
     * Loads the schedule for one date and draws it as rows in overview_table.
     */
    public class getOverview extends AsyncTask<String, Void, String> {
        String newJSONString;
        JSONArray JArray;

        @Override
        protected String doInBackground(String... params) {
            start_loading();
            // The caller must pass the raw yyyy-MM-dd key as the only parameter.
            String date = params[0];

            try {
                String identifier_token = FirebaseUtils.getFcmTokenBlocking(WorkerOverview.this);
                String security_token = mPrefs.getString("session_token", "");
                String worker_id = mPrefs.getString("worker_id", "");
                String barber_id = mPrefs.getString("barber_id", "");
                String user_type = mPrefs.getString("user_type", "");

                // commit writes synchronously, which is acceptable here because this runs on the
                // background thread.
                mPrefs.edit().putString("identifier_token", identifier_token).commit();

                URL url = new URL(extensions.api_url);
                JSONObject jsonParam = new JSONObject();
                // Unlike getDates, this request sends the worker id and the date but no barber id.
                jsonParam.put("func", "mobileOverview");
                jsonParam.put("workerid", worker_id);
                jsonParam.put("date", date);
                jsonParam.put("security_token", security_token);
                jsonParam.put("identifier_token", identifier_token);
                jsonParam.put("device_type", "2");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(extensions.getPostDataString(jsonParam));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");

                    String line = in.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();

                    Log.e("respo", sb.toString());

                    json = sb.toString();

                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);
                        // If the payload array is empty or its first element isn't an object, this
                        // throws after JArray is already set, so onPostExecute fails again at
                        // getJSONObject(0) and leaves the table empty.
                        jObj = JArray.getJSONObject(0);
                        return newJSONString;
                    } catch (JSONException parseException) {
                        Log.e("JSON Parser", "Error parsing data " + parseException.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception requestException) {
                Log.e("respo3", String.valueOf(requestException.getMessage()));
                return new String("Exception: " + requestException.getMessage());
            }
        }

        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            TableLayout table = (TableLayout) findViewById(R.id.overview_table);
            // Previous rows are removed first, so a failed load leaves an empty table.
            table.removeAllViews();

            Log.e("print jarray:", String.valueOf(this.JArray));

            // Request or parsing failed: nothing to show
            if (this.JArray == null) {
                stop_loading();
                return;
            }

            data_array = new String[this.JArray.length()][3];

            try {
                // Each key of the first payload element is a time slot, and rows are drawn in the
                // order names() returns them. The separator logic below compares each slot with
                // the next key in this order.
                // This task's own first element: another task may have replaced the shared jObj.
                JSONObject jObj = this.JArray.getJSONObject(0);
                JSONArray slot_times = jObj.names();

                int t;
                String next_row_color;

                for (t = 0; t < slot_times.length(); ++t) {
                    // Color of the next row, used to draw a separator before a dark_orange block
                    next_row_color = "";
                    String slot_time = slot_times.getString(t);
                    // The last slot has no successor, so next_row_color stays "" and no separator
                    // before a dark_orange block is drawn for it.
                    if (t < slot_times.length() - 1) {
                        JSONObject next_row = jObj.getJSONObject(slot_times.getString(t + 1));
                        next_row_color = next_row.getString("color");
                    }

                    // Only the last two characters of the converted text are examined below, to
                    // find the quarter-hour slots.
                    String timeText = extensions.convertTime(slot_time);
                    JSONObject time_row = jObj.getJSONObject(slot_time);
                    String row_color = time_row.getString("color");
                    String time_row_time_color = time_row.getString("time_color");
                    String time_row_name = time_row.optString("clientname");
                    String isLast = time_row.optString("last");
                    TableRow row = new TableRow(getApplicationContext());
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(params);
                    table.setColumnStretchable(1, true);

                    RelativeLayout relative_layout = new RelativeLayout(getApplicationContext());
                    RelativeLayout relative_layout_small = new RelativeLayout(getApplicationContext());
                    relative_layout.setPadding(0, 0, 0, 0);
                    relative_layout.setGravity(Gravity.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams params_rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relative_layout.setLayoutParams(params_rel);
                    relative_layout_small.setLayoutParams(params_rel);

                    // Time column is 140 px wide; the horizontal lines are 2 px tall and the
                    // vertical line is 2 px wide.
                    RelativeLayout.LayoutParams rel_time_tv = new RelativeLayout.LayoutParams(140, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams rel_client_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rel_time_tv.height);
                    RelativeLayout.LayoutParams rel_small_time = new RelativeLayout.LayoutParams(rel_time_tv.width, 2);
                    RelativeLayout.LayoutParams rel_small_client = new RelativeLayout.LayoutParams(rel_client_tv.width, 2);
                    RelativeLayout.LayoutParams rel_height_row = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);

                    TextView time_tv = new TextView(getApplicationContext());
                    // Math.max keeps substring valid for text shorter than two characters. For a
                    // slot shown as 09:15 this gives "15", so the cell gets no label; 09:30 keeps
                    // its label, so only full and half hours are labelled.
                    String minutes = timeText.substring(Math.max(timeText.length() - 2, 0));
                    if (!minutes.equals("15") && !minutes.equals("45")) {
                        time_tv.setText(timeText);
                    }

                    time_tv.setTextSize(16);
                    time_tv.setTypeface(lato);
                    time_tv.setPadding(10, 4, 10, 4);
                    // Time text is white only for the value "white"; any other value gives black.
                    if (time_row_time_color.equals("white")) {
                        time_tv.setTextColor(Color.WHITE);
                    } else {
                        time_tv.setTextColor(Color.BLACK);
                    }

                    time_tv.setBackgroundColor(Color.parseColor("#38845b"));
                    // Generated ids are needed because the RelativeLayout rules below position
                    // views relative to these cells.
                    time_tv.setId(View.generateViewId());
                    time_tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    relative_layout.addView(time_tv, rel_time_tv);
                    TextView client_tv = new TextView(getApplicationContext());
                    client_tv.setText(time_row_name);
                    client_tv.setTextSize(16);
                    client_tv.setTypeface(lato);
                    client_tv.setPadding(10, 4, 10, 4);
                    client_tv.setTextColor(Color.BLACK);
                    // Client cell color: orange gives #faf3c3, dark_orange #e0daaf, grey #666666,
                    // and anything else white.
                    if (row_color.equals("orange")) {
                        client_tv.setBackgroundColor(Color.parseColor("#faf3c3"));
                    } else {
                        if (row_color.equals("dark_orange")) {
                            client_tv.setBackgroundColor(Color.parseColor("#e0daaf"));
                        } else if (row_color.equals("grey")) {
                            client_tv.setBackgroundColor(Color.parseColor("#666666"));
                        } else {
                            client_tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }

                    client_tv.setId(View.generateViewId());
                    client_tv.setGravity(Gravity.CENTER_VERTICAL);
                    // The client cell sits to the right of the time cell and fills the rest of
                    // the width.
                    rel_client_tv.addRule(RelativeLayout.RIGHT_OF, time_tv.getId());
                    relative_layout.addView(client_tv, rel_client_tv);
                    // At :15 and :45 slots a 2 px black line marks the bottom of the time cell, so
                    // half-hour steps are drawn as lines instead of labels.
                    if (minutes.equals("15") || minutes.equals("45")) {
                        // The line sits on the bottom edge of the time cell.
                        rel_small_time.addRule(RelativeLayout.ALIGN_BOTTOM, time_tv.getId());
                        TextView small_line_tv = new TextView(getApplicationContext());
                        small_line_tv.setBackgroundColor(Color.BLACK);
                        relative_layout.addView(small_line_tv, rel_small_time);
                        // The client cell gets the quarter line only when the row is neither
                        // dark_orange nor the last of its block, so a run of dark_orange rows is
                        // not split by quarter lines.
                        if (!row_color.equals("dark_orange") && !isLast.equals("true")) {
                            rel_small_client.addRule(RelativeLayout.ALIGN_BOTTOM, client_tv.getId());
                            // The line starts at the client cell's start edge.
                            rel_small_client.addRule(RelativeLayout.ALIGN_START, client_tv.getId());
                            TextView small_line_tv1 = new TextView(getApplicationContext());
                            small_line_tv1.setBackgroundColor(Color.BLACK);
                            relative_layout.addView(small_line_tv1, rel_small_client);
                        }
                    }

                    // A row flagged last="true" gets a line under its client cell, closing its
                    // block.
                    if (isLast.equals("true")) {
                        rel_small_client.addRule(RelativeLayout.ALIGN_BOTTOM, client_tv.getId());
                        rel_small_client.addRule(RelativeLayout.ALIGN_START, client_tv.getId());
                        TextView small_line_tv = new TextView(getApplicationContext());
                        small_line_tv.setBackgroundColor(Color.BLACK);
                        relative_layout.addView(small_line_tv, rel_small_client);
                    }

                    // Draws a line before a dark_orange block starts. For example, if a white row
                    // is followed by a dark_orange row, the white row gets a line along the bottom
                    // of its client cell.
                    if (!row_color.equals("dark_orange") && next_row_color.equals("dark_orange")) {
                        rel_small_client.addRule(RelativeLayout.ALIGN_BOTTOM, client_tv.getId());
                        rel_small_client.addRule(RelativeLayout.ALIGN_START, client_tv.getId());
                        TextView small_line_tv = new TextView(getApplicationContext());
                        small_line_tv.setBackgroundColor(Color.BLACK);
                        relative_layout.addView(small_line_tv, rel_small_client);
                    }

                    // A 2 px vertical line at the time cell's end edge, spanning its full height.
                    rel_height_row.addRule(RelativeLayout.ALIGN_END, time_tv.getId());
                    rel_height_row.addRule(RelativeLayout.ALIGN_BOTTOM, time_tv.getId());
                    rel_height_row.addRule(RelativeLayout.ALIGN_TOP, time_tv.getId());
                    TextView row_end_tv = new TextView(getApplicationContext());
                    row_end_tv.setPadding(0, 0, 0, 0);
                    row_end_tv.setBackgroundColor(Color.BLACK);
                    relative_layout.addView(row_end_tv, rel_height_row);
                    // The RelativeLayout is added straight to the table as the row, one per slot
                    // in names() order.
                    table.addView(relative_layout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e("e_val", "DOONEEE");
            // Hides the progress bar and re-enables the spinner after drawing, whether the loop
            // finished or stopped early.
            stop_loading();
        }
    }
}
