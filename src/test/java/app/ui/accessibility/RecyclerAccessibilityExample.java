/*
 * Builds a vertical LinearLayout with a sibling TextView and a three-item BackAwareRecyclerView,
 * then attaches RecyclerAccessibilityHelper as the list's delegate. It prints each view's
 * importantForAccessibility at start, after the click action and after the back key-up.
 * RecyclerAccessibilityHelperTest reuses showList, so this layout is the fixture its assertions
 * depend on.
 */
package app.ui.accessibility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of RecyclerAccessibilityHelper under Robolectric: a list of three items beside a
 * sibling view; prints their importance for accessibility after the click action and after back.
 * Run with: mvn -q test-compile exec:exec -Dlaunch.main=app.ui.accessibility.RecyclerAccessibilityExample
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAccessibilityExample {

    public static void main(String[] args) {
        // main runs this class through JUnitCore so it can be launched as a program; failures
        // print their traces and the exit code is 1 unless all pass.
        org.junit.runner.Result result = JUnitCore.runClasses(RecyclerAccessibilityExample.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Shows a sibling TextView and, below it, the list with its helper; returns the list. */
    static BackAwareRecyclerView showList(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView sibling = new TextView(activity);
        sibling.setText("sibling");
        layout.addView(sibling);
        BackAwareRecyclerView list = new BackAwareRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass around a bare
                // TextView.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                // A fixed count of three; the helper test asserts exactly three item views.
                return 3;
            }
        });
        layout.addView(list);
        activity.setContentView(layout);
        // Idling the main looper runs layout, so the three item views exist before the helper is
        // attached on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        list.setAccessibilityDelegateCompat(new RecyclerAccessibilityHelper(list));
        return list;
    }

    private static void print(String step, BackAwareRecyclerView list) {
        // The sibling is child 0 because it was added first; values print as View's raw int
        // constants.
        StringBuilder line = new StringBuilder(step + ": sibling " + ((ViewGroup) list.getParent()).getChildAt(0).getImportantForAccessibility() + ", items");
        for (int i = 0; i < list.getChildCount(); i++) {
            line.append(' ').append(list.getChildAt(i).getImportantForAccessibility());
        }
        System.out.println(line);
    }

    @Test
    public void run() {
        BackAwareRecyclerView list = showList(Robolectric.buildActivity(Activity.class).setup().get());
        print("start", list);
        // This goes through the delegate set in showList.
        list.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
        print("click action", list);
        // Only the key-up is sent, since BackAwareRecyclerView hands just that event to its
        // listener.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        print("back", list);
    }
}
