package com.solnero.imagetowrod.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.db.DBManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The result screen after an OCR job: copy, share, translate (server stand-in, apertium) and save to the history. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    private static final String TEXT = "The house is big.";

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.grantAll();
    }

    @Test
    public void copyPutsTextOnClipboardAndShareCarriesIt() {
        ScanerResultActivity result = open(TEXT);
        assertEquals(TEXT, ((TextView) result.findViewById(R.id.txt_scanRsult)).getText().toString());

        result.findViewById(R.id.copyResult).performClick();
        ClipboardManager cm = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        result.findViewById(R.id.shareResult).performClick();
        Intent chooser = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void translatesEnglishIntoSpanish() {
        ScanerResultActivity result = open(TEXT);
        showTranslation(result);
        assertEquals(View.VISIBLE, result.findViewById(R.id.sv_translate_result).getVisibility());
        assertEquals("翻译", ((TextView) result.findViewById(R.id.titleBar_result).findViewById(R.id.title)).getText().toString());

        choose(result, R.id.txt_start_language, "英文");
        choose(result, R.id.txt_end_language, "西班牙语");
        final TextView translation = result.findViewById(R.id.txt_translate_scanRsult);
        AppTest.waitFor("translation", 60000, () -> translation.getText().length() > 0);
        assertEquals("La casa es grande.", translation.getText().toString().trim());
    }

    @Test
    public void translationRulesAndServerFailure() {
        ScanerResultActivity result = open("你好");
        showTranslation(result);

        choose(result, R.id.txt_start_language, "英文");
        assertEquals("请选目标语言", ShadowToast.getTextOfLatestToast());

        choose(result, R.id.txt_end_language, "英文");
        assertEquals("源语言与目标语言不能相同", ShadowToast.getTextOfLatestToast());

        choose(result, R.id.txt_start_language, "简体中文");
        AppTest.waitFor("failure", 60000, () -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TextView) result.findViewById(R.id.txt_translate_scanRsult)).length());
        assertTrue(String.join("\n", AppTest.server().log()).contains("暂不支持该语言翻译"));
    }

    @Test
    public void saveStoresOneRecordPerPicturesAndHistoryListsIt() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png")));
        String json = new Gson().toJson(paths);

        ScanerResultActivity result = open(paths, "first", "second");
        assertTrue(((TextView) result.findViewById(R.id.txt_scanRsult)).getText().toString().contains("第2张"));
        ((TextView) result.findViewById(R.id.txt_scanRsult)).setText("edited text");
        long before = System.currentTimeMillis();
        save(result);
        assertTrue(result.isFinishing());
        Intent next = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertRecords(json, "edited text", before);

        ScanerResultActivity again = open(paths, "first", "second");
        ((TextView) again.findViewById(R.id.txt_scanRsult)).setText("edited again");
        save(again);
        assertRecords(json, "edited again", before);

        MainActivity main = AppTest.follow(again);
        AppTest.waitFor("history", 10000,
                () -> main.findViewById(R.id.rl_history_nothing).getVisibility() == View.GONE);
        String screen = AppTest.texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("edited again"));
        assertFalse(screen, screen.contains("edited text"));
    }

    /** Opens the result screen as the camera OCR job does after reading the pictures. */
    private static ScanerResultActivity open(ArrayList<String> paths, String... texts) {
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        ScanerResultActivity.startScanerResulteActivity(camera, 17, new ArrayList<>(Arrays.asList(texts)), paths);
        ScanerResultActivity result = AppTest.follow(camera);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static ScanerResultActivity open(String text) {
        return open(new ArrayList<>(Arrays.asList("/sdcard/none.png")), text);
    }

    /** Clicks 翻译 and lets a frame pass: the pane is laid out and each spinner makes its first automatic selection. */
    private static void showTranslation(Activity activity) {
        activity.findViewById(R.id.translationResult).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a language by name in a spinner, after its first automatic selection. */
    @SuppressWarnings("unchecked")
    private static void choose(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name), false);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the title bar's right button (保存). */
    private static void save(Activity activity) {
        TextView right = activity.findViewById(R.id.titleBar_result).findViewById(R.id.rightText);
        assertEquals("保存", right.getText().toString());
        right.performClick();
    }

    private static String picture(String name) throws Exception {
        File file = new File(AppTest.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertRecords(String json, String text, long after) {
        try (Cursor c = DBManger.getInstance(AppTest.app()).getCollection()) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            String name = c.getString(c.getColumnIndex("read_name"));
            assertEquals(text, new String(Base64.decode(name, Base64.DEFAULT)));
            assertEquals(json, c.getString(c.getColumnIndex("file_path")));
            assertTrue(c.getLong(c.getColumnIndex("read_time")) >= after);
        }
    }
}
