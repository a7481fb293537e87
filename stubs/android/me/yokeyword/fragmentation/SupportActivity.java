// Stand-in for the Fragmentation library: not its code; written from this app's callers.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity {

    /** Adds the roots without back-stack entries; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, SupportFragmentDelegate.tag(f));
            if (i != showPosition) ft.hide(f);
        }
        SupportFragmentDelegate.commitNow(ft);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().show((Fragment) showFragment);
        if (hideFragment != null && hideFragment != showFragment) ft.hide((Fragment) hideFragment);
        SupportFragmentDelegate.commitNow(ft);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getClass() == fragmentClass) return fragmentClass.cast(list.get(i));
        }
        return null;
    }

    /** Pops the top entry of the activity's fragment manager (on the next main-loop turn). */
    public void pop() {
        SupportFragmentDelegate.pop(getSupportFragmentManager(), this, null);
    }

    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Offers back to the visible fragments, innermost first; one that does not handle it but whose
     * fragment manager holds more than one entry is popped. Otherwise onBackPressedSupport().
     */
    @Override
    public void onBackPressed() {
        List<SupportFragment> chain = new ArrayList<>();
        FragmentManager fm = getSupportFragmentManager();
        while (fm != null) {
            SupportFragment top = null;
            List<Fragment> list = fm.getFragments();
            for (int i = list.size() - 1; i >= 0 && top == null; i--) {
                Fragment f = list.get(i);
                if (f instanceof SupportFragment && ((SupportFragment) f).isSupportVisible()) top = (SupportFragment) f;
            }
            if (top != null) chain.add(top);
            fm = top == null ? null : top.getChildFragmentManager();
        }
        for (int i = chain.size() - 1; i >= 0; i--) {
            SupportFragment f = chain.get(i);
            if (f.onBackPressedSupport()) return;
            FragmentManager m = f.getParentFragmentManager();
            if (m.getBackStackEntryCount() > 1) {
                SupportFragmentDelegate.pop(m, this, f);
                return;
            }
        }
        onBackPressedSupport();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        SupportFragmentDelegate.flush(this);
    }
}
