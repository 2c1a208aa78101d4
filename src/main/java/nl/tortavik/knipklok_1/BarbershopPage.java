/*
 * Shows one barbershop's details: onCreate hides every content box, reads the shop id, name and
 * city from the launching Intent, and starts four background tasks. Each task POSTs a func name
 * and barber_id to extensions.api_url, keeps the first response line and unwraps its "payload".
 * Its onPostExecute then fills views on the UI thread, reveals its box and hides its spinner, so
 * the page appears in parts. getBarbershopData also decides whether the appointment button, which
 * forwards the shop values to ChooseWorker, is enabled. All tasks overwrite the static jObj and
 * json, and they share the activity's fields.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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
 * Activity whose views are bound in onCreate and then filled by the four inner AsyncTasks.
 * setContentView must run before any task is constructed, because getTreatments and getWorkers
 * look up their TextViews in field initializers.
 */
public class BarbershopPage extends BaseActivity {
    /**
     * Shared by all four tasks: each doInBackground overwrites it with its parsed response
     * envelope, so its value at any moment depends on which task parsed last. Being static, it
     * also outlives this activity instance.
     */
    static JSONObject jObj = null;
    /**
     * Raw first response line of whichever task wrote last, overwritten the same way as jObj.
     */
    static String json = "";
    SharedPreferences mPrefs;
    /**
     * Supplies api_url, the form encoding of the POST parameters and the isNull and removelast3
     * helpers used by every task.
     */
    Extensions extensions = new Extensions();
    LinearLayout barbershop_info_box;
    LinearLayout opening_times_box;
    LinearLayout treatments_box;
    LinearLayout workers_box;
    LinearLayout instagram_box;
    ProgressBar progress_bar_opening_times;
    ProgressBar progress_bar_treatments;
    ProgressBar progress_bar_workers;
    String barbershop_id;
    String barbershop_name;
    String barbershop_city;
    /**
     * Assigned in getBarbershopData's onPostExecute before the appointment button can be enabled
     * there, so any click reaches ChooseWorker after this value has been read.
     */
    String treatment_extra_info;
    /**
     * Pixel size of the default display, read once at creation. getMedia uses the width to size
     * its images.
     */
    int screen_width;
    int screen_height;
    /**
     * Disabled in onCreate; only getBarbershopData enables it, and only when onlineappointment is
     * not "0".
     */
    Button make_appointment_button = null;
    /**
     * Notice shown in place of booking when online appointments are off; hidden until the shop
     * data says so.
     */
    TextView message_view4 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barbershop_page);
        // Display.getSize fills the Point with width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;


        this.progress_bar_opening_times = (ProgressBar) this.findViewById(R.id.progress_bar_opening_times);
        this.progress_bar_treatments = (ProgressBar) this.findViewById(R.id.progress_bar_treatments);
        this.progress_bar_workers = (ProgressBar) this.findViewById(R.id.progress_bar_overview);

        this.barbershop_info_box = (LinearLayout) this.findViewById(R.id.barbershop_info_box);
        this.opening_times_box = (LinearLayout) this.findViewById(R.id.opening_times_box);
        this.treatments_box = (LinearLayout) this.findViewById(R.id.treatments_box);
        this.workers_box = (LinearLayout) this.findViewById(R.id.workers_box);
        this.instagram_box = (LinearLayout) this.findViewById(R.id.instagram_box);

        // All five boxes start hidden and each is shown only by the onPostExecute of the task that
        // fills it, so a task that never finishes leaves its box hidden.
        this.barbershop_info_box.setVisibility(View.GONE);
        this.opening_times_box.setVisibility(View.GONE);
        this.treatments_box.setVisibility(View.GONE);
        this.workers_box.setVisibility(View.GONE);
        this.instagram_box.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getStringExtra reads each key separately, so a bundle lacking one of them leaves that
        // field null. org.json's put drops a key given a null value, so a null id means the
        // requests carry no barber_id at all.
        if (bundle != null) {
            this.barbershop_id = getIntent().getStringExtra("barbershop_id");
            this.barbershop_name = getIntent().getStringExtra("barbershop_name");
            this.barbershop_city = getIntent().getStringExtra("barbershop_city");

            Log.e("barber_id", this.barbershop_id);
            Log.e("barbershop_name", this.barbershop_name);
            Log.e("barbershop_city", this.barbershop_city);
        } else {
            Log.e("no etra", "none");
        }

        Button main_back_button = this.findViewById(R.id.main_back_button);
        // Starts BarbersTable by explicit class name with no extras; this activity is not finished
        // here.
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.BarbersTable");
                startActivity(intent);
            }
        });

        this.message_view4 = (TextView) this.findViewById(R.id.message_view4);
        this.message_view4.setVisibility(View.GONE);

        this.make_appointment_button = (Button) this.findViewById(R.id.make_appointment_button);
        // The listener below is attached anyway, but it can only fire once getBarbershopData
        // enables the button.
        this.make_appointment_button.setEnabled(false);

        // The four shop values are read from the fields at click time, not when the listener is
        // created.
        this.make_appointment_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ChooseWorker");
                intent.putExtra("barbershop_id", barbershop_id);
                intent.putExtra("barbershop_name", barbershop_name);
                intent.putExtra("barbershop_city", barbershop_city);
                intent.putExtra("treatment_extra_info", treatment_extra_info);
                startActivity(intent);
            }
        });
        // The four tasks do not depend on each other. With plain execute(), AsyncTask runs them
        // one at a time on its shared serial executor by default, so each request waits for the
        // previous one to finish.
        new getBarbershopData().execute();
        new getTreatments().execute();
        new getWorkers().execute();
        new getMedia().execute();
    }

    /**
     * Fetches the shop record with func getBarbershopData. Its payload must be a JSON object, and
     * onPostExecute parses the returned string again to fill the header, address, opening times
     * and booking state.
     */
    public class getBarbershopData extends AsyncTask<String, Void, String> {
        String newJSONString;
        JSONArray JArray;

        /**
         * Returns the payload, which onPostExecute reads, or a status text that fails to parse
         * there.
         */
        protected String doInBackground(String... arg0) {
            try {
                // Each task opens its own connection; POST together with setDoOutput(true) sends
                // the form body written below.
                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "getBarbershopData");
                postDataParams.put("barber_id", barbershop_id);
                Log.e("params", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read timeout are 15000 ms. A server that does not
                // answer makes the call throw, and the outer catch returns an "Exception: ..."
                // text.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "API_AUTHORIZATION_PLACEHOLDER");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // getPostDataString turns the JSON params into the request body. The writer is
                // flushed and closed before getResponseCode so the whole body is sent first.
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Any status but 200 returns "false : <code>", e.g. "false : 500", which
                // onPostExecute cannot parse as JSON.
                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;

                    // Only the first line of the response is read
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {
                        // The envelope's "payload" is a string holding JSON. It is parsed once
                        // more only to check that it is an object; if it is not, the catch below
                        // runs and the status text is returned instead of the payload.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }

                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                // getMessage may be null, which gives the text "Exception: null".
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A JSON error or missing key stops the filling at that point. Views set before it
            // keep their new values, and the code after both catches still reveals the boxes.
            try {
                try {
                    // Read from this task's own payload: another task may have replaced the
                    // shared jObj before this runs.
                    JSONObject jObj = new JSONObject(result);
                    // getString throws for a missing key, so each of these keys is required; one
                    // missing key skips every view update after it.
                    String shopname = jObj.getString("shopname");
                    String phonenumber = jObj.getString("phonenumber");
                    treatment_extra_info = jObj.getString("treatment_extra_info");
                    String address1 = jObj.getString("address1");
                    String address2 = jObj.getString("address2");
                    String pincode = jObj.getString("pincode");
                    String city = jObj.getString("city");
                    String extra_info = jObj.getString("extrainfo");
                    // getString also returns a JSON number 0 as "0". Only that exact text disables
                    // booking; any other value, including an empty string, enables the button and
                    // hides the notice.
                    String onlineappointment=jObj.getString("onlineappointment");
                    if(onlineappointment.equals("0")){
                        make_appointment_button.setEnabled(false);
                        message_view4.setVisibility(View.VISIBLE);
                    }
                    else{
                        make_appointment_button.setEnabled(true);
                        message_view4.setVisibility(View.GONE);
                    }
                    // Keys day1 to day7 map in order to the seven opening_time_dayN views; which
                    // weekday each one is depends on the layout.
                    String day1from = jObj.getString("day1from");
                    String day1to = jObj.getString("day1to");
                    String day2from = jObj.getString("day2from");
                    String day2to = jObj.getString("day2to");
                    String day3from = jObj.getString("day3from");
                    String day3to = jObj.getString("day3to");
                    String day4from = jObj.getString("day4from");
                    String day4to = jObj.getString("day4to");
                    String day5from = jObj.getString("day5from");
                    String day5to = jObj.getString("day5to");
                    String day6from = jObj.getString("day6from");
                    String day6to = jObj.getString("day6to");
                    String day7from = jObj.getString("day7from");
                    String day7to = jObj.getString("day7to");
                    // Each time goes through extensions.removelast3 before the closed check and
                    // the display, so both see the trimmed value.
                    day1from = extensions.removelast3(day1from);
                    day1to = extensions.removelast3(day1to);
                    day2from = extensions.removelast3(day2from);
                    day2to = extensions.removelast3(day2to);
                    day3from = extensions.removelast3(day3from);
                    day3to = extensions.removelast3(day3to);
                    day4from = extensions.removelast3(day4from);
                    day4to = extensions.removelast3(day4to);
                    day5from = extensions.removelast3(day5from);
                    day5to = extensions.removelast3(day5to);
                    day6from = extensions.removelast3(day6from);
                    day6to = extensions.removelast3(day6to);
                    day7from = extensions.removelast3(day7from);
                    day7to = extensions.removelast3(day7to);
                    TextView opening_time_day1 = (TextView) findViewById(R.id.opening_time_day1);
                    // A day shows "Gesloten" when either end is reported null by
                    // extensions.isNull; otherwise it shows "from - to", e.g. "9" and "17" give "9
                    // - 17".
                    if (extensions.isNull(day1from) || extensions.isNull(day1to)) {
                        opening_time_day1.setText("Gesloten");
                    } else {
                        opening_time_day1.setText(day1from + " - " + day1to);
                    }
                    TextView opening_time_day2 = (TextView) findViewById(R.id.opening_time_day2);
                    if (extensions.isNull(day2from) || extensions.isNull(day2to)) {
                        opening_time_day2.setText("Gesloten");
                    } else {
                        opening_time_day2.setText(day2from + " - " + day2to);
                    }
                    TextView opening_time_day3 = (TextView) findViewById(R.id.opening_time_day3);
                    if (extensions.isNull(day3from) || extensions.isNull(day3to)) {
                        opening_time_day3.setText("Gesloten");
                    } else {
                        opening_time_day3.setText(day3from + " - " + day3to);
                    }
                    TextView opening_time_day4 = (TextView) findViewById(R.id.opening_time_day4);
                    if (extensions.isNull(day4from) || extensions.isNull(day4to)) {
                        opening_time_day4.setText("Gesloten");
                    } else {
                        opening_time_day4.setText(day4from + " - " + day4to);
                    }
                    TextView opening_time_day5 = (TextView) findViewById(R.id.opening_time_day5);
                    if (extensions.isNull(day5from) || extensions.isNull(day5to)) {
                        opening_time_day5.setText("Gesloten");
                    } else {
                        opening_time_day5.setText(day5from + " - " + day5to);
                    }
                    TextView opening_time_day6 = (TextView) findViewById(R.id.opening_time_day6);
                    if (extensions.isNull(day6from) || extensions.isNull(day6to)) {
                        opening_time_day6.setText("Gesloten");
                    } else {
                        opening_time_day6.setText(day6from + " - " + day6to);
                    }
                    TextView opening_time_day7 = (TextView) findViewById(R.id.opening_time_day7);
                    if (extensions.isNull(day7from) || extensions.isNull(day7to)) {
                        opening_time_day7.setText("Gesloten");
                    } else {
                        opening_time_day7.setText(day7from + " - " + day7to);
                    }
                    TextView tv_shopname = (TextView) findViewById(R.id.barbershop_name_textview);
                    tv_shopname.setText(shopname);
                    TextView tv_phone_number = (TextView) findViewById(R.id.phone_number_textview);
                    tv_phone_number.setText(phonenumber);
                    TextView tv_address1 = (TextView) findViewById(R.id.address1_textview);
                    // Address parts are joined with single spaces: address1 and address2 on one
                    // line, pincode and city on the next.
                    tv_address1.setText(address1 + " " + address2);
                    TextView tv_address2 = (TextView) findViewById(R.id.address2_textview);
                    tv_address2.setText(pincode + " " + city);
                    TextView tv_extra_info = (TextView) findViewById(R.id.extra_info_textview);
                    // Collapsed with GONE when isNull reports no extra info, so it takes no space;
                    // otherwise it is filled and made visible.
                    if (extensions.isNull(extra_info)) {
                        tv_extra_info.setVisibility(View.GONE);
                    } else {
                        tv_extra_info.setText(extra_info);
                        tv_extra_info.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val", "DOONEEE");
            // Runs whether or not parsing succeeded, so a failed load still stops the spinner and
            // shows whatever the views already held.
            barbershop_info_box.setVisibility(View.VISIBLE);
            opening_times_box.setVisibility(View.VISIBLE);
            progress_bar_opening_times.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches Instagram media with func getInstagramMedia; the request is built like
     * getBarbershopData's, but the payload must be a JSON array, which is kept in JArray for
     * onPostExecute.
     */
    public class getMedia extends AsyncTask<String, Void, String> {
        String newJSONString;
        JSONArray JArray;

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "getInstagramMedia");
                postDataParams.put("barber_id", barbershop_id);
                Log.e("params", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "API_AUTHORIZATION_PLACEHOLDER");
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

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;

                    // Only the first line of the response is read
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        // JArray is set only when the payload parses as an array. Otherwise it
                        // stays null, the loop in onPostExecute throws into its catch, and
                        // instagram_box stays hidden.
                        JArray = new JSONArray(newJSONString);
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }

                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared first, so the table holds only this result's rows.
            TableLayout media_table = (TableLayout) findViewById(R.id.media_table);
            media_table.removeAllViews();
            try {
                for (int i = 0; i < JArray.length(); i++) {
                    // Show at most six media items
                    if (i > 5) {
                        break;
                    } else {
                        // A row is built for each index below six, but it is added to the table
                        // only when a thumbnail URL was found, so fewer than six images may show.
                        TableRow dataRow = new TableRow(getApplicationContext());
                        dataRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        dataRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        // 8 dp converted to pixels gives the left and right padding; top and
                        // bottom get half by integer division, e.g. 21 px gives 10 px.
                        int padding = Extensions.convertDpIntoPx(BarbershopPage.this, 8);
                        dataRow.setPadding(padding, padding / 2, padding, padding / 2);
                        media_table.setColumnStretchable(1, true);
                        String thumbnail_url = null;

                        try {
                            // "images" and "standard_resolution" are read with optString and
                            // parsed again. A missing key yields "", new JSONObject("") throws,
                            // and thumbnail_url stays null, so that entry adds no row.
                            String stringimages = JArray.getJSONObject(i).optString("images");
                            JSONObject objectImages = new JSONObject(stringimages);
                            String stringstandard_resolution = objectImages.optString("standard_resolution");
                            JSONObject standard_resolution = new JSONObject(stringstandard_resolution);
                            thumbnail_url = standard_resolution.optString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!extensions.isNull(thumbnail_url)) {
                            ImageView iv = new ImageView(getApplicationContext());
                            iv.setAdjustViewBounds(true);
                            // Picasso resizes to width screen_width - 20 and target height 0,
                            // which keeps the aspect ratio; e.g. a 1080 px wide screen gives 1060
                            // px wide images. The load is asynchronous, so the row is added before
                            // its image arrives.
                            Picasso.get().load(thumbnail_url).resize(screen_width - 20, 0).into(iv);
                            dataRow.addView(iv, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            media_table.addView(dataRow);
                        }
                    }

                }
                // Reached only when the loop finishes without an exception; this task has no
                // spinner to hide.
                instagram_box.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val", "DOONEEE");
        }
    }

    /**
     * Fetches treatment names with func getTreatmentByBarberid and lists them one per line in
     * treatments_view.
     */
    public class getTreatments extends AsyncTask<String, Void, String> {
        /**
         * Looked up when the task object is created in onCreate, on the UI thread after
         * setContentView, so the view exists when onPostExecute writes to it.
         */
        TextView treatments_view = (TextView) findViewById(R.id.treatments_textview);
        String newJSONString;
        JSONArray JArray;

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "getTreatmentByBarberid");
                postDataParams.put("barber_id", barbershop_id);
                Log.e("params", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "API_AUTHORIZATION_PLACEHOLDER");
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

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;

                    // Only the first line of the response is read
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");

                        // The payload must be a JSON array; otherwise JArray stays null and the
                        // parse error falls to the catch below.
                        JArray = new JSONArray(newJSONString);
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }

                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Cleared before appending, so the text holds only this result.
                treatments_view.setText("");
                // If JArray is null the loop throws, the outer catch leaves the text empty, and
                // the box is still shown below.
                for (int i = 0; i < JArray.length(); i++) {
                    try {
                        // An entry without treatment_name is skipped by the inner catch without
                        // stopping the loop.
                        String treatment_name = JArray.getJSONObject(i).getString("treatment_name");
                        treatments_view.append(treatment_name);
                        // The separator goes only between entries: names A, B and C give "A", line
                        // break, "B", line break, "C", with nothing after the last.
                        if (i < JArray.length() - 1) {
                            treatments_view.append("\r\n");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val", "DOONEEE");
            // The box is shown and the spinner hidden whatever the outcome, as in
            // getBarbershopData.
            treatments_box.setVisibility(View.VISIBLE);
            progress_bar_treatments.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches worker names with func getAllWorkersBarbershopPage and lists them one per line,
     * leaving out entries that carry a random value.
     */
    public class getWorkers extends AsyncTask<String, Void, String> {
        /**
         * Found when the task is constructed in onCreate, like treatments_view.
         */
        TextView workers_textview = (TextView) findViewById(R.id.workers_textview);
        String newJSONString;
        JSONArray JArray;

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("func", "getAllWorkersBarbershopPage");
                postDataParams.put("barber_id", barbershop_id);
                Log.e("params", postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "API_AUTHORIZATION_PLACEHOLDER");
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

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;

                    // Only the first line of the response is read
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");

                        // As in getTreatments, only an array payload sets JArray.
                        JArray = new JSONArray(newJSONString);
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }

                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Cleared before appending, so only this result's names remain.
                workers_textview.setText("");
                for (int i = 0; i < JArray.length(); i++) {
                    try {
                        JSONObject jsonObj = JArray.getJSONObject(i);
                        // workername is required: an entry without it is skipped by the inner
                        // catch.
                        String workername = jsonObj.getString("workername");
                        // optString returns "" instead of throwing when the key is absent. Only
                        // entries whose random value extensions.isNull reports as null are listed.
                        String random = jsonObj.optString("random");
                        if (extensions.isNull(random)) {
                            workers_textview.append(workername);
                            if (i < JArray.length() - 1) {
                                workers_textview.append("\r\n");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val", "DOONEEE");
            // Shown with the spinner hidden even after a failed fetch, in which case the list is
            // empty.
            workers_box.setVisibility(View.VISIBLE);
            progress_bar_workers.setVisibility(View.GONE);
        }
    }

}
