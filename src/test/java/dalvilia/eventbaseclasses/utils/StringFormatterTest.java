/*
 * Checks StringFormatter's date and time range text under the French locale. The previous default
 * locale is restored in finally so later tests are unaffected.
 */
package dalvilia.eventbaseclasses.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StringFormatterTest
{
    @Test
    public void sameDayShowsEndTimeOnlyAndMissingCalendarsAreLeftOut()
    {
        Locale locale = Locale.getDefault();
        // The expected strings use the day/month/year and 24-hour form this locale produces.
        Locale.setDefault(Locale.FRANCE);
        try
        {
            Calendar start = new GregorianCalendar(2026, Calendar.MAY, 27, 9, 0);
            Calendar end = new GregorianCalendar(2026, Calendar.MAY, 27, 10, 30);
            // On the same day the end shows only its time. A different day, or the same day and
            // month in another year, shows the full end date, so the comparison includes the year.
            assertEquals("27/05/2026 09:00 - 10:30", StringFormatter.displayDateFormatter(start, end));
            assertEquals("27/05/2026 09:00 - 28/05/2026 10:30", StringFormatter.displayDateFormatter(start, new GregorianCalendar(2026, Calendar.MAY, 28, 10, 30)));
            assertEquals("27/05/2026 09:00 - 27/05/2027 10:30", StringFormatter.displayDateFormatter(start, new GregorianCalendar(2027, Calendar.MAY, 27, 10, 30)));

            assertEquals("09:00 - 10:30", StringFormatter.displayTimeFormatter(start, end));
            // Equal start and end collapse to one time, a null start leaves only the end time, and
            // two nulls give an empty string.
            assertEquals("09:00", StringFormatter.displayTimeFormatter(start, start));
            assertEquals("10:30", StringFormatter.displayTimeFormatter(null, end));
            assertEquals("", StringFormatter.displayTimeFormatter(null, null));
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }
}
