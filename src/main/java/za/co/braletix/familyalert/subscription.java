/*
 * Shows the subscription state read from Billing on creation, then the state returned by each
 * subscribe attempt.
 */
package za.co.braletix.familyalert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.Billing;

// Shows whether the app is subscribed and offers to subscribe through the app store's billing.
public class subscription extends Activity {
	TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		state = (TextView) findViewById(R.id.state);
		show(Billing.isSubscribed(this, Billing.SUBSCRIPTION));
		Button subscribe = (Button) findViewById(R.id.subscribe);
		subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label follows what subscribe returns, so a purchase that does not go through
				// shows "Not subscribed" again.
				show(Billing.subscribe(subscription.this, Billing.SUBSCRIPTION));
			}
		});
	}

	void show(boolean subscribed) {
		state.setText(subscribed ? "Subscribed" : "Not subscribed");
	}
}
