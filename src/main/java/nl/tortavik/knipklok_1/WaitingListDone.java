/*
 * Shows a completion screen for a chosen barbershop and appointment date. The screen is built
 * entirely from the string extras of the starting Intent. onCreate reads those extras into fields
 * and shows or hides the message view depending on appointment_id. It then saves the shop as the
 * last used one in the "label" preferences, reformats appointment_date for display, and wires the
 * edit button to open ClientDashboard.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WaitingListDone extends BaseActivity {

    //Variables
    String barbershop_name, barbershop_city, treatment_name, treatment_price, treatment_duration, treatment_id, treatment_extra_info;
    String barbershop_id, appointment_id, ip_address, appointment_date; String worker_name, worker_id;

    // Preference File
    SharedPreferences mPrefs; Extensions extensions = new Extensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_list_done);

        //Include Preference File
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        //Process Values
        if (getIntent().getExtras() != null) {
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            treatment_extra_info = getIntent().getStringExtra("treatment_extra_info");
            worker_id = getIntent().getStringExtra("worker_id");
            worker_name = getIntent().getStringExtra("worker_name");
            treatment_id = getIntent().getStringExtra("treatment_id");
            treatment_name = getIntent().getStringExtra("treatment_name");
            treatment_price = getIntent().getStringExtra("treatment_price");
            treatment_duration = getIntent().getStringExtra("treatment_duration");
            ip_address = getIntent().getStringExtra("ip_address");
            appointment_date = getIntent().getStringExtra("appointment_date");
            appointment_id = getIntent().getStringExtra("appointment_id");
        }

        //Declare Views
        TextView message_view = (TextView) findViewById(R.id.message_view3);


        //Process Views
        if (extensions.isNull(appointment_id)) {
            message_view.setVisibility(View.GONE);
        } else {
            message_view.setVisibility(View.VISIBLE);
        }

        // save last used shop
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString("last_used_barbershop_id", barbershop_id).commit();
        edit.putString("last_used_barbershop_name", barbershop_name).commit();
        edit.putString("last_used_barbershop_city", barbershop_city).commit();

        //Process Dates
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date appointment_date_mysql = null; try {appointment_date_mysql = format.parse(appointment_date);} catch (ParseException e) {e.printStackTrace();};
        String processed_appointment_date = new SimpleDateFormat("EEEE dd MMMM").format(appointment_date_mysql);
        // Only the first character is uppercased, because weekday names come back lowercase in
        // some locales such as Dutch.
        processed_appointment_date = processed_appointment_date.substring(0, 1).toUpperCase() + processed_appointment_date.substring(1);

        //Update UI
        ((TextView) findViewById(R.id.barbershop_name_label)).setText(barbershop_name);
        ((TextView) findViewById(R.id.date_label)).setText(processed_appointment_date);

        //Clicky
        ((Button) findViewById(R.id.edit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ClientDashboard by explicit package and class name, and this activity is
                // not finished, so it stays on the back stack.
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientDashboard");
                startActivity(intent);
            }
        });

    }

}
