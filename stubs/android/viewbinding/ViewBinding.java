// Stand-in for the view binding interface that ViewDataBinding implements (its artifact is not served).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
