/**
 * Stand-in for the Android support library's AlertDialog (appcompat-v7, not served here).
 * A framework AlertDialog (show, dismiss, getWindow, setCanceledOnTouchOutside, setOnKeyListener are the
 * framework's) with the support type and a Builder that creates it with the given theme.
 */
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private View mView;

        /** themeResId: the dialog theme, e.g. R.style.Theme_AppCompat_Light_Dialog_Alert. */
        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        /** A custom view for the dialog's content area. */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** A new, not yet shown dialog with the builder's view. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
            if (mView != null) {
                dialog.setView(mView);
            }
            return dialog;
        }
    }
}
