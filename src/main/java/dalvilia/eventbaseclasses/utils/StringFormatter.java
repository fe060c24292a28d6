/*
 * Builds short, locale-dependent display strings for a time range given as two Calendars, using
 * the device's default locale.
 */
package dalvilia.eventbaseclasses.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StringFormatter
{
	/**
	 * Both calendars must be non-null here.
	 */
	public static String displayDateFormatter(Calendar startCal, Calendar endCal)
	{
		DateFormat longDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

		// Same day means equal day-of-year and equal year; then the end shows only its time, e.g.
		// "<date> 10:00 - 12:30" instead of repeating the date.
		if(startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR) && startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR))
		{
			DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
			return String.format("%s - %s", longDate.format(startCal.getTime()), shortTime.format(endCal.getTime()));
		}
		else
		{
			return String.format("%s - %s", longDate.format(startCal.getTime()), longDate.format(endCal.getTime()));
		}
	}

	public static String displayTimeFormatter(Calendar startCal, Calendar endCal)
	{
		// Either calendar may be null; only when both are does the result become empty.
		if(startCal == null && endCal == null)
			return "";

		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

		if(startCal == null)
		{
			return String.format("%s", shortTime.format(endCal.getTime()));
		}
		else if(endCal == null)
		{
			return String.format("%s", shortTime.format(startCal.getTime()));
		}
		else
		{
			// When start and end match down to the minute a single time is shown instead of a
			// range, e.g. "10:00" rather than "10:00 - 10:00".
			if(startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR) &&
				startCal.get(Calendar.HOUR_OF_DAY) == endCal.get(Calendar.HOUR_OF_DAY) && startCal.get(Calendar.MINUTE) == endCal.get(Calendar.MINUTE))
			{
				return String.format("%s", shortTime.format(endCal.getTime()));
			}
			else
			{
				return String.format("%s - %s", shortTime.format(startCal.getTime()), shortTime.format(endCal.getTime()));
			}
		}
	}
}
