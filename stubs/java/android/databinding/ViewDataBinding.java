/**
 * Stand-in for the data binding runtime's ViewDataBinding (androidx/android.databinding library, not served here).
 * The generated bindings of this project (databinding.ActivityLoginBinding, ...) are written by hand and extend it.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return mRoot;
    }
}
