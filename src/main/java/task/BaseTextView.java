/*
 * A TextView with only the two-argument constructor, the one that layout inflation calls with the
 * XML attributes.
 */
package task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet set) {
        super(context, set);
    }
}
