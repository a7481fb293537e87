// Stand-in for the Fragmentation library: not its code; written from this app's callers.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Visible = added, resumed, not hidden and the parent (if any) visible. onLazyInitView runs once,
 * the first time it becomes visible, before onSupportVisible. start/pop/popTo run on the next
 * main-loop turn (see SupportFragmentDelegate).
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
    private Bundle savedState;
    private boolean resumed, visible, lazyDone;
    private SupportFragment requester;
    private int requestCode, resultCode;
    private Bundle resultData;

    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    boolean isSupportVisible() {
        return visible;
    }

    void updateVisibility() {
        Fragment p = getParentFragment();
        boolean v = resumed && isAdded() && !isHidden() && (p == null
                || (p instanceof SupportFragment ? ((SupportFragment) p).visible : p.isResumed() && !p.isHidden()))
                && !SupportFragmentDelegate.popping(this);
        if (v == visible || (v && SupportFragmentDelegate.busy)) return;
        visible = v;
        if (v) {
            if (!lazyDone) {
                lazyDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (getHost() != null) {
            for (Fragment c : getChildFragmentManager().getFragments()) {
                if (c instanceof SupportFragment) ((SupportFragment) c).updateVisibility();
            }
        }
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    /** Adds the root of this fragment's child stack, with a back-stack entry. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment f = (Fragment) toFragment;
        FragmentManager fm = getChildFragmentManager();
        String tag = SupportFragmentDelegate.tag(f);
        fm.beginTransaction().add(containerId, f, tag).addToBackStack(tag).commitAllowingStateLoss();
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException ignored) {
        }
    }

    /** Adds toFragment on top of this one, in this fragment's container and fragment manager. */
    public void start(ISupportFragment toFragment) {
        if (isAdded()) SupportFragmentDelegate.start(getParentFragmentManager(), this, (Fragment) toFragment);
    }

    /** Starts toFragment in this one's place. */
    public void startWithPop(ISupportFragment toFragment) {
        start(toFragment);
        pop();
    }

    /** Pops back to targetFragmentClass, then starts toFragment on top. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        start(toFragment);
        popTo(targetFragmentClass, includeTargetFragment);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        if (toFragment instanceof SupportFragment) {
            SupportFragment f = (SupportFragment) toFragment;
            f.requester = this;
            f.requestCode = requestCode;
        }
        start(toFragment);
    }

    /** Kept until this fragment is popped, then passed to the starter's onFragmentResult. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        resultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    void deliverResult() {
        SupportFragment r = requester;
        requester = null;
        if (r != null && r.isAdded()) r.onFragmentResult(requestCode, resultCode, resultData);
    }

    /** Removes this fragment from its stack; fragments it started in the same turn stay. */
    public void pop() {
        if (isAdded()) SupportFragmentDelegate.pop(getParentFragmentManager(), getActivity(), this);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        if (isAdded()) SupportFragmentDelegate.popTo(getParentFragmentManager(), getActivity(), targetFragmentClass, includeTargetFragment);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        if (isAdded()) SupportFragmentDelegate.popTo(getChildFragmentManager(), getActivity(), targetFragmentClass, includeTargetFragment);
    }
}
