/*
 * Shows the about page: the title bar's back action closes the screen, and a text view shows the
 * app version as 版本:V followed by the version name from StrUtil.
 */
package com.solnero.imagetowrod.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.util.StrUtil;

/**
 * 关于我们
 */
public class AboutUSActivity extends BaseActivity {

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        CustomTitleBar titleBar = findViewById(R.id.titleBar_aboutus);
        titleBar.setTitle("关于我们");
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtInfo = findViewById(R.id.txt_info_aboutus);
        // The V comes from this literal prefix, so a version name of 1.2 is displayed as 版本:V1.2.
        txtInfo.setText("版本:V" + StrUtil.getVersionName(this));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_aboutus);
    }

    @Override
    protected String getPageName() {
        return "关于我们";
    }

    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void startAboutUSActivity(Context context){
        Intent intent=new Intent(context,AboutUSActivity.class);
        context.startActivity(intent);
    }

}
