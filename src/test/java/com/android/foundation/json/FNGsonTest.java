/*
 * Checks that the store serializer honours FNTransient in both directions.
 */
package com.android.foundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.foundation.FNObject;
import com.android.foundation.FNTransient;

import org.junit.Test;

public class FNGsonTest {

	public static class Sample extends FNObject {
		public String name;
		@FNTransient
		public String cache;
	}

	@Test
	public void transientFieldsAreNeitherWrittenNorRead() {
		Sample sample = new Sample();
		sample.name = "shift";
		sample.cache = "derived";
		String json = FNGson.store().toJson(sample);
		// The marked value must not appear in the JSON that is written.
		assertFalse(json.contains("derived"));

		Sample read = FNGson.store().fromJson(Sample.class, "{\"name\":\"shift\",\"cache\":\"x\"}");
		assertEquals("shift", read.name);
		// The input JSON does carry a value for cache. A null here therefore shows that the reader
		// skipped the field, while the plain name field still round-trips.
		assertNull(read.cache);
	}
}
