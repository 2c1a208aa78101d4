/*
 * Shows one worker notification about a client appointment, filled from intent extras, and lets
 * the worker phone the client. onCreate copies the extras into fields first, because the call
 * listener and the view setup below read them. The event value picks the icon glyph, and
 * Extensions formats the raw date and time for display.
 */
package nl.tortavik.knipklok_1;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class NotificationDetail extends BaseActivity {


    String clientname;
    String clientphone;
    String clientmail;
    String treatment_name;
    String treatment_price;
    String clientdateOrg;
    String clienttime;
    String message;
    String event;

    Extensions extensions = new Extensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        Button back_button = findViewById(R.id.main_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                // Opens WorkerNotifications by explicit class name and passes no extras.
                i.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.WorkerNotifications");
                startActivity(i);

            }
        });

        // Without extras every field stays null.
        if (getIntent().getExtras() != null) {
            clientname = getIntent().getStringExtra("clientname");
            clientphone = getIntent().getStringExtra("clientphone");
            clientmail = getIntent().getStringExtra("clientmail");
            treatment_name = getIntent().getStringExtra("treatment_name");
            treatment_price = getIntent().getStringExtra("treatment_price");
            clientdateOrg = getIntent().getStringExtra("clientdateOrg");
            clienttime = getIntent().getStringExtra("clienttime");
            message = getIntent().getStringExtra("message");
            event = getIntent().getStringExtra("event");
        }

        Button call_button = findViewById(R.id.call_button);

        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + clientphone));

                // ACTION_CALL dials directly and needs the CALL_PHONE runtime permission. When it
                // is missing, the permission is requested with request code 10 and this tap places
                // no call, so the worker must tap again after granting it.
                if (ActivityCompat.checkSelfPermission(NotificationDetail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NotificationDetail.this, new String[]{Manifest.permission.CALL_PHONE}, 10);
                    return;
                }

                startActivity(intent);

            }
        });

        TextView icon_view = findViewById(R.id.icon_view);

        // matches compares the whole string, and these values contain no regex symbols, so each
        // test is an exact comparison. Only create, update_time and delete set a glyph; any other
        // event leaves the text from the layout.
        if (event.matches("create")) {
            icon_view.setText("\uf00c");
        } else if (event.matches("update_time")) {
            icon_view.setText("\uf044");
        } else if (event.matches("delete")) {
            icon_view.setText("\uf1f8");
        }

        TextView message_view = findViewById(R.id.message_view);
        message_view.setText(message);

        TextView name_view = findViewById(R.id.name_view);
        name_view.setText(clientname);

        TextView phone_view = findViewById(R.id.phone_view);
        phone_view.setText(clientphone);

        TextView email_view = findViewById(R.id.email_view);
        email_view.setText(clientmail);

        TextView treatment_view = findViewById(R.id.treatment_view);
        treatment_view.setText(treatment_name);

        TextView price_view = findViewById(R.id.price_view);
        price_view.setText(treatment_price);

        // clientdateOrg and clienttime arrive raw in the extras and are turned into display form
        // by Extensions.
        TextView date_view = findViewById(R.id.date_view);
        date_view.setText(extensions.convertDate(clientdateOrg));

        TextView time_view = findViewById(R.id.time_view);
        time_view.setText(extensions.convertTime(clienttime));

    }
}
