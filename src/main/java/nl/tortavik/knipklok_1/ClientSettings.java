/*
 * Lets the client view and edit the first name, last name, phone number and email kept in the
 * "label" preferences. onCreate fills the four inputs from those keys and keeps the loaded values
 * in fields. The save button checks that all four inputs are non-empty, writes them back through
 * saveSettings and then shows a dialog whose OK button opens ClientDashboard. The back button
 * picks its target from the first name loaded at start.
 */
package nl.tortavik.knipklok_1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ClientSettings extends BaseActivity {
    SharedPreferences mPrefs;
    /**
     * Values as loaded in onCreate; saving does not update them, so the back button keeps using
     * the first name from when the screen opened.
     */
    String first_name, last_name, email_address, phone_number;
    Extensions extensions = new Extensions();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_settings);

        EditText first_name_input = (EditText) findViewById(R.id.first_name_input);
        EditText last_name_input = (EditText) findViewById(R.id.last_name_input);
        EditText phone_number_input = (EditText) findViewById(R.id.password_input);
        EditText email_address_input = (EditText) findViewById(R.id.email_address_input);

        mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        // Missing keys read as "", so the inputs start empty when nothing was saved.
        first_name = mPrefs.getString("first_name", "");
        last_name = mPrefs.getString("last_name", "");
        phone_number = mPrefs.getString("phone_number", "");
        email_address = mPrefs.getString("email_address", "");

        first_name_input.setText(first_name);
        last_name_input.setText(last_name);
        phone_number_input.setText(phone_number);
        email_address_input.setText(email_address);

//        save settings button
        Button save_settings_button = (Button) findViewById(R.id.save_settings_button);
        save_settings_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the inputs again when tapped; these locals shadow the fields, which stay
                // as loaded.
                EditText first_name_input = findViewById(R.id.first_name_input);
                EditText last_name_input = findViewById(R.id.last_name_input);
                EditText phone_number_input = findViewById(R.id.password_input);
                EditText email_address_input = findViewById(R.id.email_address_input);

                String first_name =  first_name_input.getText().toString();
                String last_name =  last_name_input.getText().toString();
                String phone_number =  phone_number_input.getText().toString();
                String email_address =  email_address_input.getText().toString();

                // matches("") is true only for an empty string, so a field holding only spaces,
                // e.g. "  ", counts as filled.
                if (!first_name.matches("") && !last_name.matches("") && !phone_number.matches("") && !email_address.matches("")) {
                    // Saved before the dialog appears, so the values are stored whether or not the
                    // user taps OK.
                    saveSettings();
                    showDialogSettings("Voltooid", "Gegevens opgeslagen.", ClientSettings.this);
                } else {
                    extensions.showDialog("Mislukt", "Vul alle gegevens in", ClientSettings.this);
                }
            }
        });

        //        main back button
        Button back_button = (Button) findViewById(R.id.main_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This checks the first name loaded when the screen opened, not what is in the
                // input now. An empty value at that point sends the user to LandingPage, with
                // user_level reset to "0" as the other back buttons do, so that it does not
                // forward straight back here.
                if (first_name.matches("")) {
                    mPrefs.edit().putString("user_level", "0").commit();
                    Intent ourIntent = new Intent();
                    ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.LandingPage");
                    startActivity(ourIntent);
                } else {
                    Intent ourIntent = new Intent();
                    ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.ClientDashboard");
                    startActivity(ourIntent);
                }
            }
        });
    }

    /**
     * Takes the values from the four inputs as they are when it runs, not from its caller's
     * variables.
     */
    void saveSettings() {
        EditText first_name_input = (EditText) findViewById(R.id.first_name_input);
        EditText last_name_input = (EditText) findViewById(R.id.last_name_input);
        EditText phone_number_input = (EditText) findViewById(R.id.password_input);
        EditText email_address_input = (EditText) findViewById(R.id.email_address_input);

        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("first_name", first_name_input.getText().toString()).commit();
        mEditor.putString("last_name", last_name_input.getText().toString()).commit();
        mEditor.putString("phone_number", phone_number_input.getText().toString()).commit();
        mEditor.putString("email_address", email_address_input.getText().toString()).commit();
    }

    /**
     * thisContext is used only to build the styled dialog; the OK button is what navigates,
     * starting ClientDashboard through this activity's startActivity.
     */
    void showDialogSettings(String title, String message, Context thisContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(thisContext, R.style.MyAlertDialogStyle).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent ourIntent = new Intent();
                        ourIntent.setClassName( "nl.tortavik.knipklok_1",	"nl.tortavik.knipklok_1.ClientDashboard");
                        startActivity(ourIntent);
                    }
                });
        alertDialog.show();
    }
}
