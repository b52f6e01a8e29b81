/*
 * Lets the user pick images from device storage in a three-column grid and hands their file paths
 * on to DisposeimageActivity. initView builds the title bar, grid and adapter, then asks for the
 * storage write permission; once it is granted, ImageModel loads folders and the first folder's
 * images fill the adapter on the UI thread. The select-all box and the confirm button both work on
 * the adapter's selection, which is capped by maxCount. Confirming checks PROFILE: authorized
 * users go straight on, and others get one of two dialogs that either continue, only close, or
 * open VIPActivity.
 */
package com.solnero.imagetowrod.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.adapter.ImageAdapter;
import com.solnero.imagetowrod.bean.Folder;
import com.solnero.imagetowrod.bean.Image;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.ImageModel;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class SelectimageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView imageRv;
    private ImageAdapter mAdapter;
    private Folder mFolder;
    private CheckBox allCheck;
    private Button sureButton;
    private ArrayList<Folder> mFolders;
    private ArrayList<String> mSelectedImages;

    //目前仅支持4张图片
    private int maxCount=4;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_selectimage);
    }



    @Override
    protected void initView() {
        CustomTitleBar titleBar = findViewById(R.id.titleBar_select);
        titleBar.setTitle("选择图片");
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imageRv = findViewById(R.id.rv_image_select);
        // Three images per row.
        imageRv.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter is given the same cap that the select-all box checks.
        mAdapter = new ImageAdapter(this, maxCount);
        imageRv.setAdapter(mAdapter);
        // Starts the permission request and the image load; the grid stays empty until the
        // permission callback grants access and the folders arrive.
        checkPermissionAndLoadImages();

        allCheck=findViewById(R.id.cb_select);
        sureButton=findViewById(R.id.btn_sure_select);
        sureButton.setOnClickListener(this);

        //全选
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all is refused when the shown folder holds more images than maxCount:
                // with 5 images the warning appears and the box is unticked, while with 3 images
                // every image is selected.
                if (isChecked && mAdapter.getItemCount()>maxCount){
                    IDialog.showWaringDialog(SelectimageActivity.this, "目前仅支持4张图片",
                            null, new IDialog.onNegativeListener() {
                                @Override
                                public void onNegative(final AlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    // Unticking fires this listener again with isChecked false, so the label is
                    // reset and unSelectAllImage runs before the return below.
                    allCheck.setChecked(false);
                    return;
                }

                if(isChecked){
                    buttonView.setText("取消");
                    mAdapter.selectAllImage();
                }else {
                    buttonView.setText("全选");
                    mAdapter.unSelectAllImage();
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "选择图片";
    }

    /**
     * 申请sdk卡读写权限
     */
    private void checkPermissionAndLoadImages() {
        // When external storage is not mounted, nothing is requested or loaded and the grid stays
        // empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            requestPermission(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    // A refused permission shows a message and closes the screen, since nothing
                    // can be listed without storage access.
                    if (granted) {
                        loadImageForSDCard();
                    } else {
                        snackShow(R.string.permission_data_external);
                        finish();
                    }
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * 从sdk卡中加载图片
     */
    private void loadImageForSDCard() {


        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<Folder> folders) {
                mFolders = folders;
                // The adapter and RecyclerView are updated through runOnUiThread, so the views are
                // touched on the main thread whichever thread delivers onSuccess.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFolders != null && !mFolders.isEmpty()) {
                            // Only the first folder is shown; the rest stay in mFolders.
                            setFolder(mFolders.get(0));

                            // A pending selection is applied once and then cleared, so a later
                            // load does not apply it again.
                            if (mSelectedImages != null && mAdapter != null) {
                                mAdapter.setSelectedImages(mSelectedImages);
                                mSelectedImages = null;
                            }
                        }

                    }
                });
            }


        });


    }

    /**
     * 设置当前文件夹
     *
     * @param folder 文件夹
     */
    private void setFolder(Folder folder) {
        // Passing the folder already shown does nothing, so the list is not reloaded and the
        // scroll position is kept.
        if (folder != null && mAdapter != null && !folder.equals(mFolder)) {
            mFolder = folder;
            // Scrolls to the top before swapping the data, so a new folder opens at its first
            // image.
            imageRv.scrollToPosition(0);
            mAdapter.refresh(folder.getImages());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sure_select:
                // 已授权用户
                if (PROFILE.isAuth()) {
                    if (getSelectImages().size()>0) {
                        DisposeimageActivity.startDisposeimageActivity(this, getSelectImages());
                        finish();
                    }else {
                        Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                // Everyone else gets a dialog chosen by PROFILE.isTrial(); neither dialog changes
                // PROFILE here.
                if (!PROFILE.isTrial()) {
                    //试用
                    showTrialTip();
                } else {
                    //没有试用
                    showNoTrialTip();
                }

                break;
        }
    }
    //试用
    public void showTrialTip() {

        IDialog.showWaringDialog(this, "该服务为会员专享服务。非会员一天可试用1次",
                "确定","开通VIP",new IDialog.onPositiveListener() {
                    @Override
                    public void onPositive(final AlertDialog dialog) {
                        // Confirming behaves like the authorized path: with images selected it
                        // opens DisposeimageActivity and closes this screen, otherwise it closes
                        // the dialog and asks for a selection.
                        if (getSelectImages().size()>0) {
                            DisposeimageActivity.startDisposeimageActivity(SelectimageActivity.this, getSelectImages());
                            dialog.dismiss();
                            finish();
                        }else {
                            dialog.dismiss();
                            Toast.makeText(SelectimageActivity.this,"请选择图片",Toast.LENGTH_SHORT).show();
                        }
                    }
                },new IDialog.onNegativeListener() {
                    @Override
                    public void onNegative(AlertDialog dialog) {
                        // The VIP button opens VIPActivity without dismissing the dialog or
                        // finishing this screen, so the dialog is still there on return.
                        Intent intent = new Intent(SelectimageActivity.this, VIPActivity.class);
                        startActivity(intent);
                    }

                });
    }

    //无试用
    public void showNoTrialTip() {

        IDialog.showWaringDialog(this, "试用已达上限，请开通会员",
                "确定","开通VIP",new IDialog.onPositiveListener() {
                    @Override
                    public void onPositive(final AlertDialog dialog) {
                        // Here confirming only closes the dialog; no images are passed on.
                        dialog.dismiss();
                    }
                },new IDialog.onNegativeListener() {
                    @Override
                    public void onNegative(AlertDialog dialog) {
                        Intent intent = new Intent(SelectimageActivity.this, VIPActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private ArrayList<String> getSelectImages() {
        // Builds a fresh list of file paths, in the order the adapter returns the images, on every
        // call; onClick and showTrialTip call it twice, so the list is built twice.
        ArrayList<Image> selectedImages = mAdapter.getSelectImages();
        ArrayList<String> paths = new ArrayList<String>();
        for (Image image : selectedImages) {
            paths.add(image.getPath());
        }
        return paths;
    }

    /**
     * Launches the screen with no extras.
     */
    public static void startSelectimageActivity(Context context){
        Intent intent=new Intent(context,SelectimageActivity.class);
        context.startActivity(intent);
    }



}
