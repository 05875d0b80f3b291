/*
 * Sets up and tears down the shared test world and gives the test classes helpers. They write
 * settings into the app's preferences file, plant last known fixes, post a member report over HTTP
 * and poll for background work.
 */
package za.co.braletix.familyalert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FamilyServer;

// Each test gets the server's stand-in on 127.0.0.1, the "server" setting pointed at it, and a charged battery.
@RunWith(RobolectricTestRunner.class)
public abstract class FamilyAlertTestBase {
	/**
	 * MOM and DAD go into the server's user file with ids momId and dadId; ME is left out, so it
	 * has no id.
	 */
	static final String MOM = "+27821111111", DAD = "+27822222222", ME = "+27829999999";
	Application app;
	FamilyServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Path users = Files.createTempFile("users", ".txt");
		Files.write(users, (MOM + " momId\n" + DAD + " dadId\n").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take any free port, which is read back for the server setting.
		server = FamilyServer.start(0, users);
		prefs().edit().putString("server", "http://127.0.0.1:" + server.http.getAddress().getPort())
				.putString("country", "ZA").commit();
		// Sent sticky so a later registration for battery changes receives it at once, at a level
		// of 80 out of 100.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	@After
	public void stopServer() {
		server.http.stop(0);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Expects an even count of alternating keys and values, all committed in one edit.
	 */
	void put(String... keysAndValues) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int x = 0; x < keysAndValues.length; x += 2) {
			editor.putString(keysAndValues[x], keysAndValues[x + 1]);
		}
		editor.commit();
	}

	Location lastKnown(String provider, double lat, double lng, float accuracy, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(time);
		// Also returned so a test can replay the same fix as a live update.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
		return location;
	}

	// What a member's phone posts to the server.
	void report(String phone, int emergency, String lat, String lng) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(CommonUtilities.serverUrl(app, "/include/mail.php")).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// The form body is built by hand, so the plus of the number is escaped as %2B; battery
			// is always 50.
			out.write(("phone=" + phone.replace("+", "%2B") + "&emergency=" + emergency + "&lat=" + lat + "&long=" + lng + "&battery=50")
					.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(connection.getResponseCode() == 200);
	}

	// Waits for what a background task does, running the main looper meanwhile.
	void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for up to 200 rounds, about ten seconds, idling the main looper each
		// round so posted results are delivered. It fails if the condition is still false after
		// that.
		for (int x = 0; x < 200 && !done.getAsBoolean(); x++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
