/*
 * Broadcasts to autostart and runs contactsCheck, then ties the login field and the three member
 * buttons to the preferences file myPrefs_capture_gps_per_hour. A member button click sends that
 * member's saved position and latest history status to MapView.
 */
package za.co.braletix.familyalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

// The launcher: the user's own number, a button per family member to see them on the map, and the menu.
public class MainActivity extends Activity {
	/**
	 * Index x picks the One, Two or Three part of the name and phone keys, while the location keys
	 * use the number x + 1.
	 */
	static final String[] KEYS = {"One", "Two", "Three"};
	EditText login;
	Button[] members = new Button[3];
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sendBroadcast(new Intent(this, autostart.class));
		new contactsCheck().contactsCheck(this);

		sharedPreferences = getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
		login = (EditText) findViewById(R.id.login);
		login.setText(sharedPreferences.getString("LoginUser", ""));
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All whitespace is stripped before saving, so "082 999 9999" is stored as
				// "0829999999".
				sharedPreferences.edit().putString("LoginUser", login.getText().toString().replaceAll("\\s", "")).commit();
				Toast.makeText(MainActivity.this, "Number saved", Toast.LENGTH_SHORT).show();
			}
		});
		int[] ids = {R.id.member1, R.id.member2, R.id.member3};
		for (int x = 0; x < ids.length; x++) {
			// Copied into a final local so each listener keeps its own index.
			final int member = x;
			members[x] = (Button) findViewById(ids[x]);
			members[x].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMember(member);
				}
			});
		}
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ThirdActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int x = 0; x < members.length; x++) {
			// Read on every resume, so a name changed on another screen shows on return. A member
			// with no saved name shows the member label and its number, e.g. the third as "Member
			// 3".
			members[x].setText(sharedPreferences.getString("Contact" + KEYS[x] + "Name", getString(R.string.member) + " " + (x + 1)));
		}
	}

	void showMember(int x) {
		String name = members[x].getText().toString();
		String lat = sharedPreferences.getString("contact" + (x + 1) + "lat", null);
		String lng = sharedPreferences.getString("contact" + (x + 1) + "lng", null);
		// Both coordinates must be saved; otherwise only a toast with the button's text appears.
		if (lat == null || lng == null) {
			Toast.makeText(this, "No location yet for " + name, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, MapView.class);
		intent.putExtra("Name", name);
		intent.putExtra("Lat", lat);
		intent.putExtra("Long", lng);
		intent.putExtra("Status", status(sharedPreferences.getString("Contact" + KEYS[x] + "Phone", "")));
		startActivity(intent);
	}

	// The member's newest history entry: its kind and date.
	String status(String phone) {
		// Reads the phone, title and date arrays by the same index, and the first matching phone
		// wins. A phone found in no row gives an empty status.
		CommentsDataSource datasource = new CommentsDataSource(this);
		datasource.open();
		String[] phones = datasource.GetPhones(), titles = datasource.GetTitle(), dates = datasource.GetDate();
		datasource.close();
		for (int x = 0; x < phones.length; x++) {
			if (phone.equals(phones[x])) {
				return titles[x] + " " + dates[x];
			}
		}
		return "";
	}
}
