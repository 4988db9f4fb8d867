package parser;

import com.google.gson.Gson;

/**
 * Fills a {@link annotation.ParsableClass} result from a JSON body, field by field name.
 */
public final class ObjectParser {
    private static final Gson gson = new Gson();

    private ObjectParser() {
    }

    public static Object parse(String data, Class targetClass) {
        return gson.fromJson(data, targetClass);
    }
}
