/*
 * Reads a JSON response, finds its "customLabels" member and copies each name/string pair inside
 * it into CustomLabelsStorage, skipping every other top-level member. readCustomLabels has to
 * consume the whole nested object so that the outer loop can resume at the next name.
 */
package com.ralrito.reader;

import android.content.Context;
import android.util.JsonReader;

import com.ralrito.pref.CustomLabelsStorage;

import java.io.IOException;

public class CustomLabelsJsonReader extends BaseJsonReader {

    private final CustomLabelsStorage storage;

    public CustomLabelsJsonReader(Context context) {
        storage = new CustomLabelsStorage(context);
    }

    @Override
    protected void readResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("customLabels")) {
                readCustomLabels(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    private void readCustomLabels(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String labelName = reader.nextName();
            // Each label value must be a JSON string, because nextString throws for an object,
            // array or null value.
            final String labelValue = reader.nextString();
            storage.putLabel(labelName, labelValue);
        }
        reader.endObject();
    }
}
