package r3;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

// обёртка вокруг одного вложенного элемента

public class f_2 extends FrameLayout {

    public f_2(Context context) {
        super(context);
    }

    public View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
