// Stand-in for AndroidX AppCompat's SearchView: only the focus listener field that
// FocusChangeHandler forwards to, public here as the real class keeps it package-private.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
