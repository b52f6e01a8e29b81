/*
 * Shows the saved OCR history as a searchable, swipeable list with a batch-delete mode, plus a
 * pop-out menu for starting a new camera or image scan. Each onResume resets batch mode and calls
 * getHistory. getHistory reads the database on a background executor, decodes each Base64 file
 * name into a FileItem and hands the list to the main-thread handler. The handler copies that list
 * into both historyList and the adapter, then re-applies the search text so the TextWatcher
 * filters the fresh data. historyList stays the unfiltered source, while the adapter holds either
 * all of it or the current search matches.
 */
package com.solnero.imagetowrod.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.adapter.HistorySwipeAdapter;
import com.solnero.imagetowrod.bean.FileItem;
import com.solnero.imagetowrod.db.DBManger;
import com.solnero.imagetowrod.ui.BaseFragment;
import com.solnero.imagetowrod.ui.activity.MainActivity;
import com.solnero.imagetowrod.ui.activity.ScanCamreaActivity;
import com.solnero.imagetowrod.ui.activity.SelectimageActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.ui.view.IDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import yuan.kuo.yu.view.YRecyclerView;

public class HistoryOCRFragment extends BaseFragment implements View.OnClickListener {
    private EditText etSearch;
    private ImageView imgPublish;
    private TextView imgCamera;
    private TextView imgPicture;
    /**
     * Unfiltered history as last loaded from the database; the search filter always reads from
     * this list, never from the adapter.
     */
    List<FileItem> historyList = new ArrayList<>();
    /**
     * Reused buffer for the current search matches, cleared before each filter pass.
     */
    List<FileItem> searchList = new ArrayList<>();
    private HistorySwipeAdapter historySwipeAdapter;
    private YRecyclerView rcyHistory;
    private View llHistory;
    private View rlNothing;
    private View batchOperation;
    private CustomTitleBar titleBar;//头
    private int selectAll = 0;
    /**
     * Becomes true only when the open animation ends and false only when the close animation ends.
     * During the 600 ms open (100 ms delay plus 500 ms), a tap on the publish button still sees
     * the old value.
     */
    private boolean isMenuOpen = false;
    /**
     * Pop-out buttons in angle order: index 0 is the camera entry and index 1 the picture entry;
     * the animation math picks each button's angle by this index.
     */
    private List<TextView> menuButtons = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. getHistory relies on it to move the loaded list from the executor thread onto
     * the UI thread; only messages with what == 1 are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<FileItem> list = (List<FileItem>) msg.obj;
                // A null or empty result hides the list and shows the empty placeholder, and
                // clears both the adapter and the source list so a later search finds nothing
                // stale.
                if (list == null || list.size() == 0) {
                    llHistory.setVisibility(View.GONE);
                    rlNothing.setVisibility(View.VISIBLE);
                    historySwipeAdapter.clear();
                    historyList.clear();
                } else {
                    llHistory.setVisibility(View.VISIBLE);
                    rlNothing.setVisibility(View.GONE);
                    historySwipeAdapter.clear();
                    historySwipeAdapter.addAll(list);
                    historyList.clear();
                    // After the source list is refreshed, the following setText of the current
                    // text fires onTextChanged again. An active search is therefore re-run against
                    // the new data instead of leaving the adapter holding the full list.
                    historyList.addAll(list);
                    // 有搜索内容时按搜索重新过滤
                    etSearch.setText(etSearch.getText());
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historyocr_main, container, false);
        // initView also builds the adapter and batch controls, so historySwipeAdapter and
        // batchOperation exist before onResume touches them.
        initView(view);

