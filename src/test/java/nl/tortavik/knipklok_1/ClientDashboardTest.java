/*
 * Checks the client dashboard when only a first name is stored: the greeting uses it, the
 * appointments button counts 0, and both last-shop views are hidden.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** Job 3: the dashboard greets, counts the client's appointments and hides an unknown last shop. */
public class ClientDashboardTest extends ScreenTest {

    @Test
    public void greetsAndCountsWithoutALastShop() {
        prefs().edit().putString("first_name", "Anna").commit();
        ClientDashboard dashboard = open(ClientDashboard.class);

        assertEquals("Welkom Anna", text(dashboard, R.id.welcome_text));
        assertEquals("Mijn afspraken (0)", text(dashboard, R.id.my_appointments_button));
        assertEquals(View.GONE, dashboard.findViewById(R.id.last_chosen_barber_button).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.last_chosen_barber_text).getVisibility());
    }
}
