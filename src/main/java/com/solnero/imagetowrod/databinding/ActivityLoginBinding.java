package com.solnero.imagetowrod.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.listener.EventListener;

/**
 * Binding for res/layout/activity_login.xml, written as the data binding compiler generates it
 * (the compiler isn't served here). The layout's clickable views (btn_login,
 * btn_get_verification_code, iv_img_code) call {@code clickListener.onClick(view)}, as
 * {@code android:onClick="@{clickListener::onClick}"} would.
 */
public class ActivityLoginBinding extends ViewDataBinding {

    public final TextView btnGetVerificationCode;
    public final TextView btnLogin;
    public final EditText etImgCode;
    public final EditText etNumber;
    public final EditText etVerificationCode;
    public final ImageView imgToolbarLogin;
    public final ImageView ivImgCode;

    private EventListener mClickListener;

    protected ActivityLoginBinding(View root) {
        super(root);
        this.btnGetVerificationCode = (TextView) findRequired(root, R.id.btn_get_verification_code);
        this.btnLogin = (TextView) findRequired(root, R.id.btn_login);
        this.etImgCode = (EditText) findRequired(root, R.id.et_img_code);
        this.etNumber = (EditText) findRequired(root, R.id.et_number);
        this.etVerificationCode = (EditText) findRequired(root, R.id.et_verification_code);
        this.imgToolbarLogin = (ImageView) findRequired(root, R.id.img_toolbar_login);
        this.ivImgCode = (ImageView) findRequired(root, R.id.iv_img_code);
    }

    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding(root);
    }

    public void setClickListener(EventListener clickListener) {
        this.mClickListener = clickListener;
        View.OnClickListener onClick = null;
        if (clickListener != null) {
            onClick = new OnClickListenerImpl(clickListener);
        }
        btnLogin.setOnClickListener(onClick);
        btnGetVerificationCode.setOnClickListener(onClick);
        ivImgCode.setOnClickListener(onClick);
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
