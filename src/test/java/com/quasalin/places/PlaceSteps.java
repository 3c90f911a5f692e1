/*
 * Helpers that let the place tests act on lists and buttons as a user would. Rows are addressed
 * below any header views, waits poll through Jobs.waitFor until the screen matches, and taps find
 * a view by its visible text. started() pairs with a tap that launches an activity and reads back
 * the intent it was launched with.
 */
package com.quasalin.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.Jobs;

import java.util.Map;

/** Steps the place tests share: list rows as the user sees and taps them, buttons by their label. */
final class PlaceSteps {
	private PlaceSteps() {
	}

	/** The data of row i under the list's headers. */
	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int i) {
		// With headers present, getAdapter returns a wrapper whose positions count the headers
		// first, hence the offset: with one header, i = 0 reads position 1. The unchecked cast
		// expects each item to be a map of strings.
		return (Map<String, String>) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	/** Taps row i of a list whose rows carry their own click listener (HospitalListAdapter). */
	static void tapRow(ListView list, int i) {
		// performClick on a freshly built row reaches only a listener set on that view, never the
		// ListView's OnItemClickListener.
		list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).performClick();
	}

	/** Waits until the list holds n rows below its headers. */
	static void waitRows(final ListView list, final int n) throws Exception {
		// The null check lets the wait begin before the activity has set an adapter; the row count
		// must equal n exactly.
		Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == n);
	}

	/** Waits until the text view shows text. */
	static void waitText(final Activity a, final int id, final String text) throws Exception {
		Jobs.waitFor(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
	}

	/** Taps the view showing label. */
	static void tap(Activity a, String label) {
		// The search is depth-first from the decor view and stops at the first match, so if two
		// views show the same label, the one earlier in the tree is tapped; buttons are TextViews
		// and match too.
		View v = find(a.getWindow().getDecorView(), label);
		if (v == null) {
			fail("no " + label);
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity started last, checked to be cls. */
	static Intent started(Class<?> cls) {
		Intent intent = Jobs.nextStarted();
		// Full class names are compared, so an intent for a subclass of cls fails the check.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
