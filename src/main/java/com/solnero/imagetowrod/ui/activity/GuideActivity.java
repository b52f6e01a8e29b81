/*
 * Shows a paged introduction whose length is set by guideImgs, with a row of dots and a focus
 * image that slides over them as the pages scroll. initPointGroup builds the dots and later
 * measures their spacing into mPointWidth, which the page listener multiplies by the scroll
 * position; the start text appears only on the last page and opens MainActivity.
 */
package com.solnero.imagetowrod.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.adapter.GuideViewAdapter;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.util.DensityUtil;
import com.solnero.imagetowrod.util.DepthPageTransformer;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {

    /**
     * Only the length is used here: it sets the dot count and which page shows the start text,
     * while the pages themselves come from GuideViewAdapter.
     */
    private int[] guideImgs = {R.mipmap.guide_1, R.mipmap.guide_2};
    private LinearLayout pointGroup;
    private int mPointWidth;
    private ImageView imageFocus;
    private TextView txtStart;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        pointGroup = findViewById(R.id.guide_point_group);
        imageFocus = findViewById(R.id.guide_image_focus);
        initPointGroup();
        ViewPager guideViewPager = findViewById(R.id.guide_viewpager);
        guideViewPager.setAdapter(new GuideViewAdapter(this));
        guideViewPager.setPageTransformer(true, new DepthPageTransformer());
        txtStart = findViewById(R.id.txt_start);
        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.class, null, true);
            }
        });

        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: halfway from page 0 to page 1, position 0 and offset 0.5 give 0.5 ×
                // mPointWidth, placing the focus midway between the first two dots; until
                // mPointWidth is measured it is 0 and the focus stays put.
                float translationX = (position + positionOffset) * mPointWidth;
                imageFocus.setTranslationX(translationX);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == guideImgs.length - 1) {
                    txtStart.setVisibility(View.VISIBLE);
                } else {
                    txtStart.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPointGroup() {
        for (int i = 0; i < guideImgs.length; i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
            // Each dot is 15 dp square with a 15 dp gap before every dot but the first, so
            // neighbouring dots are 30 dp apart.
            if (i != 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 15);
            }
            point.setImageResource(R.mipmap.focus_unselect);
            point.setLayoutParams(layoutParams);
            pointGroup.addView(point);
        }
        // Child positions are only known after layout, so the spacing is read in a delayed post;
        // it needs at least two dots.
        pointGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPointWidth = pointGroup.getChildAt(1).getLeft()
                        - pointGroup.getChildAt(0).getLeft();
            }
        }, 5);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected String getPageName() {
        return "引导页";
    }
}
