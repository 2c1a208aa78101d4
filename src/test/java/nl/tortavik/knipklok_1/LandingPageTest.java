/*
 * Checks how the landing screen stores the chosen side as user_level in preferences ("1" client,
 * "2" barber, "0" after going back) and which screen it starts for each stored value.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Job 1: the landing screen chooses the side and goes straight on with a stored choice. */
public class LandingPageTest extends ScreenTest {

    @Test
    public void buttonsChooseTheSide() {
        LandingPage landing = open(LandingPage.class);
        click(landing, R.id.client_button);
        assertEquals("1", prefs().getString("user_level", ""));
        // Without a stored first name the client goes to settings; once one is stored, the same
        // button goes to the dashboard.
        assertEquals("ClientSettings", nextScreen(landing));

        prefs().edit().putString("first_name", "Anna").commit();
        click(landing, R.id.client_button);
        assertEquals("ClientDashboard", nextScreen(landing));

        click(landing, R.id.barber_button);
        assertEquals("2", prefs().getString("user_level", ""));
        assertEquals("BarberLogin", nextScreen(landing));
    }

    @Test
    public void backFromEmptyDetailsLetsTheClientChooseAgain() throws Exception {
        LandingPage landing = open(LandingPage.class);
        click(landing, R.id.client_button);
        ClientSettings settings = (ClientSettings) next(landing);
        click(settings, R.id.main_back_button);
        LandingPage again = (LandingPage) next(settings);
        // Going back from settings resets user_level to "0", and the landing screen opened again
        // then starts nothing by itself.
        assertEquals("0", prefs().getString("user_level", ""));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void storedChoiceGoesStraightOnAndBackResetsIt() throws Exception {
        prefs().edit().putString("user_level", "1").putString("first_name", "Anna").commit();
        LandingPage landing = open(LandingPage.class);
        // A stored level "1" with a first name makes the landing screen start the dashboard as
        // soon as it opens, with no click.
        ClientDashboard dashboard = (ClientDashboard) next(landing);

        click(dashboard, R.id.main_back_button);
        assertEquals("0", prefs().getString("user_level", ""));
        assertEquals("LandingPage", nextScreen(dashboard));

        prefs().edit().putString("user_level", "2").commit();
        // Level "2" sends the landing screen straight to the barber login.
        assertEquals("BarberLogin", nextScreen(open(LandingPage.class)));
    }
}
