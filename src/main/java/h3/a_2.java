package h3;

import android.content.Context;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

// список, который передаёт отпускание кнопки «назад» своему слушателю

public class a_2 extends RecyclerView {

    private b_2.a_2 onBackClickListener;

    public a_2(Context context) {
        super(context);
    }

    public void setOnBackClickListener(b_2.a_2 listener) {
        onBackClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackClickListener != null && onBackClickListener.a()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
