/*
 * Turns Date values into short display strings, mostly German: clock time, weekday-and-date
 * labels, a free pattern format, a weekday number and a "noch ..." remaining-time phrase. Every
 * method is static, builds a new SimpleDateFormat on each call and answers a null date with "" (or
 * -1) instead of throwing. The weekday text from pattern "EE" is handled either as a number or as
 * a German abbreviation. Numbers 1..7 map to "So".."Sa", with Sunday as 1. A trailing dot on an
 * abbreviation is removed.
 */
package de.obvovan.tagesschau.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class used for formatting date to string.
 */
public class DateHelper
{

	/**
	 * 3,600,000 ms per hour and 86,400,000 ms per day, computed in long arithmetic.
	 */
	public final static long MillisecondsHour = 1000*60*60;
	public final static long MillisecondsDay = MillisecondsHour*24;
	public final static int SecondsDay = 60*60*24;

	/**
	 * Returns string on HH:MM format from specified date.
	 * @param _date
	 * @return date as string on HH:MM format
	 */
	public static String getTimeOnly(Date _date)
	{
		String result = "";

		if (_date != null)
		{
			// "HH" is the 24-hour clock, so 1:05 pm prints as "13:05"; the default locale is used.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			result = sdf.format(_date);
		}
		return result;
	}

    /**
     * Returns a short string of an event's start date, e.g.: <b>Mo, 02.05., 12:45</b>
     */
	public static String getStartDateFormatted(Date _start)
	{
		String result = "";

		if (_start != null)
		{
			SimpleDateFormat format2 = new SimpleDateFormat("EE", Locale.GERMAN);
			result = format2.format(_start);
			try
			{
				// Numeric text 1 means Sunday and 2..7 mean Monday..Saturday; any other number
				// keeps its digit text.
				int temp = Integer.parseInt(result);
				switch (temp)
				{
				case 2: result = "Mo"; break;
				case 3: result = "Di"; break;
				case 4: result = "Mi"; break;
				case 5: result = "Do"; break;
				case 6: result = "Fr"; break;
				case 7: result = "Sa"; break;
				case 1: result = "So"; break;
				}
			}
			catch(Exception e)
			{
				// Reached for non-numeric text, so "Mo." becomes "Mo"; replace removes every dot,
				// not only the last one.
				if (result.endsWith("."))
				{
					result = result.replace(".", "");
				}
			}
			format2 = new SimpleDateFormat("dd.MM., HH:mm", Locale.GERMAN);
			// A Monday at 12:45 on the 2nd of May gives "Mo, 02.05., 12:45".
			result = result + ", " + format2.format(_start);
		}

		return result;
	}

