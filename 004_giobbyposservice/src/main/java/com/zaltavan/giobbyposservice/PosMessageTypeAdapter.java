/*
 * Gson adapter that serializes a PosMessage as a JSON object with printer, type, code and text
 * string fields, or as JSON null for a null value. write casts the value to PosMessage, so the
 * adapter only works for that type.
 */
package com.zaltavan.giobbyposservice;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PosMessageTypeAdapter<T> extends TypeAdapter<T> {

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
        }
        else {
            PosMessage posMessage = (PosMessage)value;

            // Fields are always written in the order printer, type, code, text.
            out.beginObject();
            out.name("printer");
            out.value(posMessage.printer());
            out.name("type");
            out.value(posMessage.type());
            out.name("code");
            out.value(posMessage.code());
            out.name("text");
            out.value(posMessage.text());
            out.endObject();
        }
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return null;
    }

}
