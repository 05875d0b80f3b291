/*
 * The one test stores the server address first, so it is in place when the activity starts, then
 * resolves and fully starts the launcher activity. After a pause and a drained main looper, print
 * walks the decor view, and that same view is drawn into a bitmap saved as a PNG.
 */
package za.co.braletix.familyalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The app's start under Robolectric, its host here (not one of the tests): it points the "server" setting at
// -Dserver, launches the app through its MAIN/LAUNCHER intent, prints what the screen shows and saves a picture of it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS).edit()
				.putString("server", System.getProperty("server", "http://127.0.0.1:8080")).commit();
		// Gives null unless the manifest declares a MAIN/LAUNCHER activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The sleep lets other threads post their results; idle() then runs everything queued on
		// the main looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		print(screen);
		// createBitmap throws if the laid-out width or height is zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the screen: target/start.png");
	}

	static void print(View view) {
		// An empty field with the hint Phone prints its class name followed by (Phone).
		if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
			TextView text = (TextView) view;
			System.out.println(text.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				print(((ViewGroup) view).getChildAt(x));
			}
		}
	}
}
