package com.solnero.imagetowrod.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.listener.EventListener;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;

/**
 * Binding for res/layout/activity_openvip.xml, written as the data binding compiler generates it
 * (the compiler isn't served here). The plan rows (rl_members, rl_vipvip, rl_vipplus), the pay
 * method rows (rl_ali_pay, rl_weixin_pay) and btn_pay_openvip call
 * {@code clickListener.onClick(view)}, as {@code android:onClick="@{clickListener::onClick}"} would.
 */
public class ActivityOpenvipBinding extends ViewDataBinding {

    public final TextView btnPayOpenvip;
    public final LinearLayout rlAliPay;
    public final LinearLayout rlMembers;
    public final LinearLayout rlVipplus;
    public final LinearLayout rlVipvip;
    public final LinearLayout rlWeixinPay;
    public final CustomTitleBar titleBarOpenvip;

    private EventListener mClickListener;

    protected ActivityOpenvipBinding(View root) {
        super(root);
        this.btnPayOpenvip = (TextView) findRequired(root, R.id.btn_pay_openvip);
        this.rlAliPay = (LinearLayout) findRequired(root, R.id.rl_ali_pay);
        this.rlMembers = (LinearLayout) findRequired(root, R.id.rl_members);
        this.rlVipplus = (LinearLayout) findRequired(root, R.id.rl_vipplus);
        this.rlVipvip = (LinearLayout) findRequired(root, R.id.rl_vipvip);
        this.rlWeixinPay = (LinearLayout) findRequired(root, R.id.rl_weixin_pay);
        this.titleBarOpenvip = (CustomTitleBar) findRequired(root, R.id.titleBar_openvip);
    }

    public static ActivityOpenvipBinding bind(View root) {
        return new ActivityOpenvipBinding(root);
    }

    public void setClickListener(EventListener clickListener) {
        this.mClickListener = clickListener;
        View.OnClickListener onClick = null;
        if (clickListener != null) {
            onClick = new OnClickListenerImpl(clickListener);
        }
        rlMembers.setOnClickListener(onClick);
        rlVipvip.setOnClickListener(onClick);
        rlVipplus.setOnClickListener(onClick);
        rlAliPay.setOnClickListener(onClick);
        rlWeixinPay.setOnClickListener(onClick);
        btnPayOpenvip.setOnClickListener(onClick);
    }

    public EventListener getClickListener() {
        return mClickListener;
    }

    private static View findRequired(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }
        return view;
    }

    private static class OnClickListenerImpl implements View.OnClickListener {
        private final EventListener value;

        OnClickListenerImpl(EventListener value) {
            this.value = value;
        }

        @Override
        public void onClick(View view) {
            value.onClick(view);
        }
    }
}
