package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralrito.sync.SyncContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
        Host.signIn(Host.USER, Host.PASSWORD);
        assertNotNull(Host.account());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullSyncFillsTables() throws Exception {
        Host.sync((Integer) null);
        try (Cursor c = ITGApplication.getApp().getContentResolver().query(SyncContract.Products.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
