package com.solnero.imagetowrod.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ScanCamreaActivity — the test plays the camera app, the server stand-in reads the photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraOcrTest {

    private ScanCamreaActivity activity;

    @Before
    public void start() {
        AppTest.server();
        AppTest.grantAll();
        activity = Robolectric.buildActivity(ScanCamreaActivity.class).setup().get();
    }

    @Test
    public void photoIsReadThenTrialIsUsedUp() throws Exception {
        Uri photo = takePhoto(true);
        activity.findViewById(R.id.btn_sure_camrea).performClick();
        assertEquals("该服务为会员专享服务。非会员一天可试用1次", dialogText(R.id.tv_msg));
        click(R.id.btn_positive);
        AppTest.waitFor("the result screen", 60000,
                () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = Shadows.shadowOf(activity).peekNextStartedActivity();
        ArrayList<String> paths = sent.getStringArrayListExtra("scan_result_path");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0), paths.get(0).endsWith(photo.getLastPathSegment()));

        ScanerResultActivity result = AppTest.follow(activity);
        String text = ((TextView) result.findViewById(R.id.txt_scanRsult)).getText().toString();
        assertTrue(text, text.replace(" ", "").contains("HelloWorld"));
        assertTrue(text, text.contains("天气"));

        activity.findViewById(R.id.btn_sure_camrea).performClick();
        assertEquals("试用已达上限，请开通会员", dialogText(R.id.tv_msg));
    }

    @Test
    public void gateLetsVipOnAndOffersTrialOrVipToOthers() throws Exception {
        // the camera app gives up: no photo, then 重新拍摄 opens the camera again
        takePhoto(false);
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.txt_remake_camrea).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Shadows.shadowOf(activity).getNextStartedActivity().getAction());

        PROFILE.putAuth(true);
        activity.findViewById(R.id.btn_sure_camrea).performClick();
        AppTest.pass(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());

        PROFILE.putAuth(false);
        activity.findViewById(R.id.btn_sure_camrea).performClick();
        assertEquals("该服务为会员专享服务。非会员一天可试用1次", dialogText(R.id.tv_msg));
        assertEquals("开通VIP", dialogText(R.id.btn_negative));
        click(R.id.btn_negative);
        Intent vip = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), vip.getComponent().getClassName());
    }

    /** Answers the camera intent the activity started: writes a two-line picture to its uri, or cancels. */
    private Uri takePhoto(boolean ok) throws Exception {
        Intent capture = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(uri);
        if (ok) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                ImageIO.write(AppTest.picture("今天天气很好", "Hello World"), "jpg", out);
            }
        }
        Shadows.shadowOf(activity).receiveResult(capture, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        AppTest.pass(100);
        return uri;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTest.pass(100);
    }
}
