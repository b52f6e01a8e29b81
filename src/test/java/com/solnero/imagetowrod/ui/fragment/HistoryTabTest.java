package com.solnero.imagetowrod.ui.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.FileItem;
import com.solnero.imagetowrod.db.DBManger;
import com.solnero.imagetowrod.ui.activity.MainActivity;
import com.solnero.imagetowrod.ui.activity.ScanCamreaActivity;
import com.solnero.imagetowrod.ui.activity.ScanerResultActivity;
import com.solnero.imagetowrod.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import yuan.kuo.yu.view.YRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The History tab (HistoryOCRFragment) with three records saved as ScanerResultActivity saves them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

    private static final String[] TEXTS = {"Hello world", "Buenos dias", "第三张图片"};
    private static final long T0 = 1_500_000_000_000L;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View tab;
    private YRecyclerView list;

    @Before
    public void setUp() {
        AppTest.server();
        for (int i = 0; i < TEXTS.length; i++) {
            FileItem item = new FileItem();
            item.setFileName(Base64.encodeToString(TEXTS[i].getBytes(), Base64.DEFAULT));
            item.setFilePath(new Gson().toJson(Arrays.asList("/sdcard/ocr/p" + i + ".jpg")));
            item.time = T0 + i * 86_400_000L;
            DBManger.getInstance(AppTest.app()).addCollection(item);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppTest.pass(100);
        tab = historyFragment().getView();
        list = tab.findViewById(R.id.rcy_history);
        AppTest.waitFor("the three records", 10_000, () -> list.getChildCount() == 3);
    }

    @Test
    public void listsTheRecordsAndSearchNarrowsThem() {
        assertEquals(View.GONE, tab.findViewById(R.id.rl_history_nothing).getVisibility());
        String screen = AppTest.texts(list);
        for (int i = 0; i < TEXTS.length; i++) {
            assertTrue(screen, screen.contains(TEXTS[i] + "\n" + DateUtils.formatTime(T0 + i * 86_400_000L)));
        }
        EditText search = tab.findViewById(R.id.tv_toolbar_search);
        search.setText("Buenos");
        AppTest.pass(100);
        assertEquals(1, list.getChildCount());
        screen = AppTest.texts(list);
        assertTrue(screen, screen.contains("Buenos dias\n") && !screen.contains(TEXTS[0]) && !screen.contains(TEXTS[2]));
        search.setText("");
        AppTest.pass(100);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void editSelectAllAndDeleteEmptiesListAndDatabase() {
        TextView edit = tab.findViewById(R.id.titleBar_historyocr).findViewById(R.id.rightText);
        View batchBar = tab.findViewById(R.id.batch_operation);
        View bottom = main.findViewById(R.id.main_bottom);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, batchBar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, batchBar.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        edit.performClick();
        tab.findViewById(R.id.bat_delete).performClick();
        assertTrue("nothing ticked: no dialog", ShadowDialog.getLatestDialog() == null);
        tab.findViewById(R.id.bat_cb).performClick();
        AppTest.pass(100);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.itemHistorySelect).getVisibility());
        tab.findViewById(R.id.bat_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        AppTest.pass(100);

        assertFalse(dialog.isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_history_nothing).getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("编辑", edit.getText().toString());
        Cursor cursor = DBManger.getInstance(main).getCollection();
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void selectAllAfterTickingARowThenUntickingItKeepsThatRowAndLeavingEndsEditing() {
        TextView edit = tab.findViewById(R.id.titleBar_historyocr).findViewById(R.id.rightText);
        CheckBox all = tab.findViewById(R.id.bat_cb);
        View bottom = main.findViewById(R.id.main_bottom);
        String kept = ((TextView) list.getChildAt(0).findViewById(R.id.tv_wordName)).getText().toString();
        edit.performClick();
        AppTest.pass(100);
        list.getChildAt(0).findViewById(R.id.itemHistorySelect).performClick();
        all.performClick();
        AppTest.pass(100);
        list.getChildAt(0).findViewById(R.id.itemHistorySelect).performClick();
        AppTest.pass(100);
        assertFalse(list.getChildAt(0).findViewById(R.id.itemHistorySelect).isSelected());
        assertFalse(all.isChecked());
        tab.findViewById(R.id.bat_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppTest.pass(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppTest.texts(list).contains(kept));

        // leave while editing, then come back: editing is over and the bottom bar is back
        edit.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        controller.pause().stop().restart().start().resume();
        AppTest.pass(100);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void tappingARecordOpensItsText() {
        list.getChildAt(1).findViewById(R.id.rl_item_bg).performClick();
        ScanerResultActivity result = AppTest.follow(main);
        assertEquals(TEXTS[1], ((TextView) result.findViewById(R.id.txt_scanRsult)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.againOCR).getVisibility());
    }

    @Test
    public void roundButtonOpensAndClosesTheQuickButtons() {
        AppTest.grantAll();
        View publish = tab.findViewById(R.id.img_publish);
        View camera = tab.findViewById(R.id.tv_1);
        View pictures = tab.findViewById(R.id.tv_2);
        publish.performClick();
        AppTest.pass(800);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, pictures.getVisibility());
        publish.performClick();
        AppTest.pass(800);
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.GONE, pictures.getVisibility());

        publish.performClick();
        AppTest.pass(800);
        camera.performClick();
        AppTest.pass(800);
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(ScanCamreaActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAndLoadMoreComplete() {
        list.refresh();
        assertTrue(list.isRefreshing());
        AppTest.waitFor("refresh to complete", 5_000, () -> !list.isRefreshing());
        list.loadMore();
        assertTrue(list.isLoadingMore());
        AppTest.waitFor("load-more to complete", 5_000, () -> !list.isLoadingMore());
    }

    private HistoryOCRFragment historyFragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryOCRFragment) {
                return (HistoryOCRFragment) f;
            }
        }
        throw new AssertionError("no HistoryOCRFragment");
    }
}
