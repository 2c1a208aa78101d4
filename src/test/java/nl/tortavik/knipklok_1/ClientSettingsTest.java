/*
 * Fills the client settings form and saves, then reads SharedPreferences to check what was stored.
 * The phone number goes into the field with id password_input and is saved as phone_number.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import org.junit.Test;

/** Job 2: the client's details are saved, and only when all four are filled in. */
public class ClientSettingsTest extends ScreenTest {

    @Test
    public void savesTheDetailsAndGoesOnToTheDashboard() {
        ClientSettings settings = open(ClientSettings.class);
        type(settings, R.id.first_name_input, "Anna");
        type(settings, R.id.last_name_input, "de Vries");
        type(settings, R.id.password_input, "0612345678");
        type(settings, R.id.email_address_input, "anna@example.nl");
        click(settings, R.id.save_settings_button);

        assertEquals("Gegevens opgeslagen.", dialogMessage());
        assertEquals("Anna", prefs().getString("first_name", ""));
        assertEquals("de Vries", prefs().getString("last_name", ""));
        assertEquals("0612345678", prefs().getString("phone_number", ""));
        assertEquals("anna@example.nl", prefs().getString("email_address", ""));

        // Pressing the dialog's neutral button is what starts the dashboard.
        pressDialogOk();
        assertEquals("ClientDashboard", nextScreen(settings));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        ClientSettings settings = open(ClientSettings.class);
        type(settings, R.id.first_name_input, "Anna");
        type(settings, R.id.last_name_input, "de Vries");
        // password_input is left blank; saving must store nothing, so first_name keeps the default
        // empty string.
        type(settings, R.id.email_address_input, "anna@example.nl");
        click(settings, R.id.save_settings_button);

        assertEquals("Vul alle gegevens in", dialogMessage());
        assertEquals("", prefs().getString("first_name", ""));
    }
}
