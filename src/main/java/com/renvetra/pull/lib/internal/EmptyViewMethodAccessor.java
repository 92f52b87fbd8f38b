/*
 * Declares public and internal setters for a view's empty view.
 */
package com.renvetra.pull.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View newEmptyView);
}
