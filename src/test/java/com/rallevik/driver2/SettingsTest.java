package com.rallevik.driver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallevik.driver2.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** Issue 8: the settings pager and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static int phone = 1000;
	private Backend server;
	private String userId;
	private DriverApplication app;

	@Before
	public void setUp() {
		server = TestSupport.server();
		app = (DriverApplication) RuntimeEnvironment.getApplication();
	}

	/** A registered driver (Beijing) whom the launch chain signs in; the chain's MainActivity is not created. */
	private void signIn(boolean authenticated) {
		userId = server.addDriver("1380000" + (++phone), "京A12345", false, authenticated);
		new Preferences(app).setUserId(userId);
		TestSupport.gpsEnabled(true);
		Activity launch = Robolectric.buildActivity(ContributionActivity.class).setup().get();
		TestSupport.fix(39.91, 116.40, 0);
		ShadowActivity shadow = shadowOf(launch);
		TestSupport.await("the driver signed in", 20000, () -> launch.isFinishing() && app.getTaxiMeterList() != null);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	private Activity settings(int page) {
		Intent intent = new Intent(app, SettingDetailActivity.class).putExtra("page", page);
		return Robolectric.buildActivity(SettingDetailActivity.class, intent).setup().get();
	}

	private static int pixel(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void opensAtEachPageWithItsDotAndMenuGoesToMain() {
		signIn(false);
		for (int page = 0; page < 6; page++) {
			Activity a = settings(page);
			ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
			ViewGroup dots = (ViewGroup) a.findViewById(R.id.lay_bottom_viewpager_group);
			TestSupport.await("page shown", 5000, () -> pager.getChildCount() > 0);
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 6; i++) {
				assertEquals("dot " + i + " on page " + page, i == page, pixel((ImageView) dots.getChildAt(i)) == 0xFFFAFAFA);
			}
		}
		Activity a = settings(3);
		a.findViewById(R.id.iv_settings_menu).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