        return view;
    }

    private void initView(View view) {
        imgCamera = view.findViewById(R.id.tv_1);
        imgPicture = view.findViewById(R.id.tv_2);
        imgPublish = view.findViewById(R.id.img_publish);
        // The order of these adds fixes each button's index in menuButtons, and with it the
        // button's pop-out angle.
        menuButtons.add(imgCamera);
        menuButtons.add(imgPicture);

        imgPublish.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgPicture.setOnClickListener(this);

        etSearch = view.findViewById(R.id.tv_toolbar_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // An empty query restores the full source list. A non-empty one keeps items whose
                // decoded fileName contains the query as a case-sensitive substring, e.g. "inv"
                // matches "invoice" but not "Invoice".
                if (TextUtils.isEmpty(s)) {
                    historySwipeAdapter.clear();
                    historySwipeAdapter.addAll(historyList);
                } else {
                    searchList.clear();
                    for (FileItem item : historyList) {
                        if (item.fileName.contains(s)) {
                            searchList.add(item);
                        }

                    }
                    historySwipeAdapter.clear();
                    historySwipeAdapter.addAll(searchList);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        llHistory = view.findViewById(R.id.ll_history);
        rlNothing = view.findViewById(R.id.rl_history_nothing);
        rcyHistory = view.findViewById(R.id.rcy_history);
        // initRecyclerView must run before initSelectType, because the latter registers a listener
        // on historySwipeAdapter, which is only created in initRecyclerView.
        initRecyclerView();
        initSelectType(view);
    }

    private void initSelectType(View view) {
        // The host activity must be MainActivity, or this cast throws ClassCastException; its
        // bottom bar is hidden while batch mode is on.
        final MainActivity mainActivity = (MainActivity) getContext();
        batchOperation = view.findViewById(R.id.batch_operation);
        titleBar = ((CustomTitleBar) view.findViewById(R.id.titleBar_historyocr));

        titleBar.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit toggle does nothing when the adapter is empty, which includes a search
                // with no matches. Otherwise it flips batch mode by the batch bar's visibility,
                // switching the right title text, the adapter's selection checkboxes and
                // MainActivity's bottom bar together.
                if (historySwipeAdapter.getItemCount() > 0) {


                    if (batchOperation.getVisibility() == View.GONE) {
                        titleBar.setRightText("取消");
                        batchOperation.setVisibility(View.VISIBLE);
                        historySwipeAdapter.setShowBat(true);
                        mainActivity.showBottom(false);
                    } else {
                        titleBar.setRightText("编辑");
                        batchOperation.setVisibility(View.GONE);
                        historySwipeAdapter.setShowBat(false);
                        mainActivity.showBottom(true);
                    }
                }


            }
        });

        final CheckBox batCb = view.findViewById(R.id.bat_cb);
        TextView batDelete = view.findViewById(R.id.bat_delete);
        batCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click listener runs, so checked
                // selects every item and unchecked clears the selection.
                if (batCb.isChecked()) {
                    historySwipeAdapter.selectAllImage();
                } else {
                    historySwipeAdapter.unSelectAllImage();
                }
            }
        });

        batDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only when at least one item is selected.
                if (historySwipeAdapter.selectListSize() > 0) {
                    IDialog.showWaringDialog(getContext(), "确定删除？", "确定", "取消", new IDialog.onPositiveListener() {
                        @Override
                        public void onPositive(AlertDialog dialog) {
                            // After the adapter deletes the selection, batch mode is closed the
                            // same way the title toggle closes it. If no rows remain in the
                            // adapter, the empty placeholder is shown.
                            historySwipeAdapter.deleteAll();
                            titleBar.setRightText("编辑");
                            batchOperation.setVisibility(View.GONE);
                            historySwipeAdapter.setShowBat(false);
                            mainActivity.showBottom(true);
                            if (historySwipeAdapter.getItemCount() == 0) {
                                llHistory.setVisibility(View.GONE);
                                rlNothing.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        }
                    }, new IDialog.onNegativeListener() {
                        @Override
                        public void onNegative(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // Keeps the select-all checkbox in step with selection changes made on individual rows.
        historySwipeAdapter.setOnImageSelectListener(new HistorySwipeAdapter.OnImageSelectListener() {
            @Override
            public void OnImageSelect(boolean isSelect) {
                batCb.setChecked(isSelect);
            }
        });
    }

    private void initRecyclerView() {
        // The fragment itself is passed to the adapter along with the activity.
        historySwipeAdapter = new HistorySwipeAdapter(getActivity(), HistoryOCRFragment.this);
        rcyHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcyHistory.setAdapter(historySwipeAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recyclerview_decoration));
        rcyHistory.addItemDecoration(decoration);
        // Pull-to-refresh and load-more only stop their indicators after 1500 ms and 2500 ms. No
        // data is fetched here; the list is reloaded by getHistory in onResume.
        rcyHistory.setRefreshAndLoadMoreListener(new YRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rcyHistory.setReFreshComplete();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                Log.i("加载更多", "000");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rcyHistory.setloadMoreComplete();
                    }
                }, 2500);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the fragment leaves batch mode and reloads, so selection state from a
        // previous visit never survives. getHistory's result arrives later through the handler.
        batchOperation.setVisibility(View.GONE);
        titleBar.setRightText("编辑");
        historySwipeAdapter.setShowBat(false);
        ((MainActivity) getContext()).showBottom(true);
        getHistory();

    }

    private void getHistory() {
        // Runs on BaseFragment's executor so the cursor read stays off the UI thread; results go
        // back through the handler rather than touching views here.
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = DBManger.getInstance(getContext()).getCollection();
                // A null cursor sends no message, so the list already on screen stays as it is.
                if (cursor != null) {
                    List<FileItem> fileItemList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String fileName = cursor.getString(cursor.getColumnIndex("read_name"));
                        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                        long fileTime = cursor.getLong(cursor.getColumnIndex("read_time"));
                        long fileSize = cursor.getLong(cursor.getColumnIndex("read_size"));
                        FileItem fileItem = new FileItem();
                        // read_name is stored Base64-encoded; it is decoded with Base64.DEFAULT
                        // and turned into a String with the platform default charset. read_time,
                        // read_size and file_path are copied as stored.
                        fileItem.setFileName(new String(Base64.decode(fileName.getBytes(), Base64.DEFAULT)));
                        fileItem.setTime(fileTime);
                        fileItem.setSize(fileSize);
                        fileItem.setFilePath(filePath);
                        fileItemList.add(fileItem);
                    }
                    // The cursor is closed before posting, once the loop has copied every row into
                    // plain FileItem objects.
                    cursor.close();
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = fileItemList;
                    handler.sendMessage(message);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The publish button opens or closes the pop-out menu depending on isMenuOpen.
            case R.id.img_publish:
                if (!isMenuOpen) {
                    openMenuOption();
                } else {
                    closeMenuOption();
                }
                break;
            case R.id.tv_1:
                // Closing first starts the fold-away animation. The permission request then
                // resolves to one Boolean for the whole set, and only true opens the camera
                // screen.
                closeMenuOption();
                // 拍照识别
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
            case R.id.tv_2:
                // Same flow as the camera entry but without CAMERA; success opens the image
                // picker.
                closeMenuOption();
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
            default:
                break;
        }
    }

    private void openMenuOption() {

        // 80 dp is the distance the buttons travel from the publish button. The icon changes at
        // once, while isMenuOpen waits for the animation to end.
        showOpenAnim(80);
        imgPublish.setImageResource(R.mipmap.btn_photo2);
    }

    private void closeMenuOption() {

        showCloseAnim(80);
        imgPublish.setImageResource(R.mipmap.btn_photo);
    }

    private void showOpenAnim(int size) {
        imgCamera.setVisibility(View.VISIBLE);
        imgPicture.setVisibility(View.VISIBLE);
        for (int i = 0; i < menuButtons.size(); i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            double x, y;
            // Button 0 uses π/18·1 = 10° and button 1 uses π/9·3 = 60°; negating cos and sin sends
            // both up and to the left. With size 80 at density 2.0 the radius is 160 px, so button
            // 0 ends near (-158, -28) and button 1 at (-80, -139).
            if (i == 0) {
                x = -(Math.cos((Math.PI / 18) * (i * 2 + 1)));
                y = -(Math.sin((Math.PI / 18) * (i * 2 + 1)));
            } else {
                x = -(Math.cos((Math.PI / 9) * (i * 2 + 1)));
                y = -(Math.sin((Math.PI / 9) * (i * 2 + 1)));
            }

            x *= dip2px(size);
            y *= dip2px(size);

            // Each button slides from a quarter of its target offset out to the full offset while
            // fading in.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(menuButtons.get(i), "translationX", (float) (x * 0.25), (float) x);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(menuButtons.get(i), "translationY", (float) (y * 0.25), (float) y);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(menuButtons.get(i), "alpha", 0.0f, 1.0f).setDuration(2000);

            animatorSet.playTogether(animator1, animator2, animator3);
            animatorSet.setInterpolator(new BounceInterpolator());
            // AnimatorSet.setDuration overrides each child's duration, so the alpha animator's
            // 2000 ms also becomes 500 ms, after a 100 ms start delay.
            animatorSet.setDuration(1 * 500).setStartDelay(100);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Each button's set writes the flag when it ends; both sets share the same
                    // duration and delay, so they finish together.
                    isMenuOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        // The publish button turns 90° alongside the buttons.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgPublish, "rotation", 0f, 90f).setDuration(500);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.start();

    }

    /**
     * Mirrors showOpenAnim with the same angles, but runs from the full offset back to a quarter
     * and fades out, with no start delay or bounce on the buttons.
     */
    private void showCloseAnim(int size) {
        for (int i = 0; i < menuButtons.size(); i++) {
            final AnimatorSet animatorSet = new AnimatorSet();
            double x, y;
            if (i == 0) {
                x = -(Math.cos((Math.PI / 18) * (i * 2 + 1)));
                y = -(Math.sin((Math.PI / 18) * (i * 2 + 1)));
            } else {
                x = -(Math.cos((Math.PI / 9) * (i * 2 + 1)));
                y = -(Math.sin((Math.PI / 9) * (i * 2 + 1)));
            }

            x *= dip2px(size);
            y *= dip2px(size);

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(menuButtons.get(i), "translationX", (float) x, (float) (x * 0.25));
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(menuButtons.get(i), "translationY", (float) y, (float) (y * 0.25));
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(menuButtons.get(i), "alpha", 1.0f, 0.0f).setDuration(2000);

            animatorSet.playTogether(animator1, animator2, animator3);
            animatorSet.setDuration(1 * 500);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The buttons are hidden only when a set ends, so they stay visible and
                    // clickable while fading.
                    imgCamera.setVisibility(View.GONE);
                    imgPicture.setVisibility(View.GONE);
                    isMenuOpen = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgPublish, "rotation", 90f, 0f).setDuration(500);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.start();
    }

    /**
     * Rounds dp to the nearest pixel: 80 dp at density 1.5 gives 120.5, which the int cast
     * truncates to 120.
     */
    private int dip2px(int size) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (size * scale + 0.5f);
    }

    /**
     * Drops an item from the unfiltered source list so a later search pass cannot bring it back
     * into the adapter; the adapter itself is not changed.
     */
    public void removeItem(FileItem fileItem) {
        historyList.remove(fileItem);
    }
}
