package com.ralrito.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralrito.R;

/**
 * Image options shared by the screens.
 */
public class DisplayOptionsFactory {

    /**
     * Remote images, such as the theme logo, kept in memory and on disk.
     */
    public DisplayImageOptions getBasicDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Synced images are already local files, so they are cached in memory only. A recycled view is
     * cleared first and a failed load shows no_photo.
     */
    public DisplayImageOptions geNoDiskCacheDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.no_photo)
                .build();
    }
}
