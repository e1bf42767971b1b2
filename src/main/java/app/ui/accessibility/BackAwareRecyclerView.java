/*
 * A RecyclerView that offers the back key's release to one listener before normal dispatch; a true
 * answer consumes it.
 */
package app.ui.accessibility;

import android.content.Context;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

// список, который передаёт отпускание кнопки «назад» своему слушателю

public class BackAwareRecyclerView extends RecyclerView {

    /**
     * Told of a back key that comes up while focus is in the list; true uses the key up.
     */
    public interface OnBackClickListener {
        boolean onBackClick();
    }

    private OnBackClickListener onBackClickListener;

    public BackAwareRecyclerView(Context context) {
        super(context);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener runs only for the back key-up with a listener set; the down event, a null
        // listener or a false answer fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackClickListener != null && onBackClickListener.onBackClick()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
