/*
 * Tests the shop page: what it shows for a shop id, and whether the booking button follows the
 * shop's onlineappointment setting. Each test starts from an intent whose name and city are empty,
 * so everything shown comes from the API replies. The last test also checks that the page copes
 * when the replies arrive in a different order.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the shop page shows the shop, and booking follows its onlineappointment setting. */
public class BarbershopPageTest extends ScreenTest {

    Intent shop(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarbershopPage.class);
        intent.putExtra("barbershop_id", id);
        intent.putExtra("barbershop_name", "");
        intent.putExtra("barbershop_city", "");
        return intent;
    }

    BarbershopPage openShop(String id) {
        return open(BarbershopPage.class, shop(id));
    }

    @Test
    public void showsTheShopAndAllowsBooking() {
        BarbershopPage page = openShop("1");
        assertEquals("Kapsalon De Schaar", text(page, R.id.barbershop_name_textview));
        assertEquals("09:00 - 20:00", text(page, R.id.opening_time_day1));
        assertEquals("09:00 - 17:00", text(page, R.id.opening_time_day6));
        assertEquals("Gesloten", text(page, R.id.opening_time_day7));
        // Treatments and workers are each joined with \r\n into one text.
        assertEquals("Knippen\r\nBaard trimmen\r\nKnippen en baard", text(page, R.id.treatments_textview));
        assertEquals("Jan\r\nPiet", text(page, R.id.workers_textview));
        assertTrue(page.findViewById(R.id.make_appointment_button).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.message_view4).getVisibility());

        ViewGroup media = page.findViewById(R.id.media_table);
        assertEquals(View.VISIBLE, page.findViewById(R.id.instagram_box).getVisibility());
        assertEquals(2, media.getChildCount());
        // The image sits in the first child of the second media row and loads asynchronously, so
        // waitFor polls until it has a drawable.
        ImageView image = (ImageView) ((ViewGroup) media.getChildAt(1)).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);

        page.findViewById(R.id.make_appointment_button).performClick();
        Intent choose = nextIntent(page);
        // Booking passes the shop's extra info on to the next screen as treatment_extra_info.
        assertEquals("Kom een paar minuten voor uw afspraak binnen.", choose.getStringExtra("treatment_extra_info"));
    }

    @Test
    public void aShopWithoutOnlineBookingCannotBeBooked() {
        BarbershopPage page = openShop("3");
        // Shop 3 is closed on day 1 and takes no online bookings.
        assertEquals("Gesloten", text(page, R.id.opening_time_day1));
        assertFalse(page.findViewById(R.id.make_appointment_button).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.message_view4).getVisibility());
    }

    @Test
    public void theShopShowsWhenTheTreatmentsAnswerBeforeItsDetailsAreShown() {
        BarbershopPage page = build(BarbershopPage.class, shop("1"));
        // Runs two queued background steps one at a time before settling the rest, so the
        // treatments result can be handled before the shop details are shown. The page must still
        // end up showing the name with an enabled booking button.
        executor.runNext();
        executor.runNext();
        settle();
        assertEquals("Kapsalon De Schaar", text(page, R.id.barbershop_name_textview));
        assertTrue(page.findViewById(R.id.make_appointment_button).isEnabled());
    }
}
