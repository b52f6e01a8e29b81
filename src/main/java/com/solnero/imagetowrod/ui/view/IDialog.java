/*
 * Shows a modal message dialog with one or two buttons, built from the my_dialog layout inside an
 * AppCompat AlertDialog. Builder collects the message, button texts, colours and listeners. show()
 * passes the builder to the private constructor, which creates, wires, displays and sizes the
 * dialog immediately. The static helpers preset colours and button labels for common cases. Only a
 * button tap closes the dialog: touches outside and the back key are swallowed, and each button
 * dismisses the dialog before calling its listener.
 */
package com.solnero.imagetowrod.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.util.SizeUtil;

public class IDialog {
    /**
     * Holds the configuration until show(); the setters only store values.
     */
    public static class Builder {

        private Context context;
        private String msg = "";
        private String negativeButtonText = "确定";
        /**
         * This starts null, so a dialog whose positive text is never set has only the negative
         * button; the constructor hides the positive button and its divider.
         */
        private String positiveButtonText;
        private int msgColor = 0xFF2B2B2B;
        private int negativeColor = 0xFF568FF6;
        private int positiveColor = 0xFF568FF6;
        /**
         * The no-op defaults mean a button click always has a listener to call; the setters keep
         * them when given a null listener.
         */
        private onNegativeListener negativeListener = new onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {

            }
        };
        private onPositiveListener positiveListener = new onPositiveListener() {
            @Override
            public void onPositive(AlertDialog dialog) {

            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setNegativeButton(String text, onNegativeListener listener) {
            this.negativeButtonText = text;
            if (listener != null) {
                negativeListener = listener;
            }
            return this;
        }

        /**
         * Unlike the String overload, this returns void, so it cannot be chained.
         */
        public void setNegativeButton(int resId, onNegativeListener listener) {
            setNegativeButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, onPositiveListener listener) {
            this.positiveButtonText = text;
            if (listener != null) {
                this.positiveListener = listener;
            }
            return this;
        }

        public void setPositiveButton(int resId, onPositiveListener listener) {
            setPositiveButton(context.getString(resId), listener);
        }

        public Builder setMsgColor(int color) {
            this.msgColor = color;
            return this;
        }

        public Builder setNegativeColor(int color) {
            this.negativeColor = color;

            return this;
        }

        public Builder setPositiveColor(int color) {
            this.positiveColor = color;

            return this;
        }

        /**
         * This creates and displays the dialog at once; the returned IDialog keeps no reference to
         * it.
         */
        public IDialog show() {
            return new IDialog(this);
        }
    }

    /**
     * This gives the message with the default "确定" button and default colours.
     */
    public static IDialog showTips(Context context, String msg) {
        return new Builder(context).setMsg(msg).show();
    }

    /**
     * The positive button is labelled "取消" and the negative "确定"; a null listener leaves that
     * button as close-only.
     */
    public static IDialog showWaringDialog(Context context, String warningMsg, onPositiveListener positiveListener,
                                           onNegativeListener negativeListener) {
        return new Builder(context)
                .setMsg(warningMsg)
                .setMsgColor(context.getResources().getColor(R.color._2b))
                .setNegativeColor(context.getResources().getColor(R.color.colorPrimary))
                .setPositiveColor(context.getResources().getColor(R.color.colorPrimary))
                .setPositiveButton("取消", positiveListener)
                .setNegativeButton("确定", negativeListener)
                .show();
    }

    /**
     * A null or empty posMsg hides the positive button and its divider.
     */
    public static IDialog showWaringDialog(Context context, String warningMsg, String posMsg, String nagMsg, onPositiveListener positiveListener,
                                           onNegativeListener negativeListener) {
        return new Builder(context)
                .setMsg(warningMsg)
                .setMsgColor(context.getResources().getColor(R.color._2b))
                .setNegativeColor(context.getResources().getColor(R.color.colorPrimary))
                .setPositiveColor(context.getResources().getColor(R.color.colorPrimary))
                .setPositiveButton(posMsg, positiveListener)
                .setNegativeButton(nagMsg, negativeListener)
                .show();
    }

    private IDialog(final Builder myBuilder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(myBuilder.context, R.style.Theme_AppCompat_Light_Dialog_Alert);

        View view = LayoutInflater.from(myBuilder.context).inflate(R.layout.my_dialog, null, false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Combined with the key listener below, which returns true for BACK and so consumes it,
        // only the buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnPositive = view.findViewById(R.id.btn_positive);
        TextView btnNegative = view.findViewById(R.id.btn_negative);
        ImageView imgLine = view.findViewById(R.id.img_line);

        tvMsg.setTextColor(myBuilder.msgColor);
        tvMsg.setText(myBuilder.msg);

        btnNegative.setTextColor(myBuilder.negativeColor);
        btnNegative.setText(myBuilder.negativeButtonText);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses before calling the listener, so the listener receives a dialog
                // that is already dismissed.
                dialog.dismiss();
                myBuilder.negativeListener.onNegative(dialog);
            }
        });
        // With no positive text, the positive button and the divider between the buttons are
        // removed from layout.
        if (TextUtils.isEmpty(myBuilder.positiveButtonText)) {
            btnPositive.setVisibility(View.GONE);
            imgLine.setVisibility(View.GONE);
        } else {
            btnPositive.setTextColor(myBuilder.positiveColor);
            btnPositive.setText(myBuilder.positiveButtonText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myBuilder.positiveListener.onPositive(dialog);
                }
            });
        }

        // The width comes from the screen width at the time of showing: a 1080-pixel-wide screen
        // gives (int)(1080*0.7) = 756 px. The height is 120dp converted by SizeUtil.dp2px.
        dialog.show();
        // 窗口宽度为屏幕的70%，高度120dp
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = myBuilder.context.getResources().getDisplayMetrics();
        params.width = (int)(displayMetrics.widthPixels*0.7);
        params.height = SizeUtil.dp2px(120, myBuilder.context);

        window.setAttributes(params);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public interface onNegativeListener {
        void onNegative(AlertDialog dialog);
    }

    public interface onPositiveListener {
        void onPositive(AlertDialog dialog);
    }
}
