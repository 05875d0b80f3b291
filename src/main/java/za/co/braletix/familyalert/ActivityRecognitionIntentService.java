package za.co.braletix.familyalert;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

// Gets MyActivity's activity updates: a user on the move has the location logged, then MyActivity is told to stop.
public class ActivityRecognitionIntentService extends IntentService {

	public ActivityRecognitionIntentService() {
		super("ActivityRecognitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ActivityRecognitionResult.hasResult(intent)) {
			int type = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity().getType();
			Log.i("Activity", "type " + type);
			if (type != DetectedActivity.STILL) {
				startService(new Intent(this, MyGPSLogger.class));
			}
			Intent done = new Intent("android.theoshan.msg");
			done.putExtra("activity", type);
			sendBroadcast(done);
		}
	}
}
