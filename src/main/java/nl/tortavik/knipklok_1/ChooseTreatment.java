/*
 * Fetches the treatments offered by the chosen barbershop and worker, shows them as a tappable
 * list, and forwards the picked treatment to the date-and-time screen. onCreate reads the booking
 * details from the intent and normalises the worker choice. It then starts getTreatments, whose
 * doInBackground posts a request to the API and parses the reply into the task's JArray field.
 * onPostExecute then runs on the UI thread and builds one clickable block per array element,
 * recording its values in treatments. Tapping a block starts ChooseDatetime with the booking
 * extras plus that treatment's id and name; the back button returns to ChooseWorker.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class ChooseTreatment extends BaseActivity  {

    /**
     * Supplies the isNull check, the API address and the post-body encoding used below.
     */
    Extensions extensions = new Extensions();
    /**
     * Booking details received from the previous screen; they are passed on unchanged to whichever
     * screen is opened next.
     */
    String barbershop_id, barbershop_name, barbershop_city, treatment_extra_info, appointment_id, worker_id, worker_name;
    Boolean random_barber;
    SharedPreferences mPrefs;
    ProgressBar progress_bar_treatments;

    Typeface lato_bold, lato, lato_light;

    /**
     * Written by onPostExecute and read later by each row's click listener, so a tap always sees
     * the table from the latest run of the task.
     */
    String[][] treatments;
    /**
     * Static, so one value is shared by every instance of this activity; doInBackground overwrites
     * both on each successful response.
     */
    static String json = "";
    static JSONObject jObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_treatment);

        // Each field is left null when the activity starts without extras.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            treatment_extra_info = getIntent().getStringExtra("treatment_extra_info");
            worker_id = getIntent().getStringExtra("worker_id");
            worker_name = getIntent().getStringExtra("worker_name");
            random_barber = getIntent().getBooleanExtra("random_barber", false);
            appointment_id = getIntent().getStringExtra("appointment_id");
        }
        // A worker id of "all" and the random-barber flag mean the same thing, so each one forces
        // the other. For example, worker_id "all" with random_barber false ends with random_barber
        // true. With random_barber true, worker_id becomes "all" whatever id arrived.
        if("all".equals(worker_id)){
            random_barber = true;
        }
        if(random_barber){
            worker_id = "all";
        }

        TextView t_treatment_extra_info = findViewById(R.id.treatment_extra_info);
        // The extra-info banner is shown only when there is text for it; otherwise it is removed
        // from the layout with GONE rather than left as blank space.
        if(!extensions.isNull(treatment_extra_info)){
            t_treatment_extra_info.setText(treatment_extra_info);
            t_treatment_extra_info.setVisibility(View.VISIBLE);
        }else{
            t_treatment_extra_info.setVisibility(View.GONE);
        }

        mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        progress_bar_treatments = findViewById(R.id.progress_bar_treatments);

        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        lato = ResourcesCompat.getFont(this, R.font.lato);
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);

        Button back_button = (Button)findViewById(R.id.main_back_button);
        // Returns to ChooseWorker with only the barbershop fields and the appointment id, because
        // the worker is chosen again on that screen.
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1","nl.tortavik.knipklok_1.ChooseWorker");
                intent.putExtra("barbershop_id", barbershop_id);
                intent.putExtra("barbershop_name", barbershop_name);
                intent.putExtra("barbershop_city", barbershop_city);
                intent.putExtra("treatment_extra_info", treatment_extra_info);
                intent.putExtra("appointment_id", appointment_id);
                startActivity(intent);
            }
        });

        // Starts the fetch. The progress bar stays visible until onPostExecute hides it.
        new getTreatments().execute();
    }

    /**
     * The string returned by doInBackground is not read by onPostExecute. The data passes to it
     * through the JArray field, which doInBackground sets before onPostExecute runs.
     */
    public class getTreatments extends AsyncTask<String,Void,String> {
        /**
         * The payload text, and the array parsed from it, from the most recent response.
         */
        String newJSONString;
        JSONArray JArray;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TableLayout table_layout = (TableLayout) findViewById(R.id.treatments_table);
            // Clears earlier rows so that running the task again does not duplicate the list.
            table_layout.removeAllViews();
            // When the request or parsing failed, JArray is still null. The first length() call
            // then throws, this catch takes it, and the list stays empty.
            try {
                // Columns are id, name, price and duration. Row i matches JSON element i, which
                // the click handler reads back through row_index.
                treatments = new String[JArray.length()][4];

                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject this_treatment = null;
                    try {
                        this_treatment = JArray.getJSONObject(i);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    String this_treatment_id = null;
                    String this_treatment_name = null;
                    String this_treatment_price = null;
                    String this_treatment_duration = null;
                    String this_treatment_description = null;

                    // If a key is missing, the fields after it stay null for this row. The row is
                    // still drawn, and its treatments entry keeps nulls in the columns not yet
                    // reached.
                    try {
                        this_treatment_id = this_treatment.getString("treatment_id");
                        this_treatment_name = this_treatment.getString("treatment_name");
                        this_treatment_price = this_treatment.getString("treatment_price");
                        this_treatment_duration = this_treatment.getString("treatment_duration");
                        this_treatment_description = this_treatment.getString("treatment_description");

                        treatments[i][0] = this_treatment_id;
                        treatments[i][1] = this_treatment_name;
                        treatments[i][2] = this_treatment_price;
                        treatments[i][3] = this_treatment_duration;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    TableRow treatment_row_heading_top = new TableRow(getApplicationContext());
                    treatment_row_heading_top.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    table_layout.setColumnStretchable(1, true);

                    final RelativeLayout treatment_row_heading_content = new RelativeLayout(getApplicationContext());
                    RelativeLayout treatment_row_heading_line = new RelativeLayout(getApplicationContext());
                    // Padding and the fixed heights below are in raw pixels, not dp.
                    treatment_row_heading_content.setPadding(10, 10, 10, 10);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    treatment_row_heading_content.setLayoutParams(params);
                    treatment_row_heading_line.setLayoutParams(params);
                    treatment_row_heading_content.setBackgroundColor(Color.argb(255,255,255,255));

                    // Each child needs its own params object, because each one carries different
                    // BELOW rules.
                    RelativeLayout.LayoutParams heading_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams price_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams empty_description_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6);
                    RelativeLayout.LayoutParams description_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams duration_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final TextView treatment_heading = new TextView(getApplicationContext());
                    treatment_heading.setText(this_treatment_name);
                    treatment_heading.setTextSize(20);
                    treatment_heading.setTypeface(lato_bold);
                    treatment_heading.setPadding(0,0,0,6);
                    treatment_heading.setTextColor(Color.BLACK);
                    // A generated id is needed so that the RelativeLayout BELOW rules below can
                    // refer to this view.
                    treatment_heading.setId(View.generateViewId());

                    final TextView treatment_description = new TextView(getApplicationContext());
                    treatment_description.setText(this_treatment_description);
                    treatment_description.setTextSize(16);
                    treatment_description.setTypeface(lato_light);
                    treatment_description.setPadding(0,0,0,14);
                    treatment_description.setTextColor(Color.BLACK);
                    treatment_description.setId(View.generateViewId());
                    // The description sits under the heading in both of its layouts, so the
                    // heading is always on top.
                    description_params.addRule(RelativeLayout.BELOW,treatment_heading.getId());
                    empty_description_params.addRule(RelativeLayout.BELOW,treatment_heading.getId());

                    final TextView treatment_duration = new TextView(getApplicationContext());
                    treatment_duration.setText(this_treatment_duration);
                    treatment_duration.setTextSize(14);
                    treatment_duration.setTypeface(lato_light);
                    treatment_duration.setPadding(0,0,0,0);
                    treatment_duration.setTextColor(Color.BLACK);
                    treatment_duration.setId(View.generateViewId());
                    // Duration and price are both placed under the description, so they share one
                    // line.
                    duration_params.addRule(RelativeLayout.BELOW,treatment_description.getId());

                    final TextView treatment_price = new TextView(getApplicationContext());
                    treatment_price.setText(this_treatment_price);
                    treatment_price.setTextSize(14);
                    treatment_price.setTypeface(lato_light);
                    treatment_price.setPadding(0,0,0,0);
                    treatment_price.setTextColor(Color.BLACK);
                    // Together with the MATCH_PARENT width of price_params, right gravity puts the
                    // price at the right edge, opposite the duration on the left.
                    treatment_price.setGravity(Gravity.RIGHT);
                    treatment_price.setId(View.generateViewId());
                    price_params.addRule(RelativeLayout.BELOW,treatment_description.getId());

                    treatment_row_heading_content.addView(treatment_heading, heading_params);

                    // When extensions.isNull holds for the description, the fixed-height
                    // empty_description_params are used in place of the wrap_content
                    // description_params.
                    if(extensions.isNull(this_treatment_description)){
                        treatment_row_heading_content.addView(treatment_description, empty_description_params);
                    }else{
                        treatment_row_heading_content.addView(treatment_description, description_params);
                    }

                    treatment_row_heading_content.addView(treatment_duration, duration_params);
                    treatment_row_heading_content.addView(treatment_price, price_params);

                    // A 10-pixel black bar, in its own container, separates this treatment from
                    // the next.
                    View divider = new View(getApplicationContext());
                    divider.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 10));
                    divider.setBackgroundColor(Color.rgb(0, 0, 0));
                    treatment_row_heading_line.addView(divider);

                    Log.e("step", "6");

                    // The anonymous listener cannot capture the changing loop variable, so the
                    // index is copied into a final local. Tapping the third row (row_index 2)
                    // sends treatments[2][0] and treatments[2][1].
                    final int row_index = i;
                    treatment_row_heading_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Passes on every booking extra along with the chosen treatment's id
                            // and name. random_barber is sent so ChooseDatetime keeps the
                            // any-worker choice.
                            intent.setClassName("nl.tortavik.knipklok_1","nl.tortavik.knipklok_1.ChooseDatetime");
                            intent.putExtra("barbershop_id", barbershop_id);
                            intent.putExtra("barbershop_name", barbershop_name);
                            intent.putExtra("barbershop_city", barbershop_city);
                            intent.putExtra("treatment_extra_info", treatment_extra_info);
                            intent.putExtra("worker_id", worker_id);
                            intent.putExtra("worker_name", worker_name);
                            intent.putExtra("appointment_id", appointment_id);
                            intent.putExtra("random_barber",random_barber);
                            intent.putExtra("treatment_id", treatments[row_index][0]);
                            intent.putExtra("treatment_name", treatments[row_index][1]);
                            startActivity(intent);
                        }
                    });

                    // The table gets two children per treatment, content then divider. Three
                    // treatments give six children.
                    table_layout.addView(treatment_row_heading_content);
                    table_layout.addView(treatment_row_heading_line);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val","DOONEEE");
            // This runs after the try/catch, so the progress bar is hidden whether the list was
            // built, left empty, or cut short by an exception.
            progress_bar_treatments.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params){
            try {
                // The request body names the server function and sends the barbershop id under the
                // key barber_id, together with the worker id, which may be "all".
                URL url = new URL(extensions.api_url);
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("func", "getTreatmentsBridge");
                postDataParams.put("barber_id", barbershop_id);
                postDataParams.put("worker_id", worker_id);

                Log.e("params",postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading may each wait up to 15 seconds. A timeout throws and ends
                // in the outer catch.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Authorization", "YOUR_API_AUTH_TOKEN");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // extensions.getPostDataString turns the parameter object into the body text,
                // which is written as UTF-8.
                writer.write(extensions.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Reading the response code completes the request and waits for the server's
                // reply.
                int responseCode=conn.getResponseCode();

                // Only a 200 reply is parsed. Any other status returns a "false : " string
                // carrying the code, and JArray stays null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // only the first line of the response is read
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    Log.e("respo",sb.toString());

                    // The reply is a JSON object whose "payload" member is itself a string holding
                    // JSON array text, so it is parsed twice. For example, {"payload":"[{...}]"}
                    // gives newJSONString "[{...}]", which then becomes a one-element JArray.
                    json = sb.toString();
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        JArray = new JSONArray(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data "+e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        // JArray is left unset on a parse failure, so onPostExecute ends up with
                        // an empty list.
                        return new String("watttgebeurter : ");
                    }

                    return newJSONString;
                } else {
                    Log.e("respo2","Wat si dit");
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                Log.e("respo3", String.valueOf(e.getMessage()));
                return new String("Exception: " + e.getMessage());
            }

        }
    }
}
