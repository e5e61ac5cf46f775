/*
 * Starts the app under Robolectric and checks that its main screen opens on the home tab once the
 * filter lists kept in ToolApplication are filled.
 */
package com.cybenex.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.RadioButton;

import com.cybenex.earn.application.ToolApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsOnTheHomeTabWithTheNearFiltersLoaded() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ToolApplication);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The lists fill after setup, so the looper is idled until each has an entry at index 1,
		// read below; fails after 15 s.
		ShopTest.waitFor("the Near filters", new Callable<Boolean>() {
			public Boolean call() {
				return ToolApplication.getModelmid().size() > 1 && ToolApplication.getModelright().size() > 1;
			}
		});
		RadioButton home = (RadioButton) activity.findViewById(R.id.tab1);
		assertTrue(home.isChecked());
		assertEquals("首页", home.getText().toString());
		assertEquals("分类导航", ToolApplication.getModelmid().get(0).getClass_Name());
		assertEquals("美食", ToolApplication.getModelmid().get(1).getClass_Name());
		assertEquals("离我最近", ToolApplication.getModelright().get(1).getName());
	}
}
