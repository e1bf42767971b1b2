/*
 * A FrameLayout treated as holding one view: getChild returns its first child, or null while it is
 * empty.
 */
package app.ui.accessibility;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

// обёртка вокруг одного вложенного элемента

public class WrapperLayout extends FrameLayout {

    public WrapperLayout(Context context) {
        super(context);
    }

    public View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
