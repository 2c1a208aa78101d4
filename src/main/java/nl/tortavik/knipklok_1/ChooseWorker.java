/*
 * Shows the workers of one barbershop as a tappable list and passes the chosen worker on to
 * ChooseTreatment. onCreate reads the barbershop and appointment extras from the intent, sets up
 * the back button and starts getWorkers. That task posts a getAllWorkersBarbershopPage request on
 * a background thread and keeps the parsed payload array in its JArray field. Its onPostExecute
 * then rebuilds the table from that array on the UI thread. The workers array filled there is what
 * each row's click listener reads later, so array entries and rows share the same index, and the
 * intent extras held in fields are forwarded to whichever screen comes next.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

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

public class ChooseWorker extends BaseActivity {
    SharedPreferences mPrefs;
    Typeface lato_bold, lato_light;
    Extensions extensions = new Extensions();
    /**
     * Filled from the launching intent and null when it has no extras; the row clicks pass all
     * five on, and so does the back button's BarbershopPage branch.
     */
    String barbershop_id, barbershop_name, barbershop_city, treatment_extra_info, appointment_id;
    /**
     * One entry per element of the last payload: [i][0] worker id, [i][1] name, [i][2] image code,
     * with i equal to the element's position in JArray and so to its row's position in the table.
     */
    String[][] workers;
    ProgressBar progress_bar_workers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_worker);
        // getExtras() is null when the intent carries no extras at all, and the five fields then
        // stay null.
        if (getIntent().getExtras() != null){
            this.barbershop_id = getIntent().getStringExtra("barbershop_id");
            this.barbershop_name = getIntent().getStringExtra("barbershop_name");
            this.barbershop_city = getIntent().getStringExtra("barbershop_city");
            this.treatment_extra_info = getIntent().getStringExtra("treatment_extra_info");
            this.appointment_id = getIntent().getStringExtra("appointment_id");
        }
        // This local TextView has the same name as the string field, so inside onCreate and its
        // listeners the bare name means the view and the field has to be reached through
        // ChooseWorker.this.
        TextView treatment_extra_info = findViewById(R.id.treatment_extra_info);
        if (!extensions.isNull(this.treatment_extra_info)){
            treatment_extra_info.setText(this.treatment_extra_info);
            treatment_extra_info.setVisibility(View.VISIBLE);
        } else {
            treatment_extra_info.setVisibility(View.GONE);
        }

        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        // Shown while the request runs; onPostExecute hides it at its end, after both the success
        // path and the catch.
        progress_bar_workers = findViewById(R.id.progress_bar_overview);
        lato_bold = ResourcesCompat.getFont(this, R.font.lato_bold);
        lato_light = ResourcesCompat.getFont(this, R.font.lato_light);

        Button main_back_button = findViewById(R.id.main_back_button);
        main_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No appointment_id leads back to BarbershopPage with all five extras; a set one
                // leads to AppointmentDetails, which gets no treatment_extra_info.
                if (extensions.isNull(appointment_id)) {
                    Intent ourIntent = new Intent();
                    ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.BarbershopPage");
                    ourIntent.putExtra("barbershop_id", barbershop_id);
                    ourIntent.putExtra("barbershop_name", barbershop_name);
                    ourIntent.putExtra("barbershop_city", barbershop_city);
                    // Qualified with ChooseWorker.this because the bare name here would be the
                    // TextView local from onCreate, not the string field.
                    ourIntent.putExtra("treatment_extra_info", ChooseWorker.this.treatment_extra_info);
                    ourIntent.putExtra("appointment_id", appointment_id);
                    startActivity(ourIntent);
                } else {
                    Intent ourIntent = new Intent();
                    ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.AppointmentDetails");
                    ourIntent.putExtra("barbershop_id", barbershop_id);
                    ourIntent.putExtra("barbershop_name", barbershop_name);
                    ourIntent.putExtra("barbershop_city", barbershop_city);
                    ourIntent.putExtra("appointment_id", appointment_id);
                    startActivity(ourIntent);
                }
            }
        });
        // Started last, after the fonts and progress bar are assigned, since onPostExecute uses
        // lato_bold and progress_bar_workers.
        new getWorkers().execute();
    }

    /**
     * doInBackground does the request and onPostExecute the UI work; the two halves hand data over
     * through JArray, which stays null unless the reply parsed, not through the returned string.
     */
    public class getWorkers extends AsyncTask<String, Void, String> {
        JSONArray JArray;
        String newJSONString;

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(extensions.api_url);
                JSONObject jsonData = new JSONObject();

                jsonData.put("func", "getAllWorkersBarbershopPage");
                jsonData.put("barber_id", barbershop_id);
                Log.e("params", jsonData.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15000 ms; a timeout throws and lands in the
                // outer catch, which returns an "Exception: ..." string.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("Authorization", "YOUR_API_AUTHORIZATION_TOKEN");
                urlConnection.setRequestMethod("POST"); //set request method to POST
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

//                set outputstream to connection
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The form body is whatever getPostDataString builds from jsonData; flush and
                // close push the buffered text into the connection before getResponseCode waits
                // for the reply.
                writer.write(extensions.getPostDataString(jsonData)); //pass jsonObject to get PostDataColumns
                writer.flush();
                writer.close();
                os.close();

//                perform an action on response
                int responseCode=urlConnection.getResponseCode();
                // Any status other than 200 skips parsing and returns "false : " plus the code,
                // e.g. "false : 500", and JArray stays null.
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
                    // Kept in the static json field, which all ChooseWorker instances share and
                    // each run overwrites.
                    json = sb.toString();

                    // try parse the string to a JSON object
                    try {
                        jObj = new JSONObject(json);
                        newJSONString = jObj.getString("payload");
                        // The payload's string form is parsed a second time as an array, so a
                        // reply like {"payload":"[{...},{...}]"} yields two elements, one per
                        // worker; a missing payload or text that is not an array returns the
                        // failure string with JArray still null.
                        JArray = new JSONArray(newJSONString);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                        System.out.println("error on parse data in jsonparser.java");
                        return new String("watttgebeurter : ");
                    }
                    // onPostExecute does not read this returned string; it builds the list from
                    // JArray.
                    return newJSONString;
                }else{
                    Log.e("respo2", "Wat si dit");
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
            TableLayout this_table = findViewById(R.id.workers_table);
            // Clears earlier rows so that a rerun of the task does not append a second copy of the
            // list.
            this_table.removeAllViews();

            // When the request failed, JArray is null, the length() call below throws, and this
            // catch ends the build with an empty table while the spinner is still hidden
            // afterwards.
            try {
                // Sized from the payload, e.g. three workers give a 3x3 array, so that index i
                // lines up with the rows added in loop order.
                workers = new String[JArray.length()][3];
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject this_worker = null;
                    try {
                        this_worker = JArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String workername = null, image_code = null, this_image_url = null, workerid = null;
                    try {
                        workername = this_worker.getString("workername");
                        // optString gives "" instead of throwing when image_code is missing, so a
                        // worker without a picture still gets a row.
                        image_code = this_worker.optString("image_code");
                        // Built before the check below; e.g. image_code "ab12" gives domain_url +
                        // "/workers_images/thumbs_small/ab12.webp".
                        this_image_url = extensions.domain_url +"/workers_images/thumbs_small/" + image_code +".webp";
                        workerid = this_worker.getString("workerid");
                        // The three slots are filled only after workername and workerid both
                        // parse; a missing key leaves this entry's slots null while its row is
                        // still drawn.
                        workers[i][0] = workerid;
                        workers[i][1] = workername;
                        workers[i][2] = image_code;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    /*create table row*/
                    TableRow tr = new TableRow(getApplicationContext());
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    this_table.setColumnStretchable(1, true);
                    RelativeLayout this_rl = new RelativeLayout(getApplicationContext());
                    RelativeLayout this_hr_rl = new RelativeLayout(getApplicationContext());
                    // Each worker becomes two table children: this white card holding the
                    // thumbnail and name, then this_hr_rl holding a 10 px black bar as a
                    // separator.
                    this_rl.setPadding(10,10,10,10);
                    // One LayoutParams object serves both wrappers, giving each full width and
                    // wrapped height.
                    RelativeLayout.LayoutParams this_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    this_rl.setLayoutParams(this_layout);
                    this_hr_rl.setLayoutParams(this_layout);
                    this_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    RelativeLayout.LayoutParams thumbnail_params =
                            new RelativeLayout.LayoutParams(140, 140);
                    // Same 140 height as the thumbnail, so CENTER_VERTICAL on the name lines the
                    // text up with the middle of the picture.
                    RelativeLayout.LayoutParams names_params =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 140);

                    ImageView thumbnail = new ImageView(getApplicationContext());
                    thumbnail.setAdjustViewBounds(true);

                    // An image code loads the thumbnail from the server; without one, a
                    // placeholder drawable is shown, except for the entry whose workerid is "all",
                    // which gets Picasso's load of the literal path "none".
                    if (!extensions.isNull(image_code)) {
                        // resize plus centerCrop fills the fixed 140x140 box that thumbnail_params
                        // gives the view.
                        Picasso.get().load(this_image_url).resize(140, 140).centerCrop().into(thumbnail);
                    } else {
                        if (!workerid.equals("all")) {
                            Picasso.get().load(R.drawable.placeholder_image).resize(140, 140).centerCrop().into(thumbnail);
                        } else {
                            Picasso.get().load("none").resize(140, 140).centerCrop().into(thumbnail);
                        }

                    }

                    // The id has to exist before names_params.addRule below, because RIGHT_OF
                    // refers to it to place the name beside the picture.
                    thumbnail.setId(View.generateViewId());

                    TextView names = new TextView(getApplicationContext());
                    names.setText(workername);
                    names.setTextSize(20);
                    names.setTypeface(lato_bold);
                    names.setPadding(20,20,20,20);
                    names.setTextColor(Color.BLACK);
                    names.setId(View.generateViewId());
                    names.setGravity(Gravity.CENTER_VERTICAL);

                    names_params.addRule(RelativeLayout.RIGHT_OF, thumbnail.getId());

                    this_rl.addView(thumbnail, thumbnail_params);
                    this_rl.addView(names, names_params);

                    View hr = new View(getApplicationContext());
                    hr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                    hr.setBackgroundColor(Color.rgb(0,0,0));
                    this_hr_rl.addView(hr);

                    Log.e("step","6");

                    // The loop variable cannot be captured by the listener, so its value is
                    // copied; the click reads workers[finalI] when tapped, not the locals of this
                    // pass.
                    final int finalI = i;
                    this_rl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent ourIntent = new Intent();
                            ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.ChooseTreatment");
                            ourIntent.putExtra("barbershop_id", barbershop_id);
                            ourIntent.putExtra("barbershop_name", barbershop_name);
                            ourIntent.putExtra("barbershop_city", barbershop_city);
                            ourIntent.putExtra("treatment_extra_info", treatment_extra_info);
                            // Only the id and name are passed on; the image code in slot 2 is not
                            // sent.
                            ourIntent.putExtra("worker_id", workers[finalI][0]);
                            ourIntent.putExtra("worker_name", workers[finalI][1]);
                            ourIntent.putExtra("appointment_id", appointment_id);
                            startActivity(ourIntent);
                        }
                    });
                    // Card first, then separator, so each worker's bar sits below its own card.
                    this_table.addView(this_rl);
                    this_table.addView(this_hr_rl);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("e_val", "DOONEEE");
            progress_bar_workers.setVisibility(View.GONE);
        }
    }
    /**
     * Static, so one parsed reply object is shared by all ChooseWorker instances and replaced by
     * each request.
     */
    static JSONObject jObj;
    static String json = "";
}
