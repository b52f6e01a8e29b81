/**
 * Stand-in for the Android support library's FragmentManager (support-fragment, not served here).
 * Keeps the fragments added to one FragmentActivity (or nested in one Fragment), runs their transactions
 * (commit: posted to the main thread like the real one; commitNow / executePendingTransactions: at once) and moves
 * every fragment to the state of its host.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };
    private int mCurState = Fragment.INITIALIZING;
    private boolean mExecuting;

    /** host: the activity (top-level manager); parent: the fragment owning a child manager. */
    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragment with this tag (the newest one if several), or null. */
    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    /** The fragments added to this manager, in the order they were added. */
    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mActive));
    }

    /** Runs the committed transactions that are still waiting; true if there were any. */
    public boolean executePendingTransactions() {
        boolean didSomething = false;
        while (!mPending.isEmpty()) {
            FragmentTransaction t = mPending.remove(0);
            execute(t);
            didSomething = true;
        }
        mHandler.removeCallbacks(mExecCommit);
        return didSomething;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        if (mPending.size() == 1) {
            mHandler.post(mExecCommit);
        }
    }

    void execute(FragmentTransaction transaction) {
        if (mExecuting) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        mExecuting = true;
        try {
            for (FragmentTransaction.Op op : transaction.mOps) {
                Fragment f = op.fragment;
                switch (op.cmd) {
                    case FragmentTransaction.OP_ADD:
                        if (f.mAdded) {
                            throw new IllegalStateException("Fragment already added: " + f);
                        }
                        f.mFragmentManager = this;
                        f.mContainerId = op.containerId;
                        f.mTag = op.tag;
                        f.mAdded = true;
                        f.mDetached = false;
                        mActive.add(f);
                        f.moveToState(mCurState);
                        break;
                    case FragmentTransaction.OP_ATTACH:
                        f.mDetached = false;
                        f.moveToState(mCurState);
                        break;
                    case FragmentTransaction.OP_DETACH:
                        f.mDetached = true;
                        f.moveToState(Math.min(mCurState, Fragment.CREATED));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown cmd: " + op.cmd);
                }
            }
        } finally {
            mExecuting = false;
        }
    }

    FragmentActivity getHost() {
        return mParent != null ? mParent.mHost : mHost;
    }

    /** Containers of a child manager are in the parent fragment's view, otherwise in the activity's. */
    ViewGroup findContainer(int id) {
        View view;
        if (mParent != null) {
            view = mParent.mView == null ? null : mParent.mView.findViewById(id);
        } else {
            view = mHost.findViewById(id);
        }
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    /** Moves every fragment to the host's new state (Fragment.CREATED ... RESUMED, INITIALIZING = destroyed). */
    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            f.moveToState(state);
        }
        if (state == Fragment.INITIALIZING) {
            for (Fragment f : mActive) {
                f.mAdded = false;
            }
            mActive.clear();
            mPending.clear();
            mHandler.removeCallbacks(mExecCommit);
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mActive)) {
            f.performLowMemory();
        }
    }
}
