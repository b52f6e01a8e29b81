package com.solnero.imagetowrod;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.solnero.imagetowrod.ui.BaseLoginActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Helpers shared by the tests: one server stand-in per test JVM (the app's addresses point at it through
 * -Dimagetowrod.server), waiting while real threads and the main looper run, and following started activities.
 */
public final class AppTest {

    private static StubServer server;

    private AppTest() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("imagetowrod.server", server.url());
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        Shadows.shadowOf(app()).grantPermissions(
                "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
    }

    /** Runs the main looper, its clock moving with real time while real threads work, until the condition holds. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets real time pass while the main looper runs (its clock moving along with it). */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that {@code from} started last, launched as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A picture holding two lines of text (the CJK font comes from Debian's fonts-noto-cjk). */
    public static BufferedImage picture(String line1, String line2) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(900, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 260);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font("Noto Sans CJK SC", Font.PLAIN, 64));
        g.drawString(line1, 40, 100);
        g.drawString(line2, 40, 200);
        g.dispose();
        return img;
    }

    /** The SMS code that the server stand-in "sent" to the number, read from its log after line {@code seen}. */
    public static String smsCode(String mobile, int seen) {
        String prefix = "短信验证码 " + mobile + ": ";
        String[] code = new String[1];
        waitFor("SMS code", 15000, () -> {
            List<String> log = server().log();
            for (String line : log.subList(seen, log.size())) {
                if (line.startsWith(prefix)) {
                    code[0] = line.substring(prefix.length());
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** The image code that the login screen drew (what the user reads off the picture). */
    public static String imgCode(BaseLoginActivity activity) {
        try {
            Field field = BaseLoginActivity.class.getDeclaredField("imgVerificationCode");
            field.setAccessible(true);
            return (String) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every text on the screen (shown and inside the window, e.g. not on a pager's other page), in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
