/*
 * Offers a choice between the camera and an existing image, then returns that choice to its caller
 * through the activity result. Each option first requests its permissions. When the request
 * reports granted, it sets RESULT_OK with flag 1 for the camera or 2 for an image and finishes. A
 * denial shows a snackbar and keeps the chooser open.
 */
package com.solnero.imagetowrod.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.ui.BaseActivity;

import io.reactivex.functions.Consumer;

public class MediaActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.closeAction).setOnClickListener(this);
        findViewById(R.id.camerView).setOnClickListener(this);
        findViewById(R.id.imageView).setOnClickListener(this);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_media);
    }

    @Override
    protected String getPageName() {
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeAction:
                // Closing sets no result, so the caller receives null data.
                finish();
                break;
            case R.id.camerView:
                // The camera option needs CAMERA, both external storage permissions and phone
                // state. Flag 1 tells MainActivity to open the scan screen.
                requestPermission(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted){
                            snackShow(R.string.permission_data_external);
                        }else {
                            Intent intent =new Intent();
                            intent.putExtra("flag",1);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
            case R.id.imageView:
                // Same permissions as the camera option without CAMERA. Flag 2 selects image
                // picking in the caller.
                requestPermission(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted){
                            snackShow(R.string.permission_data_external);
                        }else{
                            Intent intent =new Intent();
                            intent.putExtra("flag",2);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                },Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }
}
