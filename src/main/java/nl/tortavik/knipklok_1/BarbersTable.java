/*
 * Lists barber shops on a screen where the user either picks a city from a spinner or types a
 * search text, and each choice posts a request to the API and rebuilds the results table. On
 * creation the screen loads the city list with getAllCities, which restores the last saved city;
 * picking a city saves it and runs getBarbersByCity, while the search button runs
 * getBarbersBySearchString. Each task does its HTTP work in doInBackground and keeps the parsed
 * array in its own JArray field, then turns that array into views in onPostExecute on the UI
 * thread. start_loading and stop_loading bracket every request by locking the inputs and showing
 * the progress bar. The two listing tasks share the barbers array, which row clicks read to open
 * the shop page.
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
import android.widget.EditText;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three task classes are inner classes, so they reach this activity's views, preferences,
 * fonts and shared arrays directly.
 */
public class BarbersTable extends BaseActivity {
    Button search_button;
    SharedPreferences mPrefs;
    /**
     * Supplies api_url and getPostDataString, which all three requests use to build and send their
     * bodies.
     */
    Extensions extensions = new Extensions();
    
    /** PROGRESS BAR **/
    ProgressBar progress_bar_1;
    
    /** Fonts **/
    Typeface lato_bold, lato_light;
    
    /** Json stuff **/
    static String json = "";
    /**
     * These are static, so every task and every instance of this screen shares them; each
     * successful reply overwrites both, and they hold only the latest reply.
     */
    static JSONObject jObj = null;
    /**
     * Holds one entry per result row as {barberid, shopname, city}, indexed the same as the table
     * rows; each listing task replaces it, and row click listeners read it at click time.
     */
    String[][] barbers;
    ArrayList barbers_array = new ArrayList();
    
    /** Spinner **/
    ArrayAdapter spin_adapter;
    Spinner spin;
    
    /** cities array **/
    final ArrayList<String> cities_array = new ArrayList<String>();

    /**
     * Finds the views before start_loading runs, because start_loading touches search_button, spin
     * and progress_bar_1; the first shop list comes from the spinner selection that getAllCities
     * triggers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barbers_table);

        /** SHARED PREFENCES **/
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        // search button
        search_button = (Button)findViewById(R.id.search_button);

        // progress bar
        progress_bar_1 = (ProgressBar)findViewById(R.id.progress_bar_1);

        // spinner
        spin = (Spinner) findViewById(R.id.spinner);
        
        // start loading cuz getBarbersByCity needs to load
        start_loading();

