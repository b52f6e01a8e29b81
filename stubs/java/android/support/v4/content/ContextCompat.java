/** Stand-in for the Android support library's ContextCompat (support-compat, not served here): the API 21+ paths. */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    protected ContextCompat() {
    }

    /** The drawable resource, styled for the context's theme. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
