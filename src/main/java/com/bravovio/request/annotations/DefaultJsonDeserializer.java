/*
 * Gson deserializer that ignores its input and returns null, so anything it is applied to
 * deserializes to null.
 */
package com.bravovio.request.annotations;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * class for empty deserializer
 */
public class DefaultJsonDeserializer implements JsonDeserializer
{

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return null;
	}

}
