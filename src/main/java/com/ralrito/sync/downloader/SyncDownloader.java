/*
 * Base for sync steps that fetch server data and return a result of type T; each subclass passes
 * its ObjectMapper, which may be null, on to BaseSyncLoader.
 */
package com.ralrito.sync.downloader;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.exception.SyncInterruptedException;
import com.ralrito.sync.BaseSyncLoader;

import java.io.IOException;

public abstract class SyncDownloader<T> extends BaseSyncLoader {
    public SyncDownloader(final ObjectMapper objectMapper) {
        super(objectMapper);
    }
    public abstract T download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException, SyncInterruptedException;
}
