package za.co.braletix.familyalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Gets the push service's message about a member and has Syncing fetch that member's report.
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sync = new Intent(context, Syncing.class);
		sync.putExtra("phone", intent.getStringExtra("phone"));
		context.startService(sync);
	}
}