	/**
	 * Formats a date to a string in specified pattern.
	 * @param _date date to be formatted
	 * @param _pattern format pattern
	 * @return date formatted to string
	 */
	public static String getDateFormatted(Date _date, String _pattern)
	{
		String result = "";
		// A null date or null pattern yields "". An invalid pattern makes SimpleDateFormat throw,
		// and the exception is swallowed, so the result is "" as well.
		if (_date != null && _pattern != null)
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(_pattern);
				result = format.format(_date);
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Gives the weekday, the day with a dot, the German month name or abbreviation, and the
	 * four-digit year.
	 */
	public static String getOverviewDateFormatted(Date _d)
	{
		String result = "";

		if (_d != null)
		{
			SimpleDateFormat format2 = new SimpleDateFormat("EE", Locale.GERMAN);
			result = format2.format(_d);
			try
			{
				int temp = Integer.parseInt(result);
				switch (temp)
				{
					case 2: result = "Mo"; break;
					case 3: result = "Di"; break;
					case 4: result = "Mi"; break;
					case 5: result = "Do"; break;
					case 6: result = "Fr"; break;
					case 7: result = "Sa"; break;
					case 1: result = "So"; break;
				}
			}
			catch(Exception e)
			{
				if (result.endsWith("."))
				{
					result = result.replace(".", "");
				}
			}

			format2 = new SimpleDateFormat("MMMM", Locale.GERMAN);
			String month = format2.format(_d);
			try
			{
				// Only a numeric month text is replaced, with 1..12 mapped to abbreviations; a
				// textual month name stays as formatted.
				int temp = Integer.parseInt(month);
				switch (temp)
				{
					case 1: month = "Jan."; break;
					case 2: month = "Feb."; break;
					case 3: month = "Mrz."; break;
					case 4: month = "Apr."; break;
					case 5: month = "Mai"; break;
					case 6: month = "Jun."; break;
					case 7: month = "Jul."; break;
					case 8: month = "Aug."; break;
					case 9: month = "Sept."; break;
					case 10: month = "Okt."; break;
					case 11: month = "Nov."; break;
					case 12: month = "Dez."; break;
				}
			}
			catch(Exception e)
			{
				// keep the formatted month name
			}

			format2 = new SimpleDateFormat("dd.", Locale.GERMAN);
			// Date.getYear counts years from 1900, hence the +1900.
			result = result + ", " + format2.format(_d) + " " + month + " " + (_d.getYear() + 1900);
		}

		return result;
	}

	/**
	 * Returns the weekday number of the date (1 = Sunday ... 7 = Saturday), or -1 if unknown.
	 */
	public static int getWeekdayNumber(Date _d)
	{
		// Stays -1 for a null date or for text that matches none of the seven abbreviations.
		int result = -1;

		if (_d != null)
		{
			SimpleDateFormat format2 = new SimpleDateFormat("EE", Locale.GERMAN);
			String temp3 = format2.format(_d);
			try
			{
				int temp = Integer.parseInt(temp3);
				// Numeric text is returned as it is, with no check that it lies in 1..7.
				result = temp;
			}
			catch(Exception e)
			{
				if (temp3.endsWith("."))
				{
					temp3 = temp3.replace(".", "");
				}

				if (temp3.equalsIgnoreCase("Mo"))
				{
					result = 2;
				}
				else if (temp3.equalsIgnoreCase("Di"))
				{
					result = 3;
				}
				else if (temp3.equalsIgnoreCase("Mi"))
				{
					result = 4;
				}
				else if (temp3.equalsIgnoreCase("Do"))
				{
					result = 5;
				}
				else if (temp3.equalsIgnoreCase("Fr"))
				{
					result = 6;
				}
				else if (temp3.equalsIgnoreCase("Sa"))
				{
					result = 7;
				}
				else if (temp3.equalsIgnoreCase("So"))
				{
					result = 1;
				}
			}
		}

		return result;
	}

	/**
	 * Gets number of hours and minutes from specified now-date till specified end-date.
	 * @param _now current date
	 * @param _end end-date
	 * @return hours and minutes until end-date
	 */
	public static String getRemainingTime(Date _now, Date _end)
	{
		String result = "";
		if (_now != null && _end != null)
		{
			long _diff = _end.getTime() - _now.getTime();
			// An end time already in the past yields "" rather than a negative duration.
			if (_diff < 0)
			{
				result = "";
			}
			else
			{
				// Integer division drops leftover milliseconds and seconds, so under a minute left
				// gives "noch 0 min".
				_diff = _diff / 1000;
				int hours = (int)(_diff / 3600);
				int minutes = ((int)(_diff % 3600)) / 60;
				String beforeArg = "";
				String afterArg = "";
				if (minutes == 1)
				{
					afterArg = "1 min";
				}
				else
				{
					afterArg = minutes + " min";
				}
				if (hours > 0)
				{
					// Exactly one hour keeps the minutes, so 90 minutes left gives "noch 1h 30
					// min".
					if (hours == 1)
					{
						beforeArg = "1h ";
					}
					else
					{
						// From two hours on the minutes are dropped and the hours are rounded. For
						// example, 2h10 gives "noch ca. 2 h", 2h30 gives "noch ca. 2,5 h" and 2h50
						// gives "noch ca. 3 h " with a trailing space.
						afterArg = "";
						if (minutes < 15)
						{
							beforeArg = "ca. " + hours + " h";
						}
						else
						{
							if (minutes < 45)
							{
								beforeArg = "ca. " + hours + ",5 h";
							}
							else
							{
								beforeArg = "ca. " + (hours+1) + " h ";
							}
						}
					}
				}
				result = "noch " + beforeArg + afterArg;
			}
		}
		return result;
	}
}
