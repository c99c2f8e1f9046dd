// Stand-in for AndroidX AppCompat's SearchView (AndroidX is not served here): only the focus
// listener field that FocusChangeHandler forwards to.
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
