package com.solnero.imagetowrod;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.solnero.imagetowrod.ui.activity.MainActivity;
import com.solnero.imagetowrod.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: starts the server stand-in, launches the app the way a phone's launcher does
 * (the manifest's MAIN/LAUNCHER activity), lets time pass and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

    @Test
    public void startsAtWelcomeThenShowsHistoryAndMeTabs() throws Exception {
        AppTest.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppTest.app().getPackageName());
        List<ResolveInfo> found = AppTest.app().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        assertEquals(WelcomeActivity.class, first);

        Activity welcome = Robolectric.buildActivity(first, launch).setup().get();
        String screen = AppTest.texts(welcome.getWindow().getDecorView());
        System.out.println("== 欢迎页 ==\n" + screen);
        assertTrue(screen, screen.contains("版本:V1.0.0"));

        AppTest.pass(3500);
        MainActivity main = AppTest.follow(welcome);
        AppTest.pass(500);
        View decor = main.getWindow().getDecorView();
        screen = AppTest.texts(decor);
        System.out.println("== 主页 ==\n" + screen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_history_nothing).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom).getVisibility());

        main.findViewById(R.id.myOCR).performClick();
        AppTest.pass(200);
        screen = AppTest.texts(decor);
        System.out.println("== 我的 ==\n" + screen);
        assertTrue(screen, screen.contains("个人中心"));
    }
}