        // fonts
        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        // The fonts are ready before any task's onPostExecute runs, since those callbacks run on
        // the main thread after onCreate returns.
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);

        //Here is the code for Spinner
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The size check blocks requests while only the single placeholder entry is listed;
            // position indexes cities_array directly because the adapter is backed by that list.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (cities_array.size() > 1) {
                    // The chosen name is saved so that getAllCities can match it later and restore
                    // this selection; commit writes before the request is started.
                    SharedPreferences.Editor editor = mPrefs.edit();

                    /** START LOADING */
                    start_loading();

                    // save city and load businesses in that city
                    editor.putString("city_saved", cities_array.get(position)).commit();
                    // A new task object is made each time, since an AsyncTask instance can be
                    // executed only once.
                    new getBarbersByCity().execute(cities_array.get(position));
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });


        search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at click time and sent unchanged, so an empty box sends an
                // empty search_string.
                EditText search_input = (EditText)findViewById(R.id.search_input);

                /** START LOADING */
                start_loading();
                new getBarbersBySearchString().execute(search_input.getText().toString());
            }
        });

        // default entry until the cities are loaded
        cities_array.add("Alle");

        // The adapter wraps cities_array itself, so when getAllCities clears and refills that
        // list, the spinner shows the new entries.
        spin_adapter = new ArrayAdapter<String>(BarbersTable.this, android.R.layout.simple_spinner_item, cities_array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the closed spinner view is recoloured here; the base class still fills in
                // the text.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is, and a new row is inflated only when there is
                // nothing to reuse.
                View v = convertView;
                if (v == null) {
                    Context mContext = this.getContext();
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }

                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setText(cities_array.get(position));
                tv.setPadding(20, 30, 20, 30);
                // Rows alternate colour by parity: for example, position 2 gives 2&1 = 0 and the
                // first colour, and position 3 gives 1 and the alternate colour.
                if ((position & 1) == 0) {
                    // Set the item background color
                    tv.setBackgroundColor(Color.parseColor("#303030"));
                } else {
                    // Set the alternate item background color
                    tv.setBackgroundColor(Color.parseColor("#3F3F3F"));
                }
                tv.setTextColor(Color.WHITE);

                return v;
            }
        };
        // The adapter is attached before getAllCities starts, because that task's onPostExecute
        // sets spin_adapter on spin again.
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spin_adapter);

        new getAllCities().execute();

        // back button
        Button main_back_button = (Button)findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentFirst = new Intent();
                // The target activity is named by package and class, so this intent opens exactly
                // that screen.
                intentFirst.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientDashboard");
                startActivity(intentFirst);
            }
        });
    }

    /** ASYNC TASK getAllCities **/
    public class getAllCities extends AsyncTask<String, Void, String> {
        /**
         * Set only when doInBackground parses the payload; on any failure path it stays null, and
         * onPostExecute relies on that.
         */
        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            // The responseString argument is ignored; the list is rebuilt from JArray. If JArray
            // is null, the length call below throws and the empty catch leaves the list empty.
            cities_array.clear();

            String city_saved = mPrefs.getString("city_saved", "");
            // Index of the saved city; it stays 0 when no entry matches, so the first city is
            // selected.
            int count = 0;
            try {
                // Worked case: with three cities and the saved one second, i=0 adds the first
                // city, i=1 sets count=1 and selects it, and i=2 selects index 1 again.
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject obj = null;
                    try {
                        // If this fails, obj stays null, and the getString below then throws a
                        // NullPointerException; the inner catch does not handle that, so it ends
                        // the loop through the outer catch.
                        obj = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String city = "";
                    try {
                        city = obj.getString("city");

                        // When a name appears twice, the later index wins.
                        if (city.equals(city_saved)) {
                            count = i;
                        }

                        Log.e("city: ", city);

                        cities_array.add(city);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The same adapter is attached again on each pass, so the spinner picks up the
                    // list as it grows.
                    spin.setAdapter(spin_adapter);

                    // The first pass never selects anything, so a single-city list keeps the
                    // spinner's own selection.
                    if (i > 0) {
                        spin.setSelection(count);
                    }
                    Log.e("e_val", "row added 2");
                }
            } catch (Exception e) {

            }
            // With fewer than two cities no getBarbersByCity starts, so loading ends here.
            if (cities_array.size() < 2) {
                stop_loading();
            }
            Log.e("e_val", "DOONEEE");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Every request in this screen posts to the same endpoint and tells the calls
                // apart only by the func value.
                URL url = new URL(extensions.api_url);

                JSONObject post_dict = new JSONObject();
                post_dict.put("func", "getAllCity");

                Log.e("params", post_dict.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The connect and read waits are each limited to 15 seconds; going past either
                // lands in the outer catch.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(extensions.getPostDataString(post_dict));

                writer.flush();
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // The loop leaves after its first pass, so a reply spread over several lines
                    // is cut to its first line.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();

                    Log.e("respo",sb.toString());
                    // This overwrites the shared static, so a later reply from any task replaces
                    // it.
                    json = sb.toString();

                    // Parse the JSON string and extract data
                    try {
                        jObj = new JSONObject(json);
                        // The payload field holds JSON text, not an array, so it is parsed a
                        // second time into JArray.
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);

                        // This return value is not used by onPostExecute, which reads JArray
                        // instead.
                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }
                    // Reached when the payload cannot be parsed; JArray stays null, so no rows are
                    // built.
                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    // A status other than 200 skips parsing and leaves JArray null.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                // Network, timeout and JSON-building errors all end here, with JArray left null.
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /** ASYNC TASK getBarbersBySearchsString **/
    public class getBarbersBySearchString extends AsyncTask<String, Void, String> {
        /**
         * Filled by doInBackground; onPostExecute shows the fallback row when it is still null.
         */
        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            TableLayout barber_table_layout = (TableLayout) findViewById(R.id.barbers_table);
            // Old rows are dropped first, so the table holds only this reply's results or the
            // fallback row.
            barber_table_layout.removeAllViews();

            try {
                // If JArray is null, this line throws before barbers is replaced, and control
                // jumps to the fallback row.
                barbers = new String[JArray.length()][3];

                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject obj = null;
                    try {
                        obj = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String shopname = "";
                    String city = "";
                    try {
                        // When a key is missing, the exception skips the remaining assignments, so
                        // the row can show blank text and its barbers entry keeps nulls.
                        shopname = obj.getString("shopname");
                        city = obj.getString("city");

                        barbers[i][0] = obj.getString("barberid");
                        barbers[i][1] = obj.getString("shopname");
                        barbers[i][2] = obj.getString("city");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e("step", "5");
                    TableRow new_tr = new TableRow(getApplicationContext());
                    new_tr.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    barber_table_layout.setColumnStretchable(1, true);
                    // buildin rows for the barbers table

                    RelativeLayout rl = new RelativeLayout(getApplicationContext());
                    rl.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                    // Each result gets a fully opaque white box.
                    rl.setBackgroundColor(Color.argb(255, 255, 255, 255));

                    RelativeLayout.LayoutParams shopname_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams city_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    TextView tv = new TextView(getApplicationContext());
                    tv.setText(shopname);
                    tv.setTextSize(20);
                    tv.setTypeface(lato_bold);
                    tv.setPadding(20, 20, 20, 3);
                    tv.setTextColor(Color.BLACK);
                    // The generated id lets the city text be placed below the name; without an id
                    // the BELOW rule has nothing to refer to.
                    tv.setId(View.generateViewId());

                    city_params.addRule(RelativeLayout.BELOW, tv.getId());

                    TextView tv2 = new TextView(getApplicationContext());
                    tv2.setText(city);
                    tv2.setTypeface(lato_light);
                    tv2.setPadding(20, 3, 20, 20);
                    tv2.setTextColor(Color.BLACK);

                    rl.addView(tv, shopname_params);
                    rl.addView(tv2, city_params);

                    View hl = new View(getApplicationContext());
                    hl.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            10));
                    // A 10-pixel black bar is added to the box with no position rule.
                    hl.setBackgroundColor(Color.rgb(0, 0, 0));

                    rl.addView(hl);

                    Log.e("step", "6");

                    // A fresh local per pass gives each listener a fixed index; the listener still
                    // reads barbers when clicked, which matches these rows until the next rebuild.
                    int id = i;
                    rl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent barbershopPage = new Intent();
                            barbershopPage.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.BarbershopPage");
                            // The three extras carry this row's id, name and city to the shop
                            // page.
                            barbershopPage.putExtra("barbershop_id", barbers[id][0]);
                            barbershopPage.putExtra("barbershop_name", barbers[id][1]);
                            barbershopPage.putExtra("barbershop_city", barbers[id][2]);
                            startActivity(barbershopPage);
                        }
                    });

                    // The box is added straight to the table without a TableRow wrapper.
                    barber_table_layout.addView(rl);
                    Log.e("e_val", "row added 1");
                }
            } catch(Exception e) {
                // On an exception the fallback row is added after any rows already built in the
                // loop.
                TableRow new_tr = new TableRow(getApplicationContext());
                new_tr.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                // The fallback row uses a grey background with alpha 230 of 255, so it is slightly
                // see-through.
                new_tr.setBackgroundColor(Color.argb(230, 226, 229, 231));

                TextView tv = new TextView(getApplicationContext());
                tv.setText("Geen data gevonden");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setPadding(20,20,20,20);

                new_tr.addView(tv);
                barber_table_layout.addView(new_tr);
            }

            // Runs after both the normal path and the fallback path, so the inputs are unlocked
            // whatever the reply.
            stop_loading();
            Log.e("e_val", "DOONEEE");
        }

        @Override
        protected String doInBackground(String... strings) {
            // The search click always passes exactly one argument, the text from the box.
            String search_string = strings[0];
            try {
                URL url = new URL(extensions.api_url);

                JSONObject post_dict = new JSONObject();
                post_dict.put("func", "search_barberShop");
                // The text goes into the body under the search_string key.
                post_dict.put("search_string", search_string);

                Log.e("params", post_dict.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(extensions.getPostDataString(post_dict));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();

                    Log.e("respo",sb.toString());
                    json = sb.toString();

                    // Parse the JSON string and extract data
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);

                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }
                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /** ASYNC TASK getBarbersByCity **/
    public class getBarbersByCity extends AsyncTask<String, Void, String> {
        /**
         * As in the search task, this stays null unless parsing succeeds, and then the fallback
         * row is shown.
         */
        JSONArray JArray;
        String newJSONString;

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            TableLayout barber_table_layout = (TableLayout) findViewById(R.id.barbers_table);
            barber_table_layout.removeAllViews();

            try {
                // This task rebuilds the same table and barbers array as the search task, so
                // whichever finishes last sets what is shown and what clicks open.
                barbers = new String[JArray.length()][3];

                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject obj = null;
                    try {
                        obj = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String shopname = "";
                    String city = "";
                    try {
                        shopname = obj.getString("shopname");
                        city = obj.getString("city");

                        barbers[i][0] = obj.getString("barberid");
                        barbers[i][1] = obj.getString("shopname");
                        barbers[i][2] = obj.getString("city");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e("step", "5");
                    TableRow new_tr = new TableRow(getApplicationContext());
                    new_tr.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    barber_table_layout.setColumnStretchable(1, true);
                    // buildin rows for the barbers table

                    RelativeLayout rl = new RelativeLayout(getApplicationContext());
                    rl.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                    rl.setBackgroundColor(Color.argb(255, 255, 255, 255));

                    RelativeLayout.LayoutParams shopname_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams city_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    TextView tv = new TextView(getApplicationContext());
                    tv.setText(shopname);
                    tv.setTextSize(20);
                    tv.setTypeface(lato_bold);
                    // The only layout difference from the search rows is 8-pixel instead of
                    // 3-pixel padding between name and city.
                    tv.setPadding(20, 20, 20, 8);
                    tv.setTextColor(Color.BLACK);
                    tv.setId(View.generateViewId());

                    // The city text is placed below the shop name; this depends on the id
                    // generated just above.
                    city_params.addRule(RelativeLayout.BELOW, tv.getId());

                    TextView tv2 = new TextView(getApplicationContext());
                    tv2.setText(city);
                    tv2.setTypeface(lato_light);
                    tv2.setPadding(20, 8, 20, 20);
                    tv2.setTextColor(Color.BLACK);

                    rl.addView(tv, shopname_params);
                    rl.addView(tv2, city_params);

                    View hl = new View(getApplicationContext());
                    hl.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            10));
                    hl.setBackgroundColor(Color.rgb(0, 0, 0));

                    rl.addView(hl);

                    Log.e("step", "6");

                    // This captures the index for the click handler, in the same way as the search
                    // task.
                    int id = i;
                    rl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent barbershopPage = new Intent();
                            barbershopPage.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.BarbershopPage");
                            barbershopPage.putExtra("barbershop_id", barbers[id][0]);
                            barbershopPage.putExtra("barbershop_name", barbers[id][1]);
                            barbershopPage.putExtra("barbershop_city", barbers[id][2]);
                            startActivity(barbershopPage);
                        }
                    });

                    barber_table_layout.addView(rl);
                    Log.e("e_val", "row added 1");
                }
            } catch(Exception e) {
                // If reading one entry fails, rows built before it stay and this fallback row is
                // added after them.
                TableRow new_tr = new TableRow(getApplicationContext());
                new_tr.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));

                new_tr.setBackgroundColor(Color.argb(230, 226, 229, 231));

                TextView tv = new TextView(getApplicationContext());
                tv.setText("Geen data gevonden");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setPadding(20,20,20,20);

                new_tr.addView(tv);
                barber_table_layout.addView(new_tr);
            }
            Log.e("e_val", "DOONEEE");

            // This ends the loading that onItemSelected started; onCreate's loading also ends here
            // once a city has been selected.
            stop_loading();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The value is the city name taken from cities_array in onItemSelected.
            String search_string = strings[0];
            try {
                URL url = new URL(extensions.api_url);

                JSONObject post_dict = new JSONObject();
                // The selected city is sent as search_string, the same key the text search uses,
                // under a different func.
                post_dict.put("func", "search_barberShop_city");
                post_dict.put("search_string", search_string);

                Log.e("params", post_dict.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("Authorization", "YOUR_API_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(extensions.getPostDataString(post_dict));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // Only the first line of the reply is read, the same as in the other two
                    // tasks.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();

                    Log.e("respo",sb.toString());
                    json = sb.toString();

                    // Parse the JSON string and extract data
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        // The nested payload text is parsed into the array that onPostExecute
                        // turns into rows.
                        JArray = new JSONArray(newJSONString);

                        return newJSONString;
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                    }
                    return new String("watttgebeurter : ");
                } else {
                    Log.e("respo2", "Wat si dit");
                    // JArray stays null here too, so the table shows only the fallback row.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }
        }
    }

    /** stop_loading() **/
    protected void stop_loading() {
        // This undoes start_loading. INVISIBLE hides the bar but keeps its space in the layout.
        search_button.setEnabled(true);
        spin.setEnabled(true);
        progress_bar_1.setVisibility(View.INVISIBLE);
    }

    /** start_loading() **/
    protected void start_loading() {
        // This runs before each request so no second search or city pick can start while one is
        // running; the view fields must already be set.
        search_button.setEnabled(false);
        spin.setEnabled(false);
        progress_bar_1.setVisibility(View.VISIBLE);
    }
}
