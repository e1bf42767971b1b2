/*
 * Makes a list act as a single button for screen readers until it is clicked. A click sets the
 * enabled flag, which makes the items visible to accessibility services. It also hides every
 * sibling of the list and of each of its ancestors, saving their old values in hiddenViews, and
 * moves accessibility focus to the top-left child. A back click, detaching from the window, or a
 * layout pass while the list is not visible each go through deactivate. That hides the items again
 * and restores the saved siblings. The enabled flag and hiddenViews are the state shared by these
 * paths.
 */
package app.ui.accessibility;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.ViewGroupKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class RecyclerAccessibilityHelper extends RecyclerViewAccessibilityDelegate {

    /**
     * Pairs a weakly held view with the importantForAccessibility value it had before hideSiblings
     * overwrote it, so the list of saved values does not keep removed views reachable.
     */
    private static final class SavedImportance {
        private final WeakReference view;
        private final int importance;

        public SavedImportance(WeakReference view, int importance) {
            this.view = view;
            this.importance = importance;
        }

        public final int getImportance() {
            return importance;
        }

        public final WeakReference getView() {
            return view;
        }
    }

    /**
     * Item delegate that reports each item node as a Button and reapplies the current importance
     * each time the node info is built, so items bound after a state change pick up the enabled
     * flag.
     */
    public final class AccessibilityDelegate extends RecyclerViewAccessibilityDelegate.ItemDelegate {
        public AccessibilityDelegate() {
            super(RecyclerAccessibilityHelper.this);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(Reflection.getOrCreateKotlinClass(Button.class).getQualifiedName());
            applyImportance(host);
        }
    }

    private final BackAwareRecyclerView recyclerView;
    /**
     * Filled only by hideSiblings and emptied only by restoreSiblings.
     */
    private final ArrayList hiddenViews;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * True from a click activation until deactivate; it selects the item importance and the class
     * name the list reports.
     */
    private boolean enabled;
    /**
     * Created on first use in getItemDelegate, then reused.
     */
    private androidx.core.view.AccessibilityDelegateCompat accessibilityDelegate;

    public RecyclerAccessibilityHelper(BackAwareRecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
        hiddenViews = new ArrayList();
        layoutListener = this::onGlobalLayout;
        // The attach callback below fires only on later attachments, so a list that is already
        // attached must register the layout listener here.
        if (recyclerView.isAttachedToWindow()) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Detaching undoes activation so the siblings hidden outside this list get their
                // old importance back.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                deactivate();
            }
        });
        // The enabled flag starts false, so this pass hides the descendants of every child that
        // exists now.
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            int index = 0;
            do {
                View child = recyclerView.getChildAt(index);
                applyImportance(child);
                index++;
            } while (index < childCount);
        }
        // Back is consumed only while active; otherwise handleBack returns false and the press
        // goes on as usual.
        this.recyclerView.setOnBackClickListener(new BackAwareRecyclerView.OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                return handleBack();
            }
        });
    }

    // разворачивает обёртку до вложенного элемента, если он есть
    private final View unwrapView(View view) {
        // A WrapperLayout whose getChild() returns null is returned unchanged, as is any other
        // view.
        if (view instanceof WrapperLayout) {
            View child = ((WrapperLayout) view).getChild();
            if (child != null) {
                view = child;
            }
        }
        return view;
    }

    // скрывает от специальных возможностей соседние элементы всех родителей, запоминая прежнее значение
    private final void hideSiblings(ViewGroup viewGroup) {
        ViewParent parent = viewGroup.getParent();
        ViewGroup parentGroup = null;
        if (parent instanceof ViewGroup) {
            parentGroup = (ViewGroup) parent;
        }
        // Recursion ends here once a level's parent is not a ViewGroup.
        if (parentGroup == null) {
            return;
        }

        if (Intrinsics.areEqual(viewGroup, parentGroup.getRootView())) {
            return;
        }
        Iterator iterator = ViewGroupKt.getChildren(parentGroup).iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            // Views that already hide their descendants are not recorded, so restore leaves them
            // alone. Each other view's old value is saved before it is overwritten.
            if (!Intrinsics.areEqual(view, viewGroup)
                    && view.getImportantForAccessibility() != View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                hiddenViews.add(new SavedImportance(new WeakReference(view), view.getImportantForAccessibility()));
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
        // Climbs one level per call, so siblings of every ancestor up the chain are hidden as
        // well.
        hideSiblings(parentGroup);
    }

    /**
     * Returns true to mark the back press as handled only when active.
     */
    private final boolean handleBack() {
        if (!enabled) return false;
        announceAndDeactivate();
        return true;
    }

    private final void restoreSiblings() {
        Iterator hiddenIterator = hiddenViews.iterator();
        while (hiddenIterator.hasNext()) {
            SavedImportance item = (SavedImportance) hiddenIterator.next();
            View itemView = (View) item.getView().get();
            // Views that have already been collected are skipped; their saved value is dropped by
            // the clear below.
            if (itemView == null) continue;
            itemView.setImportantForAccessibility(item.getImportance());
        }
        // Clearing makes a second restore a no-op and lets the next activation record fresh
        // values.
        hiddenViews.clear();
    }

    private final void setActive(boolean active) {
        // Returns early if the flag already has this value, so a repeated call does not walk the
        // children again.
        if (enabled == active) {
            return;
        }

        enabled = active;
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            int index = 0;
            do {
                View child = recyclerView.getChildAt(index);
                applyImportance(child);
                index++;
            } while (index < childCount);
        }
    }

    /**
     * YES while active; NO_HIDE_DESCENDANTS otherwise, which hides the item and all of its content
     * from accessibility services.
     */
    private final void applyImportance(View view) {
        view.setImportantForAccessibility(enabled
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private final void onGlobalLayout() {
        // If the list becomes invisible or gone while active, it deactivates so the hidden siblings
        // return.
        if (enabled && recyclerView.getVisibility() != View.VISIBLE) {
            deactivate();
        }
    }

    private final void deactivate() {
        setActive(false);
        restoreSiblings();
    }

    /**
     * Items are made visible first, then everything outside is hidden, then focus moves. A
     * repeated click records nothing new, because the siblings already have NO_HIDE_DESCENDANTS
     * and are skipped.
     */
    private final void activate() {
        setActive(true);
        hideSiblings(recyclerView);
        View view = findFirstFocusable(recyclerView);
        // An empty list leaves focus where it is.
        if (view == null) {
            return;
        }

        sendAccessibilityAction(view);
    }

    private final void announceAndDeactivate() {
        // Focus and the click event go to the list itself before the items are hidden again.
        sendAccessibilityAction(recyclerView);
        deactivate();
    }

    private final void sendAccessibilityAction(View view) {
        // The action and the click event go to the wrapped child when there is one, so the service
        // lands on the inner view.
        View target = unwrapView(view);
        target.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
        target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    // выбор дочернего элемента по сравнению позиций
    private final View findFirstFocusable(ViewGroup viewGroup) {
        // Picks the child with the smallest top, then the smallest left on a tie. For example,
        // (top 0, left 200) beats (top 50, left 0), and (top 0, left 10) beats (top 0, left 200).
        // With no children it returns null.
        return (View) kotlin.sequences.SequencesKt.minWithOrNull(ViewGroupKt.getChildren(viewGroup), kotlin.comparisons.ComparisonsKt.compareBy(
                view -> ((View) view).getTop(),
                view -> ((View) view).getLeft()));
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(Reflection
                .getOrCreateKotlinClass(enabled
                        ? RecyclerView.class
                        : Button.class)
                .getQualifiedName());
        accessibilityNodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        accessibilityNodeInfo.setClickable(true);
        accessibilityNodeInfo.setFocusable(true);
        accessibilityNodeInfo.setScreenReaderFocusable(true);
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            int index = 0;
            do {
                View child = recyclerView.getChildAt(index);
                applyImportance(child);
                index++;
            } while (index < childCount);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        boolean didAction = false;
        // For a click the result is true even when the superclass call returns false.
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            activate();
            didAction = true;
        }
        return (super.performAccessibilityAction(view, action, bundle) || didAction);
    }

    @Override
    public androidx.core.view.AccessibilityDelegateCompat getItemDelegate() {
        if (accessibilityDelegate == null) {
            accessibilityDelegate = new AccessibilityDelegate();
        }
        return accessibilityDelegate;
    }
}
