/*
 * Checks the 12-hour clock: hour 0 reads as 12 AM, hour 12 as 12 PM and hour 13 as 1 PM, with no
 * leading zero.
 */
package ixneno.mfaprokey;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
	@Test
	public void formatsTwelveHourClock() {
		assertEquals("12:05 AM", new TimeFormatter(0, 5).formatTime());
		assertEquals("11:59 AM", new TimeFormatter(11, 59).formatTime());
		assertEquals("12:00 PM", new TimeFormatter(12, 0).formatTime());
		assertEquals("1:30 PM", new TimeFormatter(13, 30).formatTime());
	}
}
