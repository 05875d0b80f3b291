/*
 * Robolectric tests that drive the screens through their views and check what they start,
 * broadcast, schedule or save. They cover the launcher, the menu, subscription, the boot and Wi-Fi
 * receivers, the id refresh, Contacts with its phone checks, and Image_Picker with and without a
 * cropper.
 */
package za.co.braletix.familyalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends FamilyAlertTestBase {

	@Test
	public void startShowsTheMembersAndOpensTheirMap() throws Exception {
		// Mom has a name, phone and position, Dad has only a name, and member three has nothing.
		put("ContactOnePhone", MOM, "ContactOneName", "Mom", "ContactTwoName", "Dad", "contact1lat", "-26.2", "contact1lng", "28.04");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// The first started service is screenService, reached through the broadcast to autostart.
		assertEquals(screenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// contactsCheck looks up Mom's phone on the server in the background and saves momId.
		await(() -> "momId".equals(prefs().getString("ContactOneId", null)));
		((EditText) main.findViewById(R.id.login)).setText(ME);
		main.findViewById(R.id.btnLogin).performClick();
		assertEquals(ME, prefs().getString("LoginUser", null));
		// Member three has no saved name, so its button shows the default label and number.
		assertEquals("Member 3", ((Button) main.findViewById(R.id.member3)).getText().toString());

		main.findViewById(R.id.member2).performClick();
		// Dad has a name but no position, so only a toast appears.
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

	@Test
	public void menuOpensEachChoice() {
		Activity third = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		// Each click's started activity is taken before the next click, so the checks match the
		// clicks in order.
		third.findViewById(R.id.button7).performClick();
		assertEquals(subscription.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
		third.findViewById(R.id.button8).performClick();
		// button8 starts a chooser, so the share intent is the chooser's EXTRA_INTENT.
		Intent share = shadowOf(third).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Family Alert, the family safety app."));
		third.findViewById(R.id.button4).performClick();
		assertEquals(Contacts.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
		third.findViewById(R.id.button10).performClick();
		assertEquals("http://www.safetyapps.example/child/", shadowOf(third).getNextStartedActivity().getDataString());
	}

	@Test
	public void subscriptionIsOfferedAndTheStoreAnswersUnpaid() {
		Activity screen = Robolectric.buildActivity(subscription.class).setup().get();
		TextView state = screen.findViewById(R.id.state);
		assertEquals("Not subscribed", state.getText().toString());
		// Cleared first, so the label after the click must come from the subscribe result.
		state.setText("");
		screen.findViewById(R.id.subscribe).performClick();
		assertEquals("Not subscribed", state.getText().toString());
	}

	ShadowAlarmManager.ScheduledAlarm alarmAfter(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Sends the broadcast, runs main-looper work and returns the next alarm that was
		// scheduled.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	@Test
	public void bootArmsTheRepeatingAlarmAndTheScreenWatch() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAfter(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot schedules an alarm repeating every 120000 ms, two minutes, that starts MyActivity,
		// and also starts screenService.
		assertEquals(120000, alarm.getIntervalMs());
		assertEquals(MyActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(screenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wifiSchedulesTheLoggerInTwoMinutes() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAfter(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true));
		// A one-shot alarm 120000 ms after now on the elapsed-realtime clock, starting
		// MyGPSLogger.
		assertEquals(SystemClock.elapsedRealtime() + 120000, alarm.getTriggerAtMs());
		assertEquals(MyGPSLogger.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void idsRefreshSavesTheIdsOfRegisteredNumbers() throws Exception {
		// ME is not in the server's user file, so ContactTwoId stays unset while DAD gets dadId.
		put("ContactTwoPhone", ME, "ContactThreePhone", DAD);
		new contactsCheck().contactsCheck(app);
		await(() -> "dadId".equals(prefs().getString("ContactThreeId", null)));
		assertNull(prefs().getString("ContactTwoId", null));
	}

	@Test
	public void displayMessageBroadcastsTheMessage() {
		CommonUtilities.displayMessage(app, "hello");
		// Takes the last broadcast sent.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.getAction());
		assertEquals("hello", sent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Test
	public void contactsSavesMembersWithTheirIds() throws Exception {
		Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		contacts.Contact1Name.setText("Mom");
		// Typed in local form with spaces; after saving it is expected back as MOM, +27821111111.
		contacts.Contact1Phone.setText("082 111 1111");
		contacts.Book2.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked contact's Uri gets a cursor with a number and display name, which fill member
		// two's fields.
		Uri dad = Uri.parse("content://com.android.contacts/data/phones/2");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		cursor.setResults(new Object[][] {{"082 222 2222", "Dad"}});
		shadowOf(contacts.getContentResolver()).setCursor(dad, cursor);
		shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(dad));
		assertEquals("Dad", contacts.Contact2Name.getText().toString());

		contacts.btnSave.performClick();
		// Waits up to ten seconds for the save task, which also looks up the ids on the server.
		contacts.runner.get(10, TimeUnit.SECONDS);
		assertEquals(MOM, prefs().getString("ContactOnePhone", null));
		assertEquals(DAD, prefs().getString("ContactTwoPhone", null));
		assertEquals("Mom", prefs().getString("ContactOneName", null));
		assertEquals("momId", prefs().getString("ContactOneId", null));
		assertEquals("dadId", prefs().getString("ContactTwoId", null));
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void contactsKeepsShortNumbersAndSavesNoUnknownId() throws Exception {
		put("ContactOnePhone", MOM);
		Contacts contacts = Robolectric.buildActivity(Contacts.class).setup().get();
		// A five-digit entry does not replace the saved MOM.
		contacts.Contact1Phone.setText("12345");
		// "082 999 9999" is saved as ME, which has no id on the server, so no ContactTwoId is
		// written.
		contacts.Contact2Phone.setText("082 999 9999");
		contacts.btnSave.performClick();
		contacts.runner.get(10, TimeUnit.SECONDS);
		assertEquals(MOM, prefs().getString("ContactOnePhone", null));
		assertEquals(ME, prefs().getString("ContactTwoPhone", null));
		assertNull(prefs().getString("ContactTwoId", null));
		// A number already in international form comes back unchanged, and text that is not a
		// number gives null.
		assertEquals("+441632960000", contacts.PhoneCheck("+441632960000"));
		assertNull(contacts.PhoneCheck("call me"));

		Contacts back = Robolectric.buildActivity(Contacts.class).setup().get();
		back.btnBack.performClick();
		assertTrue(back.isFinishing());
	}

	/**
	 * Clicks member two's picture, checks the key extra, builds Image_Picker from that intent and
	 * answers its chooser with the given Uri.
	 */
	Image_Picker picker(Contacts contacts, Uri picked) {
		contacts.Profile2.performClick();
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("key"));
		Image_Picker picker = Robolectric.buildActivity(Image_Picker.class, intent).setup().get();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		return picker;
	}

	@Test
	public void aPictureIsCroppedAndSavedForTheMember() {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "com.example.gallery";
		cropper.activityInfo.name = "com.example.gallery.Crop";
		cropper.activityInfo.nonLocalizedLabel = "Gallery";
		// Registers exactly one crop activity, so Image_Picker starts it directly without the
		// choice dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(crop, cropper);

		Image_Picker picker = picker(Robolectric.buildActivity(Contacts.class).setup().get(), picked);
		ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals("com.example.gallery.Crop", cropping.intent.getComponent().getClassName());
		Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries a 200 by 200 bitmap in the data extra, which is saved and its
		// path stored.
		shadowOf(picker).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		assertTrue(new File(prefs().getString("Contact2Image", "")).exists());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void withoutACropperThePickedPictureIsKept() throws Exception {
		// A real PNG file, so with no cropper registered the picked image is decoded straight from
		// its Uri.
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Image_Picker picker = picker(Robolectric.buildActivity(Contacts.class).setup().get(), Uri.fromFile(photo));
		assertTrue(new File(prefs().getString("Contact2Image", "")).exists());
		assertTrue(picker.isFinishing());
	}
}
