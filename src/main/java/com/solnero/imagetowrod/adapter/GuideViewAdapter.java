package com.solnero.imagetowrod.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnero.imagetowrod.R;

/**
 * 引导页适配器
 */
public class GuideViewAdapter extends PagerAdapter {

    private int[] guideImgs = {R.mipmap.guide_1, R.mipmap.guide_2};
    private Context context;

    public GuideViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return guideImgs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(guideImgs[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
