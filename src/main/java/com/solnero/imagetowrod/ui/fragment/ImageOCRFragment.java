/*
 * Shows a landing screen with two entries: one scans with the camera, the other picks an existing
 * image. Each entry requests the runtime permissions it needs and then starts the matching
 * activity. Views are looked up in onCreateView, and their click listeners are attached in
 * onViewCreated, which runs after onCreateView returns, so the fields are already set; onClick
 * dispatches on the clicked view's id.
 */
package com.solnero.imagetowrod.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.ui.BaseFragment;
import com.solnero.imagetowrod.ui.activity.ScanCamreaActivity;
import com.solnero.imagetowrod.ui.activity.SelectimageActivity;

import io.reactivex.functions.Consumer;

public class ImageOCRFragment extends BaseFragment implements View.OnClickListener {
    private View cameraOCR, imageOCR;
    private TextView txtUse;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is inflated from the fragment's context rather than the supplied inflater,
        // with attachToRoot false so the fragment manager adds the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_imageocr_main, container, false);

        txtUse = view.findViewById(R.id.txt_use_imageocr);
        imageOCR = view.findViewById(R.id.imageOCR);
        cameraOCR = view.findViewById(R.id.cameraOCR);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtUse.setOnClickListener(this);
        imageOCR.setOnClickListener(this);
        cameraOCR.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraOCR:
                // The permission result arrives as one Boolean for all listed permissions. False
                // shows the permission snackbar; true opens the camera scanner. CAMERA is
                // requested here on top of the storage and phone-state permissions.
                requestPermission(new Consumer<Boolean>() {
                                      @Override
                                      public void accept(Boolean aBoolean) throws Exception {
                                          if (!aBoolean) {
                                              snackShow(R.string.permission_data_external);
                                          } else {
                                              ScanCamreaActivity.startScanCamreaActivity(getContext());
                                          }
                                      }
                                  }
                        , Manifest.permission.CAMERA//照相
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE//读取手机状态
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            // Same pattern without CAMERA; success opens the image picker.
            case R.id.imageOCR:
                //图片识别
                requestPermission(new Consumer<Boolean>() {
                                      @Override
                                      public void accept(Boolean aBoolean) throws Exception {
                                          if (!aBoolean) {
                                              snackShow(R.string.permission_data_external);
                                          } else {
                                              SelectimageActivity.startSelectimageActivity(getContext());
                                          }
                                      }
                                  }
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.READ_PHONE_STATE//读取手机状态
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }
}
