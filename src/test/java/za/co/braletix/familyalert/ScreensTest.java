package za.co.braletix.familyalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends FamilyAlertTestBase {

	@Test
	public void startShowsTheMembersAndOpensTheirMap() throws Exception {
		put("ContactOnePhone", MOM, "ContactOneName", "Mom", "ContactTwoName", "Dad", "contact1lat", "-26.2", "contact1lng", "28.04");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(screenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		await(() -> "momId".equals(prefs().getString("ContactOneId", null)));
		((EditText) main.findViewById(R.id.login)).setText(ME);
		main.findViewById(R.id.btnLogin).performClick();
		assertEquals(ME, prefs().getString("LoginUser", null));
		assertEquals("Member 3", ((Button) main.findViewById(R.id.member3)).getText().toString());

		main.findViewById(R.id.member2).performClick();
		assertEquals("No location yet for Dad", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.member1).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MapView.class.getName(), map.getComponent().getClassName());
		assertEquals("Mom", map.getStringExtra("Name"));
		assertEquals("-26.2", map.getStringExtra("Lat"));
		assertEquals("28.04", map.getStringExtra("Long"));
		main.findViewById(R.id.btnMenu).performClick();
		assertEquals(ThirdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
