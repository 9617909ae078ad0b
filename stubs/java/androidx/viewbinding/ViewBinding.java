// Stand-in for AndroidX's androidx.viewbinding.ViewBinding, which no registry here serves: the interface
// the hand-written binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
