/*
 * Checks that DateUtils writes a date as zero-padded MM-dd-yyyy text and reads it back unchanged,
 * and that it throws ParseException for partial, malformed or impossible dates.
 */
package org.brinorel.qms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	@Test
	void formatsTenPaddedCharactersAndParsesThemBack() throws Exception {
		// Calendar months count from zero, so 2 gives 5 March 2024 at midnight.
		Date date = new GregorianCalendar(2024, 2, 5).getTime();
		String text = DateUtils.getDate(date, "MM-dd-yyyy");
		assertEquals("03-05-2024", text);
		assertEquals(date, DateUtils.getDate(text, "MM-dd-yyyy"));
	}

	@Test
	void rejectsPartialMaskedAndImpossibleDates() {
		for (String text : new String[] { "03-  -", "--------", "=", "02-30-2024", "13-01-2024" }) {
			assertThrows(ParseException.class, () -> DateUtils.getDate(text, "MM-dd-yyyy"), text);
		}
	}
}
