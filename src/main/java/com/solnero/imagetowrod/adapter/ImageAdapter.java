package com.solnero.imagetowrod.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片的网格列表：点击图片选中或取消，最多选 maxCount 张
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemSize;
    private ArrayList<Image> mImages = new ArrayList<>();
    private ArrayList<Image> mSelectImages = new ArrayList<>();
    private int mMaxCount;

    /**
     * @param maxCount 最多可选的张数，小于等于 0 表示不限
     */
    public ImageAdapter(Context context, int maxCount) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMaxCount = maxCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_image, parent, false);
        mItemSize = itemSize(parent);
        view.getLayoutParams().height = mItemSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Image image = mImages.get(position);
        Glide.with(mContext).load(new File(image.getPath()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(mItemSize, mItemSize)
                .centerCrop()
                .into(holder.ivImage);
        setItemSelect(holder, mSelectImages.contains(image));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectImages.contains(image)) {
                    mSelectImages.remove(image);
                    setItemSelect(holder, false);
                } else if (isFull()) {
                    Toast.makeText(mContext, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    mSelectImages.add(image);
                    setItemSelect(holder, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * 显示一个文件夹的图片
     */
    public void refresh(ArrayList<Image> images) {
        mImages = images == null ? new ArrayList<Image>() : images;
        notifyDataSetChanged();
    }

    /**
     * 全选（不超过最多可选张数）
     */
    public void selectAllImage() {
        mSelectImages.clear();
        for (Image image : mImages) {
            if (isFull()) {
                break;
            }
            mSelectImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 全部取消
     */
    public void unSelectAllImage() {
        mSelectImages.clear();
        notifyDataSetChanged();
    }

    /**
     * 按路径选中图片
     */
    public void setSelectedImages(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (isFull()) {
                break;
            }
            for (Image image : mImages) {
                if (image.getPath().equals(path)) {
                    if (!mSelectImages.contains(image)) {
                        mSelectImages.add(image);
                    }
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 已选中的图片，按选择的先后顺序
     */
    public ArrayList<Image> getSelectImages() {
        return new ArrayList<>(mSelectImages);
    }

    private boolean isFull() {
        return mMaxCount > 0 && mSelectImages.size() >= mMaxCount;
    }

    private void setItemSelect(ViewHolder holder, boolean isSelect) {
        holder.ivSelect.setImageResource(isSelect
                ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        holder.ivMasking.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(isSelect);
    }

    /**
     * 网格的一格为正方形：列表宽度除以列数
     */
    static int itemSize(ViewGroup parent) {
        int spanCount = 3;
        if (parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        }
        int width = parent.getMeasuredWidth();
        if (width <= 0) {
            width = parent.getResources().getDisplayMetrics().widthPixels;
        }
        return width / Math.max(spanCount, 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        ImageView ivSelect;
        View ivMasking;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelect = itemView.findViewById(R.id.iv_select);
            ivMasking = itemView.findViewById(R.id.iv_masking);
        }
    }
}
