/*
 * Robolectric tests of the alert paths against the local server from FamilyAlertTestBase. They
 * cover screen-event alarms, pushes to contacts, the choice of fix, audio recording, activity
 * recognition, the logger, syncing reports into notifications and history, time conversion and the
 * history queries. Background work is awaited through await or through Syncing's task field, and
 * main-looper work runs by idling the shadow looper.
 */
package za.co.braletix.familyalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class AlertsTest extends FamilyAlertTestBase {

	/**
	 * Alternates screen off and on, starting with off, sleeping millisApart before each broadcast,
	 * then runs queued main-looper work.
	 */
	void screenEvents(int count, long millisApart) throws InterruptedException {
		for (int x = 0; x < count; x++) {
			Thread.sleep(millisApart);
			app.sendBroadcast(new Intent(x % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sixQuickScreenEventsSendTheDistressAlarm() throws Exception {
		put("LoginUser", ME, "ContactOnePhone", MOM, "ContactTwoPhone", DAD, "ContactOneId", "momId", "ContactTwoId", "dadId");
		// 600000 ms, ten minutes before now.
		lastKnown(LocationManager.GPS_PROVIDER, -25.7, 28.2, 10, System.currentTimeMillis() - 600000);
		Robolectric.buildService(screenService.class).create();

		// Six events 100 ms apart raise the alarm.
		screenEvents(6, 100);
		// the alarm waits for an accurate fix, not the old one
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(lastKnown(LocationManager.GPS_PROVIDER, -26.2041, 28.0473, 10, System.currentTimeMillis()));
		await(() -> server.pushes.size() == 2);
		assertEquals("push to dadId: {\"phone\":\"" + ME + "\"}", server.pushes.get(1));
		assertEquals("Sending Out Distress Messages...", ShadowToast.getTextOfLatestToast());
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals(DAD, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms, sms.contains("staticmap?center=-26.2041,28.0473&"));
		server.pushes.clear();
		syncing(ME);
		assertEquals("Emergency", latestNotification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void aFailedPushStillTellsTheOtherMembers() {
		put("LoginUser", ME, "ContactOneId", "momId", "ContactTwoId", "dadId");
		// the first push gets no answer
		server.http.createContext("/Test/Extend/push.php", exchange -> {
			server.http.removeContext(exchange.getHttpContext());
			exchange.close();
		});
		MyReceiver receiver = new MyReceiver();
		receiver.mContext = app;
		receiver.loadSavedPreferences(app);
		// doInBackground is called directly on the test thread, so every push has been attempted
		// when it returns.
		receiver.new Notify().doInBackground();
		// Only dadId is recorded, so the failed first push did not stop the loop.
		assertEquals(Arrays.asList("push to dadId: {\"phone\":\"" + ME + "\"}"), server.pushes);
	}

	@Test
	public void slowOrFewScreenEventsRaiseNoAlarm() throws Exception {
		lastKnown(LocationManager.GPS_PROVIDER, -26.2, 28.0, 10, System.currentTimeMillis());
		Robolectric.buildService(screenService.class).create();
		// Ten events in all, yet no toast appears, because the 1600 ms pause breaks the run of
		// quick ones.
		screenEvents(5, 100);
		screenEvents(1, 1600);
		screenEvents(4, 100);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theNewerAccurateFixOrElseTheMoreAccurateOneIsSent() {
		long now = System.currentTimeMillis();
		// Expected results per row: one keeps the newer and more accurate GPS fix; two takes the
		// newer network fix despite 40 m against 20 m; three takes the more accurate network fix;
		// four keeps GPS because the newer network fix is 60 m.
		double[][] cases = {
				// gps accuracy, gps age, network accuracy, network age, expected latitude (gps 1, network 2)
				{20, 0, 40, 1000, 1}, {20, 1000, 40, 0, 2}, {40, 0, 30, 1000, 2}, {25, 1000, 60, 0, 1}};
		for (double[] c : cases) {
			lastKnown(LocationManager.GPS_PROVIDER, 1, 1, (float) c[0], now - (long) c[1]);
			lastKnown(LocationManager.NETWORK_PROVIDER, 2, 2, (float) c[2], now - (long) c[3]);
			MyReceiver receiver = new MyReceiver();
			receiver.mContext = app;
			receiver.loadSavedPreferences(app);
			receiver.lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			receiver.gps_enabled = receiver.network_enabled = true;
			receiver.new GetLastLocation().run();
			assertEquals(c[4], receiver.latgps, 0);
		}
		// Rounding to five places turns -26.123456 into -26.12346.
		assertEquals(-26.12346, new MyReceiver().round(-26.123456, 5), 0);
	}

	@Test
	public void theMicrophoneIsRecordedForAMinute() {
		Audio audio = new Audio();
		audio.recordAudio(app);
		ShadowMediaRecorder recorder = shadowOf(audio.recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// Advancing the main looper by exactly RECORD_MILLIS runs the delayed stop and release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Audio.RECORD_MILLIS));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void movingLogsTheLocationAndStopsMyActivity() throws Exception {
		// Creating MyActivity requests updates every 60000 ms from ActivityRecognitionApi, as the
		// next line checks.
		ServiceController<MyActivity> myActivity = Robolectric.buildService(MyActivity.class).create();
		assertEquals(60000, ActivityRecognition.ActivityRecognitionApi.intervalMillis);
		// A STILL result starts no logger, but MyActivity still stops after the intent service's
		// broadcast.
		assertFalse(detected(DetectedActivity.STILL));
		assertTrue(shadowOf(myActivity.get()).isStoppedBySelf());

		Robolectric.buildService(MyActivity.class).create();
		assertTrue(detected(DetectedActivity.ON_FOOT));
	}

	// The device reports an activity; tells whether the location logger was started.
	boolean detected(int type) throws Exception {
		// Fires the pending intent MyActivity registered, which starts the intent service; that
		// service is then built and run by hand on the same intent.
		ActivityRecognition.ActivityRecognitionApi.callback.send(app, 0,
				new Intent().putExtra(ActivityRecognitionResult.EXTRA, new ActivityRecognitionResult(new DetectedActivity(type))));
		Intent intent = shadowOf(app).getNextStartedService();
		ActivityRecognitionIntentService service = Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().get();
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the next started service is checked, so a moving result must start MyGPSLogger
		// right after the intent service.
		Intent next = shadowOf(app).getNextStartedService();
		return next != null && next.getComponent().getClassName().equals(MyGPSLogger.class.getName());
	}

	@Test
	public void theLoggerPostsALocationUpdate() throws Exception {
		put("LoginUser", MOM, "ContactOneId", "dadId");
		lastKnown(LocationManager.NETWORK_PROVIDER, -33.9, 18.4, 40, System.currentTimeMillis());
		Robolectric.buildService(MyGPSLogger.class).startCommand(0, 1);
		await(() -> server.pushes.size() == 1);
		assertEquals("push to dadId: {\"phone\":\"" + MOM + "\"}", server.pushes.get(0));
		// The name is saved only now, so the notification text comes from ContactOneName at sync
		// time.
		put("ContactOnePhone", MOM, "ContactOneName", "Mom");
		syncing(MOM);
		Notification n = latestNotification();
		assertEquals("Location Update", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Mom", n.extras.getString(Notification.EXTRA_TEXT));
		// The synced report also updates contact one's stored position under contact1lat.
		assertEquals("-33.9", prefs().getString("contact1lat", null));
	}

	// Syncing started as the push receiver starts it; waits for its request to the server.
	Syncing syncing(String phone) throws Exception {
		// The phone extra is sent as a JSON array string.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("phone", "[\"" + phone + "\"]"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		Syncing syncing = Robolectric.buildService(Syncing.class, intent).create().startCommand(0, 1).get();
		((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(syncing, "task")).get(10, TimeUnit.SECONDS);
		return syncing;
	}

	Notification latestNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void anEmergencyIsStoredAndRingsInsistently() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts silent so the test can see the emergency switch the ringer to normal at full ring
		// volume.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		report(DAD, 1, "-26.1", "28.2");
		syncing(DAD);
		Notification n = latestNotification();
		assertEquals("Emergency", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(DAD, n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		assertEquals("Call", n.actions[0].title);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		CommentsDataSource history = new CommentsDataSource(app);
		history.open();
		assertEquals("Emergency", history.GetTitle()[0]);
		assertEquals(DAD, history.GetPhones()[0]);
		history.close();
	}

	@Test
	public void noReportStoresNothing() throws Exception {
		syncing(DAD);
		assertNull(latestNotification());
		CommentsDataSource history = new CommentsDataSource(app);
		history.open();
		assertTrue(history.getAll().isEmpty());
		history.close();
	}

	@Test
	public void zoneConversionTurnsServerTimeIntoLocalTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
		try {
			// Server time 03:04 comes out two hours later in Johannesburg, as day-month-year with
			// seconds dropped; text that does not parse is returned unchanged.
			assertEquals("02-01-2026, 05:04", new Syncing().ZoneConversion("2026-01-02 03:04:05"));
			assertEquals("yesterday", new Syncing().ZoneConversion("yesterday"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void historyListsNewestFirstAndAtMostTwenty() {
		CommentsDataSource history = new CommentsDataSource(app);
		history.open();
		for (int x = 0; x < 25; x++) {
			// 25 rows over ten phones, with emergency alternating 0 and 1; row x gets the date
			// "0x-01-2026", e.g. x 24 gives "024-01-2026, 10:00".
			history.createComments("+2782000000" + (x % 10), x % 2, "-26." + x, "28." + x, "0" + x + "-01-2026, 10:00", "50");
		}
		String[] titles = history.GetTitle(), phones = history.GetPhones(), dates = history.GetDate(), ids = history.GetIds();
		// The list methods stop at the 20 newest rows, while getAll returns all 25.
		assertEquals(20, titles.length);
		// Newest is x 24: even, so a Location Update, with the phone ending in 4 and id 25, since
		// ids start at 1.
		assertEquals("Location Update", titles[0]);
		assertEquals("Emergency", titles[1]);
		assertEquals("+27820000004", phones[0]);
		assertEquals("024-01-2026, 10:00", dates[0]);
		assertEquals("25", ids[0]);
		assertEquals("+27820000009", history.getData("10").getPhone());
		assertEquals(25, history.getAll().size());
		// Deleting the newest row puts id 24 at the head of the list, and SetValues' cursor now
		// counts 24 rows.
		history.deleteComment(history.getData("25"));
		assertEquals("24", history.GetIds()[0]);
		history.SetValues();
		assertEquals(24, history.cursor.getCount());
		history.close();
	}
}
