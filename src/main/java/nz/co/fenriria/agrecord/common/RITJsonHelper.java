package nz.co.fenriria.agrecord.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import nz.co.fenriria.agrecord.models.RealmString;

/**
 * The app's one Gson setup, shared by the network converters and the JSON kept in settings and
 * saved state. A RealmString is written and read as a plain JSON string.
 */
public class RITJsonHelper {
    private static Gson gson;

    /**
     * Built lazily once under the class lock, so every thread shares one Gson, which is safe to
     * reuse.
     */
    public static synchronized Gson shared() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(RealmString.class, new TypeAdapter<RealmString>() {
                        @Override
                        public void write(JsonWriter out, RealmString value) throws IOException {
                            // A null RealmString is written as JSON null.
                            out.value(value == null ? null : value.getValue());
                        }

                        @Override
                        public RealmString read(JsonReader in) throws IOException {
                            // A JSON null must be consumed with nextNull; otherwise the reader
                            // stays on that token.
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            // nextString also takes a JSON number and returns it as text. A
                            // boolean or an object throws instead.
                            return new RealmString(in.nextString());
                        }
                    })
                    .create();
        }
        return gson;
    }

    /**
     * Null or text that does not parse as the type gives null.
     */
    public static <T> T toObject(String json, Class<T> type) {
        // Only syntax errors are caught and logged; any other Gson exception reaches the caller.
        if (json == null) {
            return null;
        }
        try {
            return shared().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Analytics.logError("json_parse", e.getLocalizedMessage());
            return null;
        }
    }

    public static String toString(Object object) {
        // A null object gives the text "null".
        return shared().toJson(object);
    }
}
