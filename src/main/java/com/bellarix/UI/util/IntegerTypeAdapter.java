package com.bellarix.UI.util;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Integer fields as the server sends them: numbers, numeric strings ("12", "12.0"), and "" for
 * no value, which reads as 0. JSON null stays null.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value);
		}
	}

	@Override
	public Integer read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString().trim();
		if (text.length() == 0 || "null".equals(text)) {
			return 0;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(text);
			} catch (NumberFormatException e2) {
				throw new JsonSyntaxException("not an integer: " + text, e2);
			}
		}
	}
}
