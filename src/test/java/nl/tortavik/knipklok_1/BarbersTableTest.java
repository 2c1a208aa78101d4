/*
 * Tests the shop list screen: the city spinner, the free-text search, and what happens when the
 * server cannot be reached. The table's texts come in pairs of shop name and city.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 4: finding a shop by city or by free text. */
public class BarbersTableTest extends ScreenTest {

    @Test
    public void citiesListTheirShops() throws Exception {
        BarbersTable table = open(BarbersTable.class);
        Spinner cities = table.findViewById(R.id.spinner);
        // The first city is selected on opening, so the table starts with that city's shops.
        assertEquals(Arrays.asList("Rotterdam", "Utrecht", "Amsterdam"), table.cities_array);
        assertEquals(Arrays.asList("Kapsalon De Schaar", "Rotterdam", "Knipperij Zuid", "Rotterdam"),
                texts(table.findViewById(R.id.barbers_table)));

        // Index 1 is the second city. settle lets the new request finish before the table is read,
        // and the choice is kept as city_saved.
        cities.setSelection(1);
        settle();
        assertEquals(Arrays.asList("Barbershop Domstad", "Utrecht"), texts(table.findViewById(R.id.barbers_table)));
        assertEquals("Utrecht", prefs().getString("city_saved", ""));
    }

    @Test
    public void searchFindsAShopByPartOfItsNameOrNothing() throws Exception {
        BarbersTable table = open(BarbersTable.class);
        // Part of a shop name in lower case is enough to find it. Tapping the result opens
        // BarbershopPage with that shop's id.
        type(table, R.id.search_input, "schaar");
        click(table, R.id.search_button);
        assertEquals(Arrays.asList("Kapsalon De Schaar", "Rotterdam"), texts(table.findViewById(R.id.barbers_table)));

        table.<android.view.ViewGroup>findViewById(R.id.barbers_table).getChildAt(0).performClick();
        BarbershopPage page = (BarbershopPage) next(table);
        assertEquals("1", page.barbershop_id);

        // Text that matches no shop leaves a single fallback row.
        type(table, R.id.search_input, "Groningen");
        click(table, R.id.search_button);
        assertEquals(Arrays.asList("Geen data gevonden"), texts(table.findViewById(R.id.barbers_table)));
    }

    @Test
    public void withoutCitiesTheSearchCanStillBeUsed() {
        BarbersTable table = build(BarbersTable.class, new Intent(RuntimeEnvironment.getApplication(), BarbersTable.class));
        // The url is swapped before settle lets the requests run, so they fail. The search button
        // must still be usable and the progress bar hidden.
        table.extensions.api_url = SERVER_DOWN;
        settle();
        assertTrue(table.findViewById(R.id.search_button).isEnabled());
        assertEquals(View.INVISIBLE, table.findViewById(R.id.progress_bar_1).getVisibility());
    }
}
