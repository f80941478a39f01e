/*
 * Walks the app screen by screen and prints what each one shows, as a run log rather than a check;
 * nothing is asserted. After TestSupport sets up the driver and launches the first activity, run
 * waits for the current activity to start another one, opens it through TestSupport.open and
 * repeats. The walk ends when an activity starts nothing within 8 seconds.
 */
package com.rallevik.driver2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -B test -Dtest=AppRun): starts the backend stand-in, a registered driver's
 * device with GPS on in Beijing, then the app from its launcher intent, and prints each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		TestSupport.registered();
		Activity activity = TestSupport.launchAt(TestSupport.LAT, TestSupport.LNG);
		print(activity);
		while (activity != null) {
			Activity current = activity;
			Intent next = null;
			long end = System.currentTimeMillis() + 8000;
			// Polls every 200 ms until the current activity has asked to start another one or 8 s
			// have passed; peek leaves the intent queued.
			while (System.currentTimeMillis() < end && (next = shadowOf(current).peekNextStartedActivity()) == null) {
				TestSupport.await("the looper", 1000, () -> true);
				Thread.sleep(200);
			}
			// Printed a second time after the wait, so text filled in by asynchronous work appears
			// too.
			print(current);
			activity = null;
			if (next != null) {
				// Takes the intent off the queue so the next round does not see it again.
				shadowOf(current).getNextStartedActivity();
				activity = TestSupport.open(next);
			}
		}
	}

	private static void print(Activity activity) {
		StringBuilder out = new StringBuilder("=== ").append(activity.getClass().getSimpleName())
				.append(activity.isFinishing() ? " (finishing)" : "").append('\n');
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and then closed stay in the shown list, so only those still
			// showing are printed.
			if (dialog.isShowing()) {
				out.append("  [dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		// The latest toast may come from an earlier screen; it is printed with every later screen
		// until a newer one appears.
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(out);
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden or gone view drops its whole subtree, since its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("    ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
