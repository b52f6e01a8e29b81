package com.solnero.imagetowrod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnero.imagetowrod.ui.activity.AboutUSActivity;
import com.solnero.imagetowrod.ui.activity.GuideActivity;
import com.solnero.imagetowrod.ui.activity.MainActivity;
import com.solnero.imagetowrod.ui.activity.VIPActivity;
import com.solnero.imagetowrod.ui.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in art shows on the drawn screens: it stands out from what lies around it, and image buttons carry a word. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void logoAndGuidePagesStandOut() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View logo = ((ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertStandsOut(welcome, logo);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        int firstPage = colourAt(draw(guide), pager, 0.5f, 0.5f);
        pager.setCurrentItem(1);
        Bitmap screen = draw(guide);
        assertContrast(firstPage, colourAt(screen, pager, 0.5f, 0.5f));
        assertContrast(colourAt(screen, pager, 0.5f, 0.5f), colourAt(screen, guide.findViewById(R.id.txt_start), 0.1f, 0.5f));
    }

    @Test
    public void publishButtonStandsOutChangesWhenOpenAndItsButtonsCarryWords() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View publish = main.findViewById(R.id.img_publish);
        int closed = assertStandsOut(main, publish);
        assertTrue(AppTest.texts((View) publish.getParent()).contains("识别"));
        int[] at = new int[2];
        publish.getLocationInWindow(at); // before it turns

        publish.performClick();
        AppTest.pass(1500);
        assertContrast(closed, draw(main).getPixel(at[0] + publish.getWidth() / 2, at[1] + publish.getHeight() / 5));
        assertEquals("拍照", ((TextView) main.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("图片", ((TextView) main.findViewById(R.id.tv_2)).getText().toString());
    }

    @Test
    public void selectedPackageTickStandsOutOnItsCard() {
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        Bitmap screen = draw(vip);
        assertContrast(colourAt(screen, vip.findViewById(R.id.topImage1), 0.5f, 0.5f),
                colourAt(screen, vip.findViewById(R.id.setOutView1), 0.03f, 0.97f));
    }

    /** The back button's word lies over its image; a tap on the word still goes back. */
    @Test
    public void backWordIsShownAndATapOnItGoesBack() {
        AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        View back = about.findViewById(R.id.iv_per);
        assertTrue(AppTest.texts(about.findViewById(R.id.titleBar_aboutus)).contains("返回"));

        int[] at = new int[2];
        back.getLocationInWindow(at);
        float x = at[0] + back.getWidth() / 2f;
        float y = at[1] + back.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = about.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
    }

    /** The view's upper middle (above any word on it) differs clearly from the screen just left of it. */
    private static int assertStandsOut(Activity activity, View view) {
        Bitmap screen = draw(activity);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int colour = colourAt(screen, view, 0.5f, 0.2f);
        assertContrast(colour, screen.getPixel(at[0] - 2, at[1] + (int) (view.getHeight() * 0.2f)));
        return colour;
    }

    private static void assertContrast(int one, int other) {
        int diff = Math.abs(Color.red(one) - Color.red(other)) + Math.abs(Color.green(one) - Color.green(other))
                + Math.abs(Color.blue(one) - Color.blue(other));
        assertTrue(String.format("#%06X against #%06X", one & 0xFFFFFF, other & 0xFFFFFF), diff > 60);
    }

    private static int colourAt(Bitmap screen, View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return screen.getPixel(at[0] + (int) (view.getWidth() * fx), at[1] + (int) (view.getHeight() * fy));
    }

    private static Bitmap draw(Activity activity) {
        AppTest.pass(300);
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }
}
