package com.solnero.imagetowrod.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.FileItem;
import com.solnero.imagetowrod.db.DBManger;
import com.solnero.imagetowrod.ui.activity.ScanerResultActivity;
import com.solnero.imagetowrod.ui.fragment.HistoryOCRFragment;
import com.solnero.imagetowrod.util.DateUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: HistorySwipeAdapter</p>
 * <p>Description: 历史页面swipe实现</p>
 */
public class HistorySwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileItem> list = new ArrayList<>();
    private Context context;
    private HistoryOCRFragment ocrFragment;

    public HistorySwipeAdapter(Context context, HistoryOCRFragment ocrFragment) {
        this.context = context;
        this.ocrFragment = ocrFragment;
    }

    /**
     * 删除该条记录
     */
    public void removeData(int layoutPosition) {
        DBManger.getInstance(context).deleteCollection(list.get(layoutPosition).getFilePath());
        list.remove(layoutPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_content, null);
        return new MySwipeMenuHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) viewHolder;
            myHolder.item_name.setText(list.get(position).fileName);
        } else if (viewHolder instanceof MySwipeMenuHolder) {
            final MySwipeMenuHolder holder = (MySwipeMenuHolder) viewHolder;
            holder.item_name.setText(list.get(position).fileName);
            holder.item_time.setText(DateUtils.formatTime(list.get(position).time));
            final ArrayList<String> filePaths;
            if (list.get(position).getFilePath().startsWith("[\"") && list.get(position).getFilePath().endsWith("\"]")) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                filePaths = gson.fromJson(list.get(position).getFilePath(), type);
                Glide.with(context).load(new File(filePaths.get(0))).into(holder.item_img);
            } else {
                filePaths = new ArrayList<>();
                filePaths.add(list.get(position).filePath);
                Glide.with(context).load(new File(list.get(position).getFilePath())).into(holder.item_img);
            }

            if (isShowBat) {
                holder.itemHistorySelect.setVisibility(View.VISIBLE);
            } else {
                holder.itemHistorySelect.setVisibility(View.GONE);
            }
            setItemSelect(holder, mSelectHis.contains(list.get(position)));
            holder.itemHistorySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedImage(holder, list.get(position));
                }
            });
            holder.rlItemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(list.get(position).fileName);
                    ScanerResultActivity.startScanerResulteActivity((FragmentActivity) context, 18, strings, filePaths);
                }
            });
        }
    }

    /**
     * 选中反选图片
     *
     * @param fileItem
     */
    private void checkedImage(MySwipeMenuHolder holder, FileItem fileItem) {
        if (mSelectHis.contains(fileItem)) {
            mSelectHis.remove(fileItem);
            setItemSelect(holder, false);
            notifyAllSelected();
        } else {
            mSelectHis.add(fileItem);
            setItemSelect(holder, true);
            notifyAllSelected();
        }
    }

    private void notifyAllSelected() {
        if (mSelectListener != null) {
            mSelectListener.OnImageSelect(list.size() == mSelectHis.size());
        }
    }

    private void setItemSelect(MySwipeMenuHolder viewHolder, boolean isSelect) {

        if (isSelect) {
            viewHolder.itemHistorySelect.setSelected(true);
        } else {
            viewHolder.itemHistorySelect.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    private boolean isShowBat = false;

    public void setShowBat(boolean show) {
        isShowBat = show;
        notifyDataSetChanged();
    }

    public void addAll(List<FileItem> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 删除所有选中项
     */
    public void deleteAll() {
        for (int i = 0; i < mSelectHis.size(); i++) {
            DBManger.getInstance(context).deleteCollection(mSelectHis.get(i).getFilePath());
            list.remove(mSelectHis.get(i));
            ocrFragment.removeItem(mSelectHis.get(i));
        }
        mSelectHis.clear();
        notifyDataSetChanged();
    }

    private ArrayList<FileItem> mSelectHis = new ArrayList<>();

    /**
     * 全选图片
     */
    public void selectAllImage() {
        mSelectHis.clear();
        for (int i = 0; i < list.size(); i++) {
            mSelectHis.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 全取消图片
     */
    public void unSelectAllImage() {
        mSelectHis.clear();
        notifyDataSetChanged();
    }

    public interface OnImageSelectListener {
        void OnImageSelect(boolean isEqual);
    }

    private OnImageSelectListener mSelectListener;

    public void setOnImageSelectListener(OnImageSelectListener l) {
        mSelectListener = l;
    }

    public int selectListSize() {
        return mSelectHis.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private final TextView item_name;
        private final ImageView item_img;
        private final TextView item_time;

        public MyHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.tv_wordName);
            item_img = itemView.findViewById(R.id.iv_office);
            item_time = itemView.findViewById(R.id.tv_wordDate);
        }
    }

    /**
     * holder含有左滑右滑布局
     */
    class MySwipeMenuHolder extends RecyclerView.ViewHolder {
        private final TextView item_name;
        private final ImageView item_img;
        private final TextView item_time;
        private final TextView delete;
        private final ImageView itemHistorySelect;
        private final RelativeLayout rlItemBg;
        private final SwipeLayout srl_item;

        public MySwipeMenuHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.tv_wordName);
            srl_item = itemView.findViewById(R.id.srl_item);
            rlItemBg = itemView.findViewById(R.id.rl_item_bg);
            itemHistorySelect = itemView.findViewById(R.id.itemHistorySelect);
            delete = itemView.findViewById(R.id.delete);
            item_img = itemView.findViewById(R.id.iv_office);
            item_time = itemView.findViewById(R.id.tv_wordDate);
        }
    }

}
