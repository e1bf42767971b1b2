/*
 * Checks RecyclerAccessibilityHelper on the list from RecyclerAccessibilityExample.showList.
 * Inactive means the sibling is not important for accessibility and each item hides its
 * descendants. Active means the sibling hides its descendants and each item is important. The
 * tests activate the list with the click action and expect back, turning invisible or detaching to
 * deactivate it.
 */
package app.ui.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAccessibilityHelperTest {

    private BackAwareRecyclerView list;
    private View sibling;

    @Before
    public void showList() {
        list = RecyclerAccessibilityExample.showList(Robolectric.buildActivity(Activity.class).setup().get());
        sibling = ((ViewGroup) list.getParent()).getChildAt(0);
        // A known starting value for the sibling, which assertActive(false) expects back after
        // each deactivation.
        sibling.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private boolean back() {
        // Returns whether the list consumed the key-up, which happens only when its back listener
        // returns true.
        return list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void assertActive(boolean active) {
        assertEquals(active ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_NO,
                sibling.getImportantForAccessibility());
        // Keeps the loop below from passing with no items.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(active ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS,
                    list.getChildAt(i).getImportantForAccessibility());
        }
    }

    @Test
    public void clickActionExposesItemsAndBackRestoresSibling() {
        assertActive(false);
        assertTrue(list.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        assertActive(true);
        assertTrue(back());
        assertActive(false);
        // Once the list is inactive, back is no longer consumed and would go on to normal
        // handling.
        assertFalse(back());
    }

    @Test
    public void turningInvisibleDeactivates() {
        list.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        list.setVisibility(View.INVISIBLE);
        // requestLayout and idling force a layout pass after the visibility change, before the
        // state is checked.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertActive(false);
    }

    @Test
    public void detachingDeactivates() {
        list.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        ((ViewGroup) list.getParent()).removeView(list);
        assertActive(false);
    }

    @Test
    public void nodeInfoIsButtonWhileInactiveAndRecyclerViewWhileActive() {
        // While inactive the node reports the Button class name; after the click action it reports
        // RecyclerView.
        assertEquals("android.widget.Button", list.createAccessibilityNodeInfo().getClassName());
        list.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        assertEquals("androidx.recyclerview.widget.RecyclerView", list.createAccessibilityNodeInfo().getClassName());
    }
}
