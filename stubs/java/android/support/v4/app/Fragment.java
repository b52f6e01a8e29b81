/**
 * Stand-in for the Android support library's Fragment (support-fragment, not served here).
 * A working fragment: its FragmentManager drives it through the real lifecycle order (onAttach, onCreate,
 * onCreateView into its container, onViewCreated, onActivityCreated, onStart, onResume and back down through
 * onPause, onStop, onDestroyView, onDestroy, onDetach), following its host FragmentActivity.
 * It cannot extend the framework Fragment, whose final getActivity() returns Activity: Glide 3.7 links against
 * {@code getActivity()} returning FragmentActivity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements ComponentCallbacks {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mDetached;
    ViewGroup mContainer;
    View mView;
    boolean mCalled;

    public Fragment() {
    }

    /** The activity this fragment is attached to, or null. */
    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Resources getResources() {
        return requireHost().getResources();
    }

    /** The manager of the fragments nested in this one (their containers are looked up in this fragment's view). */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.dispatchState(mState);
        }
        return mChildFragmentManager;
    }

    /** The fragment this one is nested in, or null when it was added to the activity's manager. */
    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    /** The view returned by onCreateView, while it exists. */
    public View getView() {
        return mView;
    }

    /** Starts an activity from the host activity (the fragment must be attached). */
    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    private FragmentActivity requireHost() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mHost;
    }

    // ---- lifecycle callbacks (subclasses override and call through to super) ----

    public void onAttach(Context context) {
        mCalled = true;
        if (mHost != null) {
            mCalled = false;
            onAttach((Activity) mHost);
        }
    }

    /** @deprecated use {@link #onAttach(Context)}; still called, as in the support library. */
    @Deprecated
    public void onAttach(Activity activity) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    /** Returns the fragment's view, or null for a fragment without UI (the default). */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Hook for subclasses: called right after onCreateView returned a view, which is already in its container.
        mCalled = true;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    @Override
    public void onLowMemory() {
        mCalled = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mCalled = true;
    }

    // ---- state machine, driven by FragmentManager ----

    void moveToState(int newState) {
        if (mDetached && newState > CREATED) {
            newState = CREATED;
        }
        while (mState < newState) {
            switch (mState) {
                case INITIALIZING:
                    mHost = mFragmentManager.getHost();
                    mParentFragment = mFragmentManager.mParent;
                    mCalled = false;
                    onAttach((Context) mHost);
                    checkCalled("onAttach");
                    mCalled = false;
                    onCreate(null);
                    checkCalled("onCreate");
                    setState(CREATED);
                    break;
                case CREATED:
                    createView();
                    mCalled = false;
                    onActivityCreated(null);
                    checkCalled("onActivityCreated");
                    setState(ACTIVITY_CREATED);
                    break;
                case ACTIVITY_CREATED:
                    mCalled = false;
                    onStart();
                    checkCalled("onStart");
                    setState(STARTED);
                    break;
                case STARTED:
                    mCalled = false;
                    onResume();
                    checkCalled("onResume");
                    setState(RESUMED);
                    break;
                default:
                    throw new IllegalStateException("bad fragment state " + mState);
            }
        }
        while (mState > newState) {
            switch (mState) {
                case RESUMED:
                    setState(STARTED);
                    mCalled = false;
                    onPause();
                    checkCalled("onPause");
                    break;
                case STARTED:
                    setState(ACTIVITY_CREATED);
                    mCalled = false;
                    onStop();
                    checkCalled("onStop");
                    break;
                case ACTIVITY_CREATED:
                    setState(CREATED);
                    mCalled = false;
                    onDestroyView();
                    checkCalled("onDestroyView");
                    if (mView != null && mContainer != null) {
                        mContainer.removeView(mView);
                    }
                    mView = null;
                    mContainer = null;
                    break;
                case CREATED:
                    setState(INITIALIZING);
                    mCalled = false;
                    onDestroy();
                    checkCalled("onDestroy");
                    mCalled = false;
                    onDetach();
                    checkCalled("onDetach");
                    mHost = null;
                    mParentFragment = null;
                    mChildFragmentManager = null;
                    break;
                default:
                    throw new IllegalStateException("bad fragment state " + mState);
            }
        }
    }

    /** Children follow their parent: up after the parent's callback, down before it (as in the support library). */
    private void setState(int state) {
        if (state > mState) {
            mState = state;
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatchState(state);
            }
        } else {
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatchState(state);
            }
            mState = state;
        }
    }

    private void createView() {
        mContainer = null;
        if (mContainerId != 0) {
            mContainer = mFragmentManager.findContainer(mContainerId);
            if (mContainer == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(mContainerId)
                        + " for fragment " + this);
            }
        }
        mView = onCreateView(mHost.getLayoutInflater(), mContainer, null);
        if (mView != null) {
            if (mContainer != null) {
                mContainer.addView(mView);
            }
            onViewCreated(mView, null);
        }
    }

    void performLowMemory() {
        onLowMemory();
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchLowMemory();
        }
    }

    private void checkCalled(String method) {
        if (!mCalled) {
            throw new AndroidRuntimeException("Fragment " + this + " did not call through to super." + method + "()");
        }
    }
}
