/*
 * Reads the "labelData" object of a response and stores into CustomLabelsStorage only the labels
 * whose names appear in the custom product field names held in SettingsPreferences. Every other
 * member is skipped. The allowed names are read once in the constructor, so this instance does not
 * see later changes to the preferences.
 */
package com.ralrito.reader;

import android.content.Context;
import android.util.JsonReader;

import com.ralrito.ITGApplication;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.pref.SettingsPreferences;

import java.io.IOException;

public class ProductsTranslationsReader extends BaseJsonReader {

    private CustomLabelsStorage customLabelsStorage;
    private static final String LABEL_DATA = "labelData";
    private final String[] CustomProductFieldNames;

    public ProductsTranslationsReader(Context context) {
        customLabelsStorage = new CustomLabelsStorage(context);
        // The preferences come from the application object, not from the context passed in.
        SettingsPreferences preferences = new SettingsPreferences(ITGApplication.getApp());
        CustomProductFieldNames = preferences.getCustomProductFieldNames();
    }

    @Override
    protected void readResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(LABEL_DATA)) {
                readLabelData(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    private void readLabelData(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            // Non-matching values are skipped whatever their JSON type, so only the allowed labels
            // have to be strings.
            if(!isCustomProductFieldName(name)) {
                reader.skipValue();
                continue;
            }

            String value = reader.nextString();
            customLabelsStorage.putLabel(name, value);
        }
        reader.endObject();
    }

    /**
     * Does a linear, case-sensitive search; a null name list matches nothing, so every label is
     * skipped.
     */
    private boolean isCustomProductFieldName(String name){
        boolean result = false;
        if (CustomProductFieldNames != null){
            for (String productField: CustomProductFieldNames){
                if (name.equals(productField)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
