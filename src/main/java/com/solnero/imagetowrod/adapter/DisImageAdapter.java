package com.solnero.imagetowrod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solnero.imagetowrod.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 批量处理界面中已选图片的网格列表（按识别顺序标上序号）
 */
public class DisImageAdapter extends RecyclerView.Adapter<DisImageAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemSize;
    private ArrayList<String> mImages = new ArrayList<>();

    public DisImageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dis_image, parent, false);
        mItemSize = ImageAdapter.itemSize(parent);
        view.getLayoutParams().height = mItemSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = mImages.get(position);
        Glide.with(mContext).load(new File(path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(mItemSize, mItemSize)
                .centerCrop()
                .into(holder.ivImage);
        holder.tvIndex.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * 显示选中的图片路径
     */
    public void refresh(ArrayList<String> paths) {
        mImages = paths == null ? new ArrayList<String>() : paths;
        notifyDataSetChanged();
    }

    /**
     * 图片路径，按识别顺序
     */
    public ArrayList<String> getImages() {
        return mImages;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvIndex;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_dis_image);
            tvIndex = itemView.findViewById(R.id.tv_dis_index);
        }
    }
}
