/*
 * Checks that DefaultValueAdapter tells its listeners only about changes it can see, comparing
 * values by equality rather than by identity.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultValueAdapterTest {

	/** Equal values fire nothing; a change, also to or from null, fires once with both values. */
	@Test
	void notifiesOnlyOnARealChange() {
		DefaultValueAdapter adapter = new DefaultValueAdapter();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		adapter.addValueChangeListener(events::add);

		// This fires nothing: only two events arrive in all, and the first one's old value is "".
		adapter.setValue("");
		adapter.setValue(new String("a"));
		// A distinct String equal to "a" fires nothing, so the comparison uses equals, not ==.
		adapter.setValue(new String("a"));
		// This call fires no event and leaves the value at "a", as the old value of the second
		// event shows.
		adapter.valueChange(new PropertyChangeEvent(this, "v", "a", null));
		adapter.setValue(null);

		assertEquals(2, events.size());
		assertEquals("", events.get(0).getOldValue());
		assertEquals("a", events.get(0).getNewValue());
		assertEquals("a", events.get(1).getOldValue());
		assertEquals(null, events.get(1).getNewValue());
		// The listener saw null as the new value, yet getValue gives "" afterwards.
		assertEquals("", adapter.getValue());
	}
}
