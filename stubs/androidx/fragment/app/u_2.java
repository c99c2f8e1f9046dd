// Stand-in for an AndroidX fragment-library class that the code names only by its shortened name:
// the target that ClientWrapper.dispatch hands queued items to. It keeps them in order.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    public final List<Object> items = new ArrayList<>();
}
