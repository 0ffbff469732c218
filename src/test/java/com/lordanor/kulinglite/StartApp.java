package com.lordanor.kulinglite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordanor.kulinglite.activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a phone would, for the README; not part of the test run. Point it
 * at the weather API with -Dkuling.api=http://127.0.0.1:PORT/api.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("Weather API: " + Config.API_BASE_URL);

		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, launcher).setup().get();
		System.out.println("Launcher screen: " + texts(info.getWindow().getDecorView()));

		// A widget placed and configured as a home screen does: Preferences with its id, then Save;
		// the alarm that Save armed fires at once.
		int widgetId = Host.configureWidget(null);
		View widget = Host.widgets().getViewFor(widgetId);
		System.out.println("Widget: " + texts(widget));
		View arrow = widget.findViewById(R.id.widget_main_direction_imageview);
		if (arrow != null) {
			int drawable = shadowOf(((android.widget.ImageView) arrow).getDrawable()).getCreatedFromResId();
			System.out.println("Widget direction: " + context.getResources().getResourceEntryName(drawable));
		}
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
