package com.ralrito;

import static org.junit.Assert.assertNotNull;

import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.InitialLoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithoutAccount() {
        Robolectric.buildActivity(InitialLoadingActivity.class).setup();
    }

    @Test
    public void homeStarts() throws Exception {
        Host.signIn(Host.USER, Host.PASSWORD);
        Host.sync((Integer) null);
        assertNotNull(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }
}
