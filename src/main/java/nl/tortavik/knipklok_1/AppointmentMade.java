/*
 * Shows a booked or changed appointment from its intent extras, without making any request of its
 * own. It stores the shop as the last used one in the shared preferences and formats the date and
 * time for display. Its only button leads to ClientDashboard.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Confirmation after a booking is made or changed; the booking arrives as intent extras from
 * AppointmentConfirm.
 */
public class AppointmentMade extends BaseActivity {
    String barbershop_id, barbershop_name, barbershop_city, worker_name, treatment_name, appointment_id, appointment_date, appointment_time;
    SharedPreferences mPrefs;
    Extensions extensions = new Extensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_made);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        if (getIntent().getExtras() != null) {
            barbershop_id = getIntent().getStringExtra("barbershop_id");
            barbershop_name = getIntent().getStringExtra("barbershop_name");
            barbershop_city = getIntent().getStringExtra("barbershop_city");
            worker_name = getIntent().getStringExtra("worker_name");
            treatment_name = getIntent().getStringExtra("treatment_name");
            appointment_id = getIntent().getStringExtra("appointment_id");
            appointment_date = getIntent().getStringExtra("appointment_date");
            appointment_time = getIntent().getStringExtra("appointment_time");
        }

        // The message that an existing appointment was changed shows only in the change flow.
        TextView message_view = (TextView) findViewById(R.id.message_view);
        // isNull treats null, empty and "null" alike, so an appointment_id that is missing, empty
        // or the text "null" hides the message.
        message_view.setVisibility(extensions.isNull(appointment_id) ? View.GONE : View.VISIBLE);

        // save last used shop, as WaitingListDone does
        SharedPreferences.Editor edit = mPrefs.edit();
        // All three puts go through one editor, and the commit at the end of the chain writes them
        // together and synchronously. A null value, such as a missing extra, removes that key
        // instead of storing it.
        edit.putString("last_used_barbershop_id", barbershop_id);
        edit.putString("last_used_barbershop_name", barbershop_name);
        edit.putString("last_used_barbershop_city", barbershop_city).commit();

        ((TextView) findViewById(R.id.barbershop_name_label)).setText(barbershop_name);
        ((TextView) findViewById(R.id.treatment_view)).setText(treatment_name);
        ((TextView) findViewById(R.id.worker_view)).setText(worker_name);
        ((TextView) findViewById(R.id.date_label)).setText(extensions.convertDate(appointment_date));
        ((TextView) findViewById(R.id.time_label)).setText(extensions.convertTime(appointment_time));

        ((Button) findViewById(R.id.edit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ClientDashboard is started, and this screen is not finished here.
                Intent intent = new Intent();
                intent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientDashboard");
                startActivity(intent);
            }
        });
    }
}
