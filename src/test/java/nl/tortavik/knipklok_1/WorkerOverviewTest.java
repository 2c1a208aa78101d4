/*
 * The test books a client for a barber and opens WorkerOverview. It checks the 28-day list that
 * starts today, where only Sundays are flagged closed. It then selects the booked day and checks
 * the quarter-hour rows of that day, with the client's name on the booking's first row.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** Job 12: the barber's days, and a day's quarter-hour rows with the booked clients. */
public class WorkerOverviewTest extends ScreenTest {

    @Test
    public void showsTheDaysAndTheBookingsOfADay() throws Exception {
        logIn("piet@deschaar.nl", "schaar-piet");
        String[] booked = bookFirstFree("client-of-piet", "1", "2", "1", 2);
        WorkerOverview overview = open(WorkerOverview.class);

        assertEquals(LocalDate.now().toString(), overview.dates_raw_array.get(0));
        assertEquals(28, overview.dates_raw_array.size());
        int day = overview.dates_raw_array.indexOf(booked[0]);
        for (int i = 0; i < 28; i++) {
            boolean sunday = LocalDate.parse(overview.dates_raw_array.get(i)).getDayOfWeek().getValue() == 7;
            assertEquals(sunday ? "0" : "1", overview.dateBools_array.get(i));
        }

        ((Spinner) overview.findViewById(R.id.spinner_date2)).setSelection(day);
        // Selecting a day in the spinner starts a reload, and settle() lets it finish before the
        // table is read.
        settle();
        ViewGroup table = overview.findViewById(R.id.overview_table);
        // Saturday has 32 quarter-hour rows, which is 8 hours, and other days have 44, which is 11
        // hours.
        int quarters = LocalDate.parse(booked[0]).getDayOfWeek().getValue() == 6 ? 32 : 44;
        assertEquals(quarters, table.getChildCount());
        // Rows count quarters from 09:00. For example, 10:30 gives (10 - 9) * 4 + 30 / 15 = row 6.
        int row = (Integer.parseInt(booked[1].substring(0, 2)) - 9) * 4 + Integer.parseInt(booked[1].substring(3, 5)) / 15;
        List<String> booking = texts(table.getChildAt(row));
        assertTrue(booking.toString(), booking.contains("Bram Bakker"));
        // The second text of the next row must be empty: either the client's name appears only on
        // the booking's first quarter, or that quarter is free.
        assertEquals("", texts(table.getChildAt(row + 1)).get(1));
    }
}
