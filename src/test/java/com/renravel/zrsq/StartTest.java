package com.renravel.zrsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.egret_sdk.EGApi;
import com.example.egret_sdk.EGPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void launcherRegistersAdCommandsAndOpensPrivacyWithServerSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HyApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(EGApi.callback);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EGPrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(App.string(R.string.server_ip), next.getStringExtra("SERVER_IP"));
        assertEquals("1", next.getStringExtra("GAME_ID"));
        assertEquals(App.string(R.string.app_id), next.getStringExtra("APP_ID"));
        assertEquals(App.string(R.string.app_key), next.getStringExtra("APP_KEY"));
    }
}
