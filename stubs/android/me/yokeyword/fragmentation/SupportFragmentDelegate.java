// Stand-in for the Fragmentation library: not its code; written from this app's callers.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Also runs the fragment stacks. start/pop/popTo calls made in one main-loop turn are collected per
 * FragmentManager and applied together on the next turn: pops first, then the starts on top. So
 * "start(x); pop()" swaps the caller for x, and a fragment's pop() removes that fragment.
 */
public class SupportFragmentDelegate {
    private static final Map<FragmentManager, Batch> QUEUE = new WeakHashMap<>();
    static boolean busy;

    private final Fragment fragment;

    SupportFragmentDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    public FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    /** kind 0 start (f started from `from` into container), 1 pop (f, or the top when null), 2 popTo. */
    private static final class Op {
        final int kind, container;
        final Fragment f, from;
        final Class<?> cls;
        final boolean incl;

        Op(int kind, Fragment f, Fragment from, int container, Class<?> cls, boolean incl) {
            this.kind = kind;
            this.f = f;
            this.from = from;
            this.container = container;
            this.cls = cls;
            this.incl = incl;
        }
    }

    private static final class Batch {
        final FragmentActivity owner;
        final List<Op> ops = new ArrayList<>();

        Batch(FragmentActivity owner) {
            this.owner = owner;
        }
    }

    static String tag(Fragment f) {
        // Each new back-stack name is the class name plus a random suffix, so two instances of one
        // class get separate entries. The Fragmentation library instead tags a started fragment
        // with its class name alone.
        return f.getTag() != null ? f.getTag() : f.getClass().getName() + "#" + UUID.randomUUID();
    }

    static void commitNow(FragmentTransaction ft) {
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            ft.commitAllowingStateLoss();
        }
    }

    static void start(FragmentManager fm, Fragment from, Fragment f) {
        enqueue(fm, from.getActivity(), new Op(0, f, from, from.getId(), null, false));
    }

    static void pop(FragmentManager fm, FragmentActivity owner, Fragment f) {
        enqueue(fm, owner, new Op(1, f, null, 0, null, false));
    }

    static void popTo(FragmentManager fm, FragmentActivity owner, Class<?> cls, boolean includeTarget) {
        enqueue(fm, owner, new Op(2, null, null, 0, cls, includeTarget));
    }

    private static void enqueue(FragmentManager fm, FragmentActivity owner, Op op) {
        Batch b = QUEUE.get(fm);
        if (b == null) {
            QUEUE.put(fm, b = new Batch(owner));
            new Handler(Looper.getMainLooper()).post(() -> run(fm));
        }
        b.ops.add(op);
    }

    /** A fragment whose pop is queued is never shown. */
    static boolean popping(Fragment f) {
        for (Batch b : QUEUE.values()) for (Op op : b.ops) if (op.kind == 1 && op.f == f) return true;
        return false;
    }

    /** Runs the batches of this activity that waited for its saved state to be restored. */
    static void flush(FragmentActivity owner) {
        for (FragmentManager fm : new ArrayList<>(QUEUE.keySet())) {
            Batch b = QUEUE.get(fm);
            if (b != null && b.owner == owner) run(fm);
        }
    }

    private static Fragment find(FragmentManager fm, String tag) {
        return tag == null ? null : fm.findFragmentByTag(tag);
    }

    private static void run(FragmentManager fm) {
        Batch b = QUEUE.get(fm);
        if (b == null || (!fm.isDestroyed() && fm.isStateSaved())) return;
        QUEUE.remove(fm);
        if (fm.isDestroyed()) return;
        fm.executePendingTransactions();
        List<String> cur = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) cur.add(fm.getBackStackEntryAt(i).getName());
        List<String> keep = new ArrayList<>(cur);
        List<Op> starts = new ArrayList<>();
        for (Op op : b.ops) {
            if (op.kind == 0) {
                starts.add(op);
            } else if (op.kind == 1) {
                if (op.f == null) {
                    if (!keep.isEmpty()) keep.remove(keep.size() - 1);
                } else if (op.f.getTag() == null || !keep.remove(op.f.getTag())) {
                    starts.removeIf(s -> s.f == op.f);
                }
            } else {
                for (int i = keep.size() - 1; i >= 0; i--) {
                    Fragment f = find(fm, keep.get(i));
                    if (f != null && f.getClass() == op.cls) {
                        keep.subList(op.incl ? i : i + 1, keep.size()).clear();
                        break;
                    }
                }
            }
        }
        int k = 0;
        while (k < keep.size() && keep.get(k) == cur.get(k)) k++;
        List<Fragment> removed = new ArrayList<>();
        List<Op> push = new ArrayList<>();
        for (int i = k; i < cur.size(); i++) {
            Fragment f = find(fm, cur.get(i));
            if (f == null) continue;
            if (keep.contains(cur.get(i))) push.add(new Op(0, f, null, f.getId(), null, false));
            else removed.add(f);
        }
        push.addAll(starts);
        Fragment top = k > 0 ? find(fm, cur.get(k - 1)) : null;
        busy = true;
        try {
            if (k < cur.size()) {
                fm.popBackStackImmediate(fm.getBackStackEntryAt(k).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            for (Op p : push) {
                if (p.f.isAdded()) continue;
                if (top == null && p.from != null && p.from.isAdded() && !removed.contains(p.from)) top = p.from;
                FragmentTransaction ft = fm.beginTransaction();
                if (top != null) ft.hide(top);
                String tag = tag(p.f);
                ft.add(p.container, p.f, tag).addToBackStack(tag).commitAllowingStateLoss();
                fm.executePendingTransactions();
                top = p.f;
            }
        } finally {
            busy = false;
        }
        for (Fragment f : removed) {
            if (f instanceof SupportFragment) ((SupportFragment) f).deliverResult();
        }
        refresh(fm);
    }

    /** Re-evaluates visibility after a batch (becoming visible is held back while one runs). */
    static void refresh(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment) ((SupportFragment) f).updateVisibility();
            if (f.isAdded()) refresh(f.getChildFragmentManager());
        }
    }
}
