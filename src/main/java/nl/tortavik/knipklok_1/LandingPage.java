/*
 * Sends the user to the client or barber side and remembers the choice in the shared preferences
 * under user_level. A button press stores "1" or "2" with a synchronous commit before opening that
 * side. On any later start, onCreate opens the stored side at once. The default "0", or any other
 * value, leaves this screen showing with its buttons ready.
 */
package nl.tortavik.knipklok_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Start screen: the client or the barber side. The choice is kept as user_level ("1" client,
 * "2" barber), and a stored choice goes straight on; the back buttons reset it to "0".
 */
public class LandingPage extends BaseActivity {
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        mPrefs = getSharedPreferences("label", MODE_PRIVATE);

        ((Button) findViewById(R.id.client_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPrefs.edit().putString("user_level", "1").commit();
                openClientSide();
            }
        });

        ((Button) findViewById(R.id.barber_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPrefs.edit().putString("user_level", "2").commit();
                openBarberSide();
            }
        });

        String user_level = mPrefs.getString("user_level", "0");
        if (user_level.equals("1")) {
            openClientSide();
        } else if (user_level.equals("2")) {
            openBarberSide();
        }
    }

    /** A client without stored details fills them in first. */
    void openClientSide() {
        Intent ourIntent = new Intent();
        // matches("") is true only for an empty text. A missing first_name gives the same result
        // through the default "", so it also leads to ClientSettings.
        if (mPrefs.getString("first_name", "").matches("")) {
            ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientSettings");
        } else {
            ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.ClientDashboard");
        }
        startActivity(ourIntent);
    }

    void openBarberSide() {
        Intent ourIntent = new Intent();
        // Nothing is checked here; the barber side always opens BarberLogin.
        ourIntent.setClassName("nl.tortavik.knipklok_1", "nl.tortavik.knipklok_1.BarberLogin");
        startActivity(ourIntent);
    }
}
