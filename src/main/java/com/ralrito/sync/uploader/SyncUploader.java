/*
 * Base for the sync uploaders: each subclass implements upload(), and the two constructors differ
 * only in whether an ObjectMapper reaches BaseSyncLoader.
 */
package com.ralrito.sync.uploader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.sync.BaseSyncLoader;

import java.io.IOException;

/**
 * Abstract class for others sync uploaders
 *
 * @param <T> result type
 */

public abstract class SyncUploader<T> extends BaseSyncLoader {

    /**
     * Passes null as the mapper; the shown uploaders all use this constructor.
     */
    public SyncUploader() {
        super(null);
    }

    public SyncUploader(ObjectMapper objectMapper) {
        super(objectMapper);
    }

    public abstract T upload() throws IOException, InvalidBuildException;

}
