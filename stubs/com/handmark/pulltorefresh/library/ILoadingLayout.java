// Stand-in for Android-PullToRefresh's ILoadingLayout: the labels of a pull header or footer.
package com.handmark.pulltorefresh.library;

/**
 * Only the three labels; the library's ILoadingLayout also sets a loading drawable, a typeface and
 * a last-updated label.
 */
public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
