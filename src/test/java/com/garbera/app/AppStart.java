/*
 * Runs the Host test through JUnitCore from a plain main method, so that Robolectric starts the
 * application and the login activity. It then prints the activity and application class names and
 * the visible view tree under the content view. The process exits with 0 only if the run
 * succeeded.
 */
package com.garbera.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbera.app.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the device would: Robolectric is the host, MainApplication starts, and the
 * launcher activity opens. Prints what the screen shows.
 */
public final class AppStart {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Host.class);
		// Prints every failure's stack trace, because JUnitCore itself prints nothing here.
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static final class Host {
		@Test
		public void launch() {
			Activity activity = Robolectric.setupActivity(LoginActivity.class);
			System.out.println(activity.getClass().getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ")");
			print(activity.findViewById(android.R.id.content), "");
		}

		/**
		 * Walks the tree depth first and indents each level two more spaces. An invisible or gone
		 * view is skipped together with all of its children.
		 */
		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			// Views without an id print no id part, because NO_ID has no resource entry name to
			// look up.
			String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
			String text = "";
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				// An empty text falls back to the hint, so an empty input still shows what it asks
				// for.
				text = " \"" + (textView.getText().length() > 0 ? textView.getText() : textView.getHint()) + "\"";
			}
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
