/*
 * Tests the barber login screen against the API. A correct login opens the worker dashboard and
 * stores the session. Missing input, a wrong password or an unreachable server each leave the
 * barber logged out with an error dialog.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Job 9: a barber logs in with e-mail and password. */
public class BarberLoginTest extends ScreenTest {

    @Test
    public void logsInAndStaysLoggedIn() throws Exception {
        BarberLogin login = open(BarberLogin.class);
        type(login, R.id.email_address_input, "jan@deschaar.nl");
        type(login, R.id.password_input, "schaar-jan");
        click(login, R.id.login_button);

        WorkerDashboard dashboard = (WorkerDashboard) next(login);
        assertEquals("Welkom Jan", text(dashboard, R.id.welcome_text));
        // A successful login stores the ids and a 32-character session token. Opening BarberLogin
        // again afterwards must go straight on to WorkerDashboard.
        assertEquals("1", prefs().getString("worker_id", ""));
        assertEquals("1", prefs().getString("barber_id", ""));
        assertEquals("1", prefs().getString("user_type", ""));
        assertEquals(32, prefs().getString("session_token", "").length());

        assertEquals("WorkerDashboard", nextScreen(open(BarberLogin.class)));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        BarberLogin login = open(BarberLogin.class);
        type(login, R.id.email_address_input, "jan@deschaar.nl");
        click(login, R.id.login_button);
        assertEquals("Vul alle gegevens in", dialogMessage());

        // The e-mail from the first attempt is still typed in, so only the password is added here.
        type(login, R.id.password_input, "schaar-piet");
        click(login, R.id.login_button);
        assertEquals("Onjuist e-mailadres of wachtwoord.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Pointing this screen's own Extensions at SERVER_DOWN makes the request fail. Afterwards
        // no worker_id may be stored, and the button must be enabled again.
        login.extensions.api_url = SERVER_DOWN;
        click(login, R.id.login_button);
        assertTrue(dialogMessage(), dialogMessage().startsWith("Exception: "));
        assertEquals("", prefs().getString("worker_id", ""));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
    }
}
