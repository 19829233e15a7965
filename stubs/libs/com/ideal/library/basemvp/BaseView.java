// Replaces com.ideal.library.basemvp.BaseView (a small utility library): the view side of MVP.
package com.ideal.library.basemvp;

import android.content.Context;

public interface BaseView {
    Context _getContext();
}
