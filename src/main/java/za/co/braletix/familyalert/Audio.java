/*
 * Builds a MediaRecorder on the microphone that writes 3GP with AMR narrowband audio to a
 * timestamped file. It starts the recorder, then posts a main-looper callback that stops and
 * releases it RECORD_MILLIS later.
 */
package za.co.braletix.familyalert;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

// Records the microphone for a while during an emergency, into a file of the app.
public class Audio {
	/**
	 * One minute, counted on the main looper, so the stop runs only while that looper is
	 * processing messages.
	 */
	static final int RECORD_MILLIS = 60000;
	MediaRecorder recorder;

	public void recordAudio(Context context) {
		File file = new File(context.getFilesDir(), "emergency" + System.currentTimeMillis() + ".3gp");
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		// If prepare or start throws, the recorder is released at once and no delayed stop is
		// posted, so the callback never runs on a recorder that did not start.
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				recorder.stop();
				recorder.release();
			}
		}, RECORD_MILLIS);
	}
}
