package com.android.foundation.json;

import com.android.foundation.FNTransient;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The one Gson of the application. Fields marked {@link FNTransient} (and Java transient ones) are
 * neither written nor read; a Joda DateTime travels as its ISO text.
 */
public final class FNGson {

	private static final FNGson STORE = new FNGson();

	private final Gson gson;

	private FNGson() {
		gson = new GsonBuilder()
				.setExclusionStrategies(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						return f.getAnnotation(FNTransient.class) != null;
					}

					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						return false;
					}
				})
				.registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe())
				.create();
	}

	public static FNGson store() {
		return STORE;
	}

	public Gson gson() {
		return gson;
	}

	public String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Class-first argument order: the type (a Class or a TypeToken's Type), then the JSON text.
	 */
	public <T> T fromJson(Type type, String json) {
		return gson.fromJson(json, type);
	}

	public <T> T fromJson(JsonReader reader, Type type) {
		return gson.fromJson(reader, type);
	}

	private static class DateTimeAdapter extends TypeAdapter<DateTime> {
		@Override
		public void write(JsonWriter out, DateTime value) throws IOException {
			out.value(value.toString());
		}

		@Override
		public DateTime read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NUMBER) {
				return new DateTime(in.nextLong());
			}
			return DateTime.parse(in.nextString());
		}
	}
}
