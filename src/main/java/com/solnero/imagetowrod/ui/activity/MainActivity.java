/*
 * Hosts two main pages in a pager that cannot be swiped; a bottom bar switches between them and
 * restyles its icons and text to match. On start it asks ThreadPoolWrapper for the server time.
 * handleMessage uses that time to reset the putrial and putCemrearial flags once per calendar day
 * and to clear authorisation once the stored VIP time has passed. The centre menu button opens
 * MediaActivity for a result whose flag picks either the camera scan screen or the image selection
 * screen.
 */
package com.solnero.imagetowrod.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.adapter.FragmentAdapter;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.net.ThreadPoolWrapper;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.fragment.HistoryOCRFragment;
import com.solnero.imagetowrod.ui.fragment.MyOCRFragment;
import com.solnero.imagetowrod.ui.view.IndexViewPager;
import com.solnero.imagetowrod.util.DateUtils;
import com.solnero.imagetowrod.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Handler.Callback {

    private ImageView historyIcon, myIcon;
    private TextView historyText, myText;

    private View imageMenuButton;

    private IndexViewPager mainPager;

    private FragmentAdapter<Fragment> fragmentAdapter;
    private ArrayList<Fragment> fragments;
    private HistoryOCRFragment historyOCRFragment;
    private MyOCRFragment myOCRFragment;

    private View mainBottom;
    private View mainBottomView;

    @Override
    protected void initData() {
        // The activity is passed as the Handler.Callback, and 10001 is the message code that
        // handleMessage matches for the reply.
        ThreadPoolWrapper.getInstance().executeGetTimeUrl(this, 10001);
    }

    @Override
    protected void initView() {
        initByID();
        initViewPager();
    }


    private void initViewPager() {
        mainPager.setOnPageChangeListener(this);
        initFragment();
        fragmentAdapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments);
        // The offscreen limit equals the fragment count (2), so both pages stay created and
        // switching tabs does not rebuild them.
        mainPager.setOffscreenPageLimit(fragments.size());
        mainPager.setAdapter(fragmentAdapter);
        // With swiping off, pages change only through the bottom tab clicks.
        mainPager.setCanScroll(false);
        mainPager.setCurrentItem(0, false);
        // The pager already sits on page 0, so selecting it raises no page-change event; the bar
        // is therefore styled directly.
        updateBottomViews(0);
    }

    /**
     * Each fragment is created once, but both are appended on every call, so this must run only
     * once or the list would hold duplicates.
     */
    private void initFragment() {
        if (null == fragments) {
            fragments = new ArrayList<>();
        }
        if (null == historyOCRFragment) {
            historyOCRFragment = new HistoryOCRFragment();
        }
        if (null == myOCRFragment) {
            myOCRFragment = new MyOCRFragment();
        }

        fragments.add(historyOCRFragment);
        fragments.add(myOCRFragment);
    }

    private void initByID() {
        mainBottomView = findViewById(R.id.mainBottomView);
        mainPager = findViewById(R.id.mainPager);
        imageMenuButton = findViewById(R.id.imageMenuButton);

        View history = findViewById(R.id.historyOCR);
        View setting = findViewById(R.id.myOCR);

        history.setOnClickListener(this);
        setting.setOnClickListener(this);
        imageMenuButton.setOnClickListener(this);

        historyIcon = findViewById(R.id.historyIcon);
        myIcon = findViewById(R.id.myIcon);

        historyText = findViewById(R.id.historyText);
        myText = findViewById(R.id.myText);
        mainBottom = findViewById(R.id.main_bottom);
    }

    /**
     * The bar and its companion view are always toggled together, and GONE also frees their layout
     * space.
     */
    public void showBottom(boolean show) {
        if (show) {
            mainBottom.setVisibility(View.VISIBLE);
            mainBottomView.setVisibility(View.VISIBLE);
        } else {
            mainBottomView.setVisibility(View.GONE);
            mainBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected String getPageName() {
        return "主页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.historyOCR:
                mainPager.setCurrentItem(0, false);
                // The history page is kept alive offscreen, so its onResume is called by hand to
                // refresh it on each tap. The second tab gets no such call.
                historyOCRFragment.onResume();
                break;
            case R.id.myOCR:
                mainPager.setCurrentItem(1, false);
                break;
            case R.id.imageMenuButton:
                // onActivityResult checks for request code 1.
                startActivityForResult(new Intent(this,MediaActivity.class),1);

                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateBottomViews(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Only positions 0 and 1 restyle the bar; any other position leaves it unchanged.
     */
    private void updateBottomViews(int position) {
        switch (position) {
            case 0:
                historyText.setTextColor(getResources().getColor(R.color.colorTextS));
                myText.setTextColor(getResources().getColor(R.color.colorTextU));
                historyIcon.setBackgroundResource(R.mipmap.historyocr_select);
                myIcon.setBackgroundResource(R.mipmap.myocr_unselect);
                break;
            case 1:
                historyText.setTextColor(getResources().getColor(R.color.colorTextU));
                myText.setTextColor(getResources().getColor(R.color.colorTextS));
                historyIcon.setBackgroundResource(R.mipmap.historyocr_unselect);
                myIcon.setBackgroundResource(R.mipmap.myocr_select);
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10001:
                //服务器给的结果是 JSON 的结果，需要转换一下
                String jsonTime = (String) msg.obj;
                String newTime = parseSystemTime(jsonTime);
                //获取保存的时间
                String systemTime = PROFILE.getSystemTime();

                if (TextUtils.isEmpty(systemTime)) {
                    //说明还未保存
                    PROFILE.putSystemTime(newTime);
                    PROFILE.putrial(false);
                    PROFILE.putCemrearial(false);
                } else {
                    //与上次保存的时间比较
                    boolean isSameDay = DateUtils.isSameDay(DateUtils.getStrDateTime(systemTime + "000"), DateUtils.getStrDateTime(newTime + "000"));
                    if (!isSameDay) {
                        //不是同一天
                        PROFILE.putSystemTime(newTime);
                        PROFILE.putrial(false);
                        PROFILE.putCemrearial(false);
                    }
                }
                // The stored value is read back instead of using newTime; on the same day it is
                // the earlier saved time.
                String currentSystemTime = PROFILE.getSystemTime();
                //判断VIP是否过期
                boolean isVipEnd = DateUtils.dueToVIPTime(DateUtils.getStrDateTime(currentSystemTime + "000"), PROFILE.getVIPTime());
                // This method can only revoke authorisation; it never sets it to true.
                if (isVipEnd) {
                    PROFILE.putAuth(false);
                }
                break;
        }
        return false;
    }

    /**
     * Returns null when the string is not valid JSON.
     */
    private String parseSystemTime(String jsonTime) {
        String code = null;
        try {
            JSONObject object = new JSONObject(jsonTime);
            code = JsonUtils.getJsonValue(object, "msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1){
            // data is null when MediaActivity closes without setting a result. A missing flag
            // defaults to 0 and opens nothing; only 1 (camera scan) and 2 (image selection) start
            // a screen.
            if (data!=null){
                int flag = data.getIntExtra("flag",0);
                if (flag==1){
                    ScanCamreaActivity.startScanCamreaActivity(this);
                }else if (flag==2){
                    SelectimageActivity.startSelectimageActivity(this);
                }
            }
        }
    }
}
