package com.solnero.imagetowrod.ui.activity;

import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.constants.PROFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity's start (server time, message 10001): trials given back on a new day, an ended VIP switched off. */
@RunWith(RobolectricTestRunner.class)
public class DailyTrialTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void vipPastItsEndDateLosesVipAtNextStartAndSameDayKeepsTrialsUsed() {
        AppTest.server();
        String today = String.valueOf(System.currentTimeMillis() / 1000);
        usedTrials(today);
        PROFILE.putAuth(true);
        PROFILE.putVIPTime(day(System.currentTimeMillis() - DAY));

        Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.waitFor("VIP off", 10000, () -> !PROFILE.isAuth());
        assertTrue(PROFILE.isTrial());
        assertTrue(PROFILE.isTCamreaTrial());
        assertEquals(today, PROFILE.getSystemTime());
    }

    @Test
    public void newDayGivesBothTrialsBackAndVipLastsThroughItsEndDate() {
        AppTest.server();
        String earlier = String.valueOf((System.currentTimeMillis() - 2 * DAY) / 1000);
        usedTrials(earlier);
        PROFILE.putAuth(true);
        PROFILE.putVIPTime(day(System.currentTimeMillis()));

        Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.waitFor("trials back", 10000, () -> !PROFILE.isTrial() && !PROFILE.isTCamreaTrial());
        assertTrue(PROFILE.isAuth());
        assertFalse(earlier.equals(PROFILE.getSystemTime()));
    }

    private static void usedTrials(String serverTime) {
        PROFILE.putLogin(true);
        PROFILE.putSystemTime(serverTime);
        PROFILE.putrial(true);
        PROFILE.putCemrearial(true);
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
