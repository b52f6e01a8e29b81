package com.solnero.imagetowrod.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The guide pages, the "+" menu (MediaActivity) and About us. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void guideShowsTwoPagesAndStartsMainFromTheLastOne() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        AppTest.pass(100);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        View start = guide.findViewById(R.id.txt_start);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) guide.findViewById(R.id.guide_point_group)).getChildCount());
        assertEquals(View.GONE, start.getVisibility());

        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, start.getVisibility());
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, start.getVisibility());
        swipe(pager, -1);

        start.performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = AppTest.follow(guide);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom).getVisibility());
    }

    @Test
    public void plusMenuReturnsCameraOrPicturesToMainWhenGranted() {
        AppTest.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MediaActivity media = openMedia(main);
        media.findViewById(R.id.camerView).performClick();
        returnTo(main, media);
        assertEquals(ScanCamreaActivity.class.getName(), nextStarted(main));

        media = openMedia(main);
        media.findViewById(R.id.imageView).performClick();
        returnTo(main, media);
        assertEquals(SelectimageActivity.class.getName(), nextStarted(main));

        media = openMedia(main);
        media.findViewById(R.id.closeAction).performClick();
        returnTo(main, media);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void plusMenuDeniedShowsThePermissionText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaActivity media = openMedia(main);
        media.findViewById(R.id.camerView).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(media).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        media.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AppTest.pass(100);
        assertEquals(media.getString(R.string.permission_data_external), ShadowToast.getTextOfLatestToast());
        assertFalse(media.isFinishing());
    }

    @Test
    public void aboutUsFromTheMeTabShowsTheVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.myOCR).performClick();
        AppTest.pass(100);
        main.findViewById(R.id.about_us).performClick();
        AboutUSActivity about = AppTest.follow(main);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        String screen = AppTest.texts(about.getWindow().getDecorView());
        assertTrue(screen, screen.contains("关于我们") && screen.contains("版本:V" + version));
    }

    private static MediaActivity openMedia(MainActivity main) {
        main.findViewById(R.id.imageMenuButton).performClick();
        return AppTest.follow(main);
    }

    /** Hands the finished MediaActivity's result back to MainActivity, as the system does. */
    private static void returnTo(MainActivity main, MediaActivity media) {
        AppTest.pass(50);
        assertTrue(media.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(media);
        Shadows.shadowOf(main).receiveResult(media.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppTest.pass(50);
    }

    private static String nextStarted(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A finger swipe across the pager: direction -1 swipes left (next page), 1 right (previous page). */
    private static void swipe(ViewPager pager, int direction) {
        float y = pager.getHeight() / 2f;
        float from = direction < 0 ? pager.getWidth() * 0.9f : pager.getWidth() * 0.1f;
        float to = direction < 0 ? pager.getWidth() * 0.1f : pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = from + (to - from) * i / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        AppTest.pass(700);
    }
}
