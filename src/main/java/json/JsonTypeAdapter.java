/*
 * Base for JSON adapters that read and write one value type with Gson's streaming reader and
 * writer. nullSafe wraps an adapter so that JSON null maps to Java null. toJsonTree reuses write
 * to build an element tree.
 */
package json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;

public abstract class JsonTypeAdapter<T> {

    public abstract void write(JsonWriter jsonWriter, T obj) throws IOException;

    public abstract T read(JsonReader jsonReader) throws IOException;

    public final JsonTypeAdapter<T> nullSafe() {
        return new JsonTypeAdapter<T>() {
            @Override
            public void write(JsonWriter jsonWriter, T obj) throws IOException {
                if (obj == null) {
                    jsonWriter.nullValue();
                } else {
                    JsonTypeAdapter.this.write(jsonWriter, obj);
                }
            }

            @Override
            public T read(JsonReader jsonReader) throws IOException {
                // The null token is consumed before returning, so the reader moves past it. Any
                // other token is left for the wrapped adapter.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                }
                return JsonTypeAdapter.this.read(jsonReader);
            }
        };
    }

    public final JsonElement toJsonTree(T obj) {
        try {
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            write(treeWriter, obj);
            return treeWriter.get();
        } catch (IOException e) {
            // JsonTreeWriter builds the tree in memory, and any IOException from write is rethrown
            // unchecked as JsonIOException.
            throw new JsonIOException(e);
        }
    }
}
