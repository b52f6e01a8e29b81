package com.solnero.imagetowrod.ui.activity;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SelectimageActivity → DisposeimageActivity, pictures from the phone's media store read by the server. */
@RunWith(RobolectricTestRunner.class)
public class GalleryOcrTest {

    /** The phone's media store: the pictures the test registered, newest first. */
    public static class MediaProvider extends ContentProvider {
        static final List<File> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PICTURES.size(); i++) {
                File file = PICTURES.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String col = projection[c];
                    row[c] = MediaStore.Images.Media.DATA.equals(col) ? file.getPath()
                            : MediaStore.Images.Media.DISPLAY_NAME.equals(col) ? file.getName()
                            : MediaStore.Images.Media.DATE_ADDED.equals(col) ? 1500000000L - i : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/image";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    @Before
    public void start() {
        AppTest.server();
        AppTest.grantAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.PICTURES.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Test
    public void twoPicturesAreReadInOrder() throws Exception {
        addPicture("a.jpg", "今天天气很好", "Hello World");
        addPicture("b.jpg", "我们学习中文", "Good Morning");
        SelectimageActivity select = openGallery(2);
        tap(select, 0);
        tap(select, 1);
        select.findViewById(R.id.btn_sure_select).performClick();
        assertEquals("该服务为会员专享服务。非会员一天可试用1次", dialogText(R.id.tv_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        DisposeimageActivity dispose = AppTest.follow(select);
        assertTrue(select.isFinishing());

        dispose.findViewById(R.id.btn_sure_dispose).performClick();
        AppTest.waitFor("the result screen", 120000,
                () -> Shadows.shadowOf(dispose).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList(MediaProvider.PICTURES.get(0).getPath(), MediaProvider.PICTURES.get(1).getPath()),
                Shadows.shadowOf(dispose).peekNextStartedActivity().getStringArrayListExtra("scan_result_path"));
        ScanerResultActivity result = AppTest.follow(dispose);
        String text = ((TextView) result.findViewById(R.id.txt_scanRsult)).getText().toString().replace(" ", "");
        int first = text.indexOf("第1张");
        int second = text.indexOf("第2张");
        assertTrue(text, first >= 0 && first < text.indexOf("HelloWorld") && text.indexOf("天气") < second);
        assertTrue(text, second < text.indexOf("GoodMorning") && second < text.indexOf("学习"));

        // the day's gallery trial is used up
        openGallery(2).findViewById(R.id.btn_sure_select).performClick();
        assertEquals("试用已达上限，请开通会员", dialogText(R.id.tv_msg));
    }

    @Test
    public void atMostFourPicturesCanBeChosen() throws Exception {
        for (int i = 1; i <= 5; i++) {
            addPicture(i + ".jpg", "图片", "Picture " + i);
        }
        PROFILE.putAuth(true);
        SelectimageActivity select = openGallery(5);
        select.findViewById(R.id.btn_sure_select).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 5; i++) {
            tap(select, i);
        }
        assertEquals("最多只能选择4张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(item(select, 4).isSelected());

        CheckBox all = select.findViewById(R.id.cb_select);
        all.performClick();
        assertEquals("目前仅支持4张图片", dialogText(R.id.tv_msg));
        assertFalse(all.isChecked());

        select.findViewById(R.id.btn_sure_select).performClick();
        DisposeimageActivity dispose = AppTest.follow(select);
        assertEquals(4, ((RecyclerView) dispose.findViewById(R.id.rv_image_dispose)).getAdapter().getItemCount());
    }

    @Test
    public void bigPictureIsSentCompressedAndAPressAfterAFailureStartsAgain() throws Exception {
        // a.png: over 2 MB (a photo-like grain behind the text); b.jpg: a blank page, nothing to read
        BufferedImage big = new BufferedImage(2000, 1400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < big.getHeight(); y++) {
            for (int x = 0; x < big.getWidth(); x++) {
                big.setRGB(x, y, new Color(215 + random.nextInt(41), 215 + random.nextInt(41), 215 + random.nextInt(41)).getRGB());
            }
        }
        big.createGraphics().drawImage(AppTest.picture("今天天气很好", "Hello World"), 200, 500, null);
        File dir = new File(AppTest.app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File a = new File(dir, "a.png");
        ImageIO.write(big, "png", a);
        assertTrue(a.length() > 2097152L);
        MediaProvider.PICTURES.add(a);
        addPicture("b.jpg", "", "");
        PROFILE.putAuth(true);
        SelectimageActivity select = openGallery(2);
        tap(select, 0);
        tap(select, 1);
        select.findViewById(R.id.btn_sure_select).performClick();
        DisposeimageActivity dispose = AppTest.follow(select);

        int seen = AppTest.server().log().size();
        dispose.findViewById(R.id.btn_sure_dispose).performClick();
        AppTest.waitFor("the blank page to fail", 120000, () -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
        List<String> uploads = lines(seen, "收到图片");
        assertEquals(uploads.toString(), 2, uploads.size());
        Matcher bytes = Pattern.compile("\\((\\d+) 字节").matcher(uploads.get(0));
        assertTrue(uploads.get(0), bytes.find() && Long.parseLong(bytes.group(1)) <= 1024 * 1024);

        int retry = AppTest.server().log().size();
        ShadowToast.reset();
        dispose.findViewById(R.id.btn_sure_dispose).performClick();
        AppTest.waitFor("the first picture again", 30000, () -> !lines(retry, "收到图片").isEmpty());
        String first = lines(retry, " 文件 ").get(0);
        assertFalse(first, first.endsWith("b.jpg"));
        AppTest.waitFor("the retry to end on the blank page", 120000, () -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The server's log lines after the first {@code from} that hold {@code part}. */
    private static List<String> lines(int from, String part) {
        List<String> found = new ArrayList<>();
        List<String> log = AppTest.server().log();
        for (String line : log.subList(from, log.size())) {
            if (line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    private static void addPicture(String name, String line1, String line2) throws Exception {
        File dir = new File(AppTest.app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(AppTest.picture(line1, line2), "jpg", file);
        MediaProvider.PICTURES.add(file);
    }

    private static SelectimageActivity openGallery(int pictures) {
        SelectimageActivity select = Robolectric.buildActivity(SelectimageActivity.class).setup().get();
        RecyclerView grid = select.findViewById(R.id.rv_image_select);
        AppTest.waitFor("the pictures", 10000, () -> grid.getAdapter().getItemCount() == pictures
                && grid.findViewHolderForAdapterPosition(pictures - 1) != null);
        return select;
    }

    private static View item(SelectimageActivity select, int position) {
        RecyclerView grid = select.findViewById(R.id.rv_image_select);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SelectimageActivity select, int position) {
        item(select, position).performClick();
        AppTest.pass(50);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
