/*
 * Lets the user pick a day and a time slot for a treatment at a barbershop, then passes every
 * collected value to the confirmation screen or the waiting-list screen. onCreate reads the shop,
 * worker and treatment from the launching intent, sets up two spinners and starts two background
 * POST requests: one for the bookable days and one for the device's IP address. Choosing a day
 * clears the chosen time and starts a third request for that day's slots, which fills parallel
 * lists that the time spinner's listener reads by index. start_loading and stop_loading bracket
 * each request, and the continue button stays disabled until the IP request has returned.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

public class ChooseDatetime extends BaseActivity {
    /**
     * Supplies the API URL, the form encoding of each request's JSON params and the null checks on
     * strings used throughout this activity.
     */
    Extensions extensions = new Extensions();

    /**
     * Filled from the launching intent; most are copied into the extras of whichever screen is
     * opened next, so they must survive every step here.
     */
    String barbershop_id;
    String barbershop_name;
    String barbershop_city;
    String treatment_extra_info;
    /**
     * Can be replaced by the worker of the chosen time slot, which matters when a random barber
     * was asked for.
     */
    String worker_id;
    String worker_name;
    String treatment_id;
    String treatment_name;
    String appointment_id;
    /**
     * Set only by getIpAddress when its reply parses; otherwise it stays null and is forwarded as
     * null.
     */
    String ip_address;

    /**
     * When true, worker_id is replaced by "all" so that the day request covers every worker.
     */
    Boolean random_barber;

    /**
     * Taken from the chosen slot, not from the intent; they stay null until a real slot (not the
     * waiting-list entry) is selected.
     */
    String treatment_price;
    String treatment_duration;

    /**
     * appointment_date holds the raw yyyy-MM-dd key of the chosen day.
     */
    String appointment_date;
    /**
     * Holds the raw HH:mm:ss string of the chosen slot or the marker "waiting_list", and it is
     * reset to null whenever the day changes.
     */
    String appointment_time;

    ProgressBar progress_bar_datetime;

    // Spinners
    Spinner spinner_date;
    Spinner spinner_time;
    Button continue_button;

    SharedPreferences mPrefs;

    TextView message_view;

    // Array Adapters
    ArrayAdapter spinner_dates_adapter;
    /**
     * Both adapters wrap the lists below by reference, so the tasks fill those lists in place and
     * then set the adapter on its spinner again to redraw.
     */
    ArrayAdapter spinner_times_adapter;

    // Array Lists
    final ArrayList<String> dates_array = new ArrayList<String>();
    /**
     * Parallel with dates_array: at index i the three lists hold one day's display text, its
     * yyyy-MM-dd key and its "0"/"1" flag, so getDates clears and appends all three together.
     */
    final ArrayList<String> dates_raw_array = new ArrayList<String>();
    final ArrayList<String> dateBools_array = new ArrayList<String>();
    /**
     * Index i in each of these eight lists describes the same slot. When a day has no slots, only
     * times_array and times_raw_array receive the placeholder entry, so the other six stay empty.
     */
    final ArrayList<String> times_array = new ArrayList<String>();
    final ArrayList<String> times_raw_array = new ArrayList<String>();
    final ArrayList<String> worker_ids_array = new ArrayList<String>();
    final ArrayList<String> worker_names_array = new ArrayList<String>();
    final ArrayList<String> evening_price_bools_array = new ArrayList<String>();
    final ArrayList<String> prices_array = new ArrayList<String>();
    final ArrayList<String> evening_times_array = new ArrayList<String>();
    final ArrayList<String> durations_array = new ArrayList<String>();

    //fonts
    Typeface lato_bold;
    Typeface lato_light;

    // JSON
    static JSONObject jObj = null;
    /**
     * Static, so every instance and all three tasks share them; each task overwrites them with the
     * latest reply it read.
     */
    static String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_datetime);

        // With no extras at all, the fields keep their defaults.
        if (getIntent().getExtras() != null) {
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            treatment_extra_info = getIntent().getStringExtra("treatment_extra_info");
            worker_id = getIntent().getStringExtra("worker_id");
            worker_name = getIntent().getStringExtra("worker_name");
            treatment_id = getIntent().getStringExtra("treatment_id");
            treatment_name = getIntent().getStringExtra("treatment_name");
            random_barber = getIntent().getBooleanExtra("random_barber", false);
            appointment_id = getIntent().getStringExtra("appointment_id");
        }
        // Only the day request reads worker_id as "all"; getTimes checks random_barber again
        // because a chosen slot can overwrite worker_id.
        if (random_barber) {
            worker_id = "all";
        }

        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        progress_bar_datetime = (ProgressBar) findViewById(R.id.progress_bar_datetime);

        spinner_date = (Spinner) findViewById(R.id.spinner_date);
        spinner_time = (Spinner) findViewById(R.id.spinner_time);

        message_view = findViewById(R.id.message_view);

        // Stays hidden until a chosen slot needs a notice about the waiting list or the evening
        // rate.
        message_view.setVisibility(View.GONE);

        Button main_back_button = (Button) findViewById(R.id.main_back_button);
        // Opens ChooseTreatment by explicit class name with the shop, worker and appointment
        // extras; treatment_id and treatment_name are not sent back.
        main_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ChooseTreatment");
                i.putExtra("barbershop_id", barbershop_id);
                i.putExtra("barbershop_name", barbershop_name);
                i.putExtra("barbershop_city", barbershop_city);
                i.putExtra("worker_id", worker_id);
                i.putExtra("worker_name", worker_name);
                i.putExtra("treatment_extra_info", treatment_extra_info);
                i.putExtra("random_barber", random_barber);
                i.putExtra("appointment_id", appointment_id);
                startActivity(i);
            }
        });

        continue_button = findViewById(R.id.continue_button);
        // Both branches send the same extras and differ only in the target: the "waiting_list"
        // marker leads to WaitingList, and any real slot leads to AppointmentConfirm.
        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until both a day and a time are set; the time is cleared on
                // every day change, so a stale slot from another day can't be sent.
                if (!extensions.isNull(appointment_time) && !extensions.isNull(appointment_date)) {
                    if (!appointment_time.equals("waiting_list")) {
                        Intent i = new Intent();
                        i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.AppointmentConfirm");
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
                    } else if (appointment_time.equals("waiting_list")) {
                        Intent i = new Intent();
                        i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WaitingList");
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
                    }

                }
            }
        });
        // Enabled only by getIpAddress.onPostExecute, so the user can't continue before the IP
        // request has finished, whether or not it succeeded.
        continue_button.setEnabled(false);

        // Both spinners stay disabled while the first list of days is loading.
        start_loading();

        // Colours each day by its flag in dateBools_array, both in the closed spinner and in its
        // drop-down rows.
        spinner_dates_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dates_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills the text from dates_array; only the colour is changed here.
                TextView v = (TextView) super.getView(position, convertView, parent);

                // Set the font color based on the value of dateBools_array
                if (isRed(position)) {
                    v.setTextColor(Color.RED);
                } else {
                    v.setTextColor(Color.WHITE);
                }

                return v;
            }

            // A flag of "0" gives red and any other value gives white. This relies on
            // dateBools_array being exactly as long as dates_array.
            public boolean isRed(int position) {
                // Check the dateBools_array value
                return dateBools_array.get(position).equals("0");
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given; otherwise it inflates the platform
                // drop-down layout without a parent.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }
                TextView textView = convertView.findViewById(android.R.id.text1);
                // The text is set from dates_array directly because this override doesn't call
                // super.getDropDownView.
                textView.setText(dates_array.get(position));
                textView.setPadding(20,30,20,30);

                // The low bit decides parity: position 4 gives 4 & 1 = 0 (even shade) and position
                // 5 gives 5 & 1 = 1 (odd shade), so adjacent rows alternate.
                if ((position & 1) == 0) {
                    // Set the background color for even rows
                    textView.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    // Set the background color for odd rows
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
        // Kept alongside the override, although getDropDownView inflates its own layout.
        spinner_dates_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_date.setAdapter(spinner_dates_adapter);

        // Same row layout and striping as the days adapter, but every slot is drawn in white, with
        // no per-row flag.
        spinner_times_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, times_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }
                TextView textView = convertView.findViewById(android.R.id.text1);
                textView.setText(times_array.get(position));
                textView.setPadding(20,30,20,30);

                if ((position & 1) == 0) {
                    // Set the background color for even rows
                    textView.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    // Set the background color for odd rows
                    textView.setBackgroundColor(Color.parseColor("#3F3F3F"));
                }


                textView.setTextColor(Color.WHITE);

                return convertView;
            }
        };
        spinner_times_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_time.setAdapter(spinner_times_adapter);

        // Android also reports the initial selection of position 0 here once a non-empty adapter
        // is set, so the first day's slots load without a tap.
        spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The raw yyyy-MM-dd key is stored and sent, not the display text. Both spinners
                // stay disabled until this day's slots are loaded, and no time is sent until one
                // of this day's slots is chosen.
                appointment_date = dates_raw_array.get(i);
                appointment_time = null;

                start_loading();

                // The raw day key is the task's only argument; getTimes reads it as arg0[0].
                new getTimes().execute(dates_raw_array.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Copies the chosen slot's values from the parallel lists into the fields that the
        // continue button forwards.
        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The lists are empty while a day's slots are still loading or after a failed
                // request; after a successful load they hold at least the placeholder.
                if (times_raw_array.size() > 0) {
                    appointment_time = times_raw_array.get(i);
                    // The waiting-list placeholder has no entry in the worker, price and duration
                    // lists, so those lists are read only for real slots.
                    if (!appointment_time.equals("waiting_list")) {
                        worker_id = worker_ids_array.get(i);
                        worker_name = worker_names_array.get(i);
                        treatment_price = prices_array.get(i);
                        treatment_duration = durations_array.get(i);
                    }
                    if (appointment_time.equals("waiting_list")) {
                        message_view.setText("Op deze dag zijn er geen tijden meer beschikbaar. Ga verder als u uzelf op de wachtlijst wilt zetten.");
                        message_view.setVisibility(View.VISIBLE);
                    } else {
                        // A flag of "1" shows the evening start time and the slot's price; any
                        // other flag hides the notice left over from an earlier choice.
                        if (evening_price_bools_array.get(i).equals("1")) {
                            message_view.setText("Let op: op dit tijdstip geldt een avond tarief(na " + evening_times_array.get(i) + "). De prijs wordt " + prices_array.get(i) + ".");
                            message_view.setVisibility(View.VISIBLE);
                        } else {
                            message_view.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Log.e("times_raw_array", "smaller than 0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both tasks run alongside each other and both write the shared static json and jObj.
        new getDates().execute();

        new getIpAddress().execute();
    }

    /**
     * Disables both spinners so the user can't start another request while the lists they index
     * are being rebuilt.
     */
    protected void start_loading() {
        spinner_time.setEnabled(false);
        spinner_date.setEnabled(false);
        progress_bar_datetime.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the progress bar's space, so the layout doesn't shift when
     * loading ends.
     */
    protected void stop_loading() {
        spinner_time.setEnabled(true);
        spinner_date.setEnabled(true);
        progress_bar_datetime.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts func=getIPAddress and unwraps the reply's payload; onPostExecute then reads the
     * ip_address field from that payload.
     */
    public class getIpAddress extends AsyncTask<String, Void, String> {

        String newJSONString;
        JSONArray JArray;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The payload is read from result, not from the static jObj that the other tasks
            // share and may have replaced. Any failure leaves ip_address unchanged.
            try {
                // Json Response
                try {
                    ip_address = new JSONObject(result).getString("ip_address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("ip adres: ", ip_address);
            } catch (Exception e) {

            }
            // Runs after both catches, so the button is enabled whatever the reply was.
            continue_button.setEnabled(true);
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                // Each task repeats this request pattern: a form-encoded POST with 15-second
                // connect and read timeouts.
                URL url = new URL(extensions.api_url);

                JSONObject params = new JSONObject();
                params.put("func", "getIPAddress");

                Log.e("params", params.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // extensions.getPostDataString turns the JSON params into the body of the request.
                writer.write(extensions.getPostDataString(params));

                writer.flush();
                writer.close();
                os.close();

                // Any status other than 200 returns a short non-JSON string instead of a payload.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // Only the first line of the reply is kept; an empty reply leaves sb empty,
                    // and the parse below then fails.
                    String line = in.readLine();

                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    Log.e("respo", sb.toString());
                    json = sb.toString();

                    try {
                        // The reply is an envelope whose "payload" field is itself a JSON string,
                        // so it is parsed twice; here the payload must be an object.
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        jObj = new JSONObject(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        // Failure strings are not JSON, so parsing them in onPostExecute throws
                        // and ip_address is left as it was.
                        return new String("watttgebeurter : ");
                    }


                    return newJSONString;
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Posts func=getTreatmentDays with the shop, worker, treatment and appointment ids; the
     * payload is an array of objects whose keys are days mapped to flags.
     */
    public class getDates extends AsyncTask<String, Void, String> {

        String newJSONString;
        JSONArray JArray;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The old days are dropped before parsing, so a failed request leaves the day spinner
            // empty rather than stale.
            dates_array.clear();
            dates_raw_array.clear();
            dateBools_array.clear();

            try {
                // JArray is assigned only after a successful parse, so on any failure it is null
                // here and the loop throws straight into the catch below.
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jo = null;
                    try {
                        jo = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A row that isn't an object leaves jo null; keys() then throws and the outer
                    // catch ends the loop, keeping the rows already added.
                    Iterator<String> keys = jo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        String value = jo.optString(key);
                        Log.e("key", key);
                        Log.e("value", value);

                        // Keeps a key only when its value is "0" or "1" and it isn't
                        // checkFullAuth. For example, a yyyy-MM-dd key with "1" is shown white,
                        // with "0" is shown red, and with "2" is dropped.
                        if (!key.equals("checkFullAuth") && (value.equals("0") || value.equals("1"))) {

                            // A key that doesn't match yyyy-MM-dd throws ParseException, which the
                            // outer catch handles like any other failure.
                            Date fulldate = new SimpleDateFormat("yyyy-MM-dd").parse(key);

                            // With no locale given, the day and month names follow the device's
                            // default locale.
                            String shown_date = new SimpleDateFormat("EEEE dd MMMM").format(fulldate);

                            // Uppercases only the first character, because some locales return
                            // weekday names in lowercase.
                            shown_date = shown_date.substring(0, 1).toUpperCase() + shown_date.substring(1);


                            dates_array.add(shown_date);
                            dates_raw_array.add(key);
                            dateBools_array.add(value);
                        }
                    }
                    Log.e("e_val", "row added 2");
                }
                // Setting the adapter again redraws the spinner with the new lists and selects
                // position 0, which starts getTimes for that day through the date listener.
                spinner_dates_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_date.setAdapter(spinner_dates_adapter);
                stop_loading();
            } catch (Exception e) {
                // The request or parse failed: loading ends all the same.
                stop_loading();
            }
            Log.e("e_val", "DOONEEE");
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                URL url = new URL(extensions.api_url);

                JSONObject params = new JSONObject();
                params.put("func", "getTreatmentDays");
                params.put("barber_id", barbershop_id);
                params.put("worker_id", worker_id);
                params.put("treatment_id", treatment_id);
                params.put("appointment_id", appointment_id);

                Log.e("params", params.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(params));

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
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }


                    return newJSONString;
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Posts func=getWorkerTimeNew for one day; the payload is an array of slot objects that are
     * unpacked into the parallel time lists.
     */
    public class getTimes extends AsyncTask<String, Void, String> {

        String newJSONString;
        JSONArray JArray;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // All eight lists are cleared together so that indexes stay aligned across them.
            times_array.clear();
            times_raw_array.clear();
            worker_ids_array.clear();
            worker_names_array.clear();
            evening_price_bools_array.clear();
            prices_array.clear();
            evening_times_array.clear();
            durations_array.clear();

            try {
                // result is not read here; the rows come from JArray, which is still null when the
                // request or parse failed. The loop then throws, the outer catch shows the cleared
                // lists, and the stop_loading after it re-enables the spinners.
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject jo = null;
                    try {
                        jo = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // optString gives a value even when "xtime" is missing, so rows without a
                        // time are skipped by the isNull check instead of throwing.
                        String time_found = jo.optString("xtime");

                        if (!extensions.isNull(time_found)) {

                            // Every getString read comes before any add, so a row missing one of
                            // these fields throws JSONException, is caught below and is skipped as
                            // a whole.
                            String time_raw = jo.getString("xtime");
                            String time_worker_id = jo.getString("workerid");
                            String time_worker_name = jo.getString("workerName");
                            String time_evening_price_bool = jo.getString("evening_price_bool");
                            String time_price = jo.getString("price");
                            // Read with optString because the evening start is optional for a
                            // slot.
                            String time_evening_price_from = jo.optString("evening_time_start_from");
                            String time_duration = jo.getString("time_duration");

                            // Cuts off the seconds for display: "14:30:00" is parsed and shown as
                            // "14:30", while the full string is kept in times_raw_array.
                            Date fulltime = new SimpleDateFormat("HH:mm:ss").parse(time_raw);
                            String shown_time = new SimpleDateFormat("HH:mm").format(fulltime);


                            times_raw_array.add(time_raw);
                            times_array.add(shown_time);

                            worker_ids_array.add(time_worker_id);
                            worker_names_array.add(time_worker_name);

                            evening_price_bools_array.add(time_evening_price_bool);

                            prices_array.add(time_price);

                            if (extensions.isNull(time_evening_price_from)) {
                                // A null entry keeps evening_times_array at the same index as the
                                // other lists when the slot gives no evening start.
                                evening_times_array.add(null);
                            } else {
                                Date evening_time = new SimpleDateFormat("HH:mm:ss").parse(time_evening_price_from);
                                String shown_evening_time = new SimpleDateFormat("HH:mm").format(evening_time);
                                evening_times_array.add(shown_evening_time);
                            }

                            durations_array.add(time_duration);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e("times array size: ", Integer.toString(times_array.size()));
                    Log.e("evening prices size: ", Integer.toString(evening_times_array.size()));
                }
                // With no usable slots, a single "Vol" entry whose raw value is "waiting_list" is
                // shown, and the time listener and the continue button route it to the waiting
                // list.
                if (times_array.size() <= 0) {
                    times_array.add("Vol");
                    times_raw_array.add("waiting_list");
                }
                spinner_times_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_time.setAdapter(spinner_times_adapter);
                stop_loading();
            } catch (Exception e) {
                // On failure the adapter is told that its lists changed, so the cleared lists are
                // drawn.
                spinner_times_adapter.notifyDataSetChanged();
            }
            Log.e("e_val", "DOONEEE");
            stop_loading();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.e("getting time  ", "asdas");
            String time_date = arg0[0];
            Log.e("getting time @date: ", time_date);
            try {

                URL url = new URL(extensions.api_url);

                JSONObject params = new JSONObject();
                params.put("func", "getWorkerTimeNew");
                params.put("barber_id", barbershop_id);
                // worker_id may already hold the worker of a slot chosen on another day, so
                // random_barber is checked again to keep asking for every worker.
                params.put("worker_id", random_barber ? "all" : worker_id);
                params.put("treatment_id", treatment_id);
                params.put("date", time_date);
                params.put("appointment_id", appointment_id);

                Log.e("params", params.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(extensions.getPostDataString(params));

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

                        // Unlike getIpAddress, the payload here must be a JSON array.
                        JArray = new JSONArray(newJSONString);

                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                    return newJSONString;

                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }


}
