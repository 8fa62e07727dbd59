/*
 * parse streams the whole input as UTF-8 with android.util.JsonReader, going from the top object
 * to the responses array, then into each element object and its response value, and calls
 * readResponse once per response in array order. readAttributes is a helper subclasses can use on
 * a record's attributes object, keeping its type and url.
 */
package com.ralrito.reader;

import android.util.JsonReader;

import com.ralrito.api.response.Attributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Walks a server envelope {"responses":[{"response":{...}}, ...]} and hands each "response" value
 * to the subclass. Every other key is skipped.
 */
public abstract class BaseJsonReader {

    public void parse(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.nextName().equals("responses")) {
                    readResponses(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            // Closing the reader also closes the given stream, even when parsing fails.
            reader.close();
        }
    }

    /**
     * Each array element must be an object; an element with no response key is passed over without
     * a call.
     */
    private void readResponses(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                if (reader.nextName().equals("response")) {
                    readResponse(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Called positioned at a "response" value.
     */
    protected abstract void readResponse(JsonReader reader) throws IOException;

    /**
     * Expects to be positioned at an object; keys other than type and url are skipped, and a
     * missing key leaves its field unset.
     */
    protected Attributes readAttributes(JsonReader reader) throws IOException {
        Attributes attributes = new Attributes();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("type")) {
                attributes.setType(reader.nextString());
            } else if (name.equals("url")) {
                attributes.setUrl(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return attributes;
    }
}
