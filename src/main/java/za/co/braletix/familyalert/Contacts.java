/*
 * Lets the user choose up to three contacts to monitor, either typed in or picked from the phone
 * book. They are stored in the same shared preferences file that CommonUtilities.serverUrl reads.
 * On save, each long-enough number is normalized to international form by PhoneCheck, written to
 * preferences and kept in Phone1–Phone3. HugeWork then posts each number to the server's
 * getIDs.php, and parseJSON stores the returned gcm_regid under ContactOneId, ContactTwoId or
 * ContactThreeId. Option records which of the three rows a phone-book pick should fill when the
 * result arrives in onActivityResult.
 */
package za.co.braletix.familyalert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Contacts extends Activity {
	public EditText Contact1Phone,Contact2Phone,Contact3Phone,Contact1Name,Contact2Name,Contact3Name;
	public Button Book1,Book2,Book3;
	/**
	 * Request code that marks a phone-book result in onActivityResult. The profile buttons use
	 * request code 0, which that method does not handle.
	 */
	public  final int PICK_CONTACT = 2015;
	/**
	 * 1 or 2 fills the first or second row; any other value, including the default 0, fills the
	 * third.
	 */
	public int Option;
	String ContactOnePhone,ContactOneName
	,ContactTwoPhone,ContactTwoName
	,ContactThreePhone,ContactThreeName;
	Button btnSave,btnBack,Profile1,Profile2,Profile3;
    /**
     * country is the region code PhoneCheck parses local numbers against. Phone1–Phone3 stay null
     * unless Save accepts that row.
     */
    String Phone1 = null,Phone2 = null,Phone3 = null,country;
    Typeface tf;
    /**
     * There is a single task instance, and an AsyncTask runs at most once, so Save can start it
     * only once per activity.
     */
    HugeWork runner = new HugeWork();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		load();
	}
	/**
	 * Numbers already starting with "+" come back unchanged. Other numbers are parsed against
	 * country and rebuilt from the country code and national number: "0821234567" with country
	 * "ZA" becomes "+27821234567". A parse failure returns null.
	 */
	public String PhoneCheck(String x){
		if(!x.substring(0, 1).equals("+")){
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			 
			try {
				// Strips every character except "+" and digits before parsing, so spaces and
				// dashes added by the formatting watcher never reach the parser.
				Phonenumber.PhoneNumber number = phoneUtil.parse(x.replaceAll("[^+0-9]", "").replaceAll("\\s+",""), country);
				
				x =  "+"+number.getCountryCode()+number.getNationalNumber();
				
			} catch (NumberParseException e) {
			  System.err.println("NumberParseException was thrown: " + e.toString());
			  x = null;
			}
		}
		return x;
	}
	public void dialogs(){
		final Dialog dialog = new Dialog(Contacts.this);
		dialog.setContentView(R.layout.custom);
		dialog.setTitle("Important!");
	 
		// set the custom dialog components - text, image and button
		 TextView text = (TextView) dialog.findViewById(R.id.text);
		 text.setTypeface(tf);
		 text.setText("Add contacts to monitor. " +
		 		"Ensure Family Alert is installed on their phone and " +
		 		"that you are their contact.");
		 Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
		});
	 
		dialog.show();
	}
	/**
	 * Must run after load() has found the EditTexts, because it writes the saved values into them.
	 */
	private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = 
                        getApplicationContext().getSharedPreferences("myPrefs_capture_gps_per_hour", MODE_MULTI_PROCESS);
       

        ContactOnePhone = sharedPreferences.getString("ContactOnePhone", null);
        ContactOneName= sharedPreferences.getString("ContactOneName", null);
        ContactTwoPhone= sharedPreferences.getString("ContactTwoPhone", null);
        ContactTwoName= sharedPreferences.getString("ContactTwoName", null);
        ContactThreePhone= sharedPreferences.getString("ContactThreePhone", null);
        ContactThreeName= sharedPreferences.getString("ContactThreeName", null);
        Contact1Phone.setText(ContactOnePhone);Contact2Phone.setText(ContactTwoPhone);Contact3Phone.setText(ContactThreePhone);Contact1Name.setText(ContactOneName);Contact2Name.setText(ContactTwoName);Contact3Name.setText(ContactThreeName);
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String countryCode = tm.getNetworkCountryIso().toUpperCase();
		System.out.println(countryCode);
		// A saved "country" setting wins. Otherwise the network country ISO code is used,
		// uppercased to the form PhoneNumberUtil region codes take, for example "za" becomes "ZA".
		country = sharedPreferences.getString("country",countryCode);
        
}

	// Save Preferences
private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs_capture_gps_per_hour", MODE_PRIVATE | MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        // commit writes synchronously, so the value is on disk before the background task or
        // another process reads the file.
        editor.putString(key, value);
       
        editor.commit();
	
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	public void  load(){

		Typeface tf= Typeface.createFromAsset(getAssets(), "fb.ttf");
		dialogs();

		Book1 = (Button)findViewById(R.id.button9);
		Book2 = (Button)findViewById(R.id.button11);
		Book3 = (Button)findViewById(R.id.button12);

		Profile1 = (Button)findViewById(R.id.button2);
		Profile1.setTypeface(tf);
		Profile2 = (Button)findViewById(R.id.button5);
		Profile2.setTypeface(tf);
		Profile3 = (Button)findViewById(R.id.button6);
		Profile3.setTypeface(tf);
		
		Contact1Phone = (EditText)findViewById(R.id.PhoneContact1);
		Contact1Phone.setTypeface(tf);
		Contact2Phone= (EditText)findViewById(R.id.PhoneContact2);
		Contact2Phone.setTypeface(tf);
		Contact3Phone = (EditText)findViewById(R.id.PhoneContact3);
		Contact3Phone.setTypeface(tf);
		
		Contact1Phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		Contact2Phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		Contact3Phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		Contact1Name = (EditText)findViewById(R.id.NameContact1);
		Contact1Name.setTypeface(tf);
		Contact2Name= (EditText)findViewById(R.id.NameContact2);
		Contact2Name.setTypeface(tf);
		Contact3Name = (EditText)findViewById(R.id.NameContact3);
		Contact3Name.setTypeface(tf);
		// Comes after every EditText lookup because it fills those fields with saved text.
		loadSavedPreferences();

		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setTypeface(tf);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				Toast.makeText(getApplicationContext(), " Members Saved",Toast.LENGTH_LONG).show();

				// A row whose text has fewer than 10 characters is left out. Its saved phone keeps
				// its old value, and the matching PhoneN stays null, so HugeWork skips it.
				if(Contact1Phone.getText().toString()!=null && Contact1Phone.getText().toString().length()>=10){
					savePreferences("ContactOnePhone", PhoneCheck(Contact1Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+","")));
					Phone1 =PhoneCheck(Contact1Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+",""));
				}if(Contact2Phone.getText().toString()!=null && Contact2Phone.getText().toString().length()>=10){
					savePreferences("ContactTwoPhone", PhoneCheck(Contact2Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+","")));
					Phone2 = PhoneCheck(Contact2Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+",""));
				}if(Contact3Phone.getText().toString()!=null&& Contact3Phone.getText().toString().length()>=10){
					savePreferences("ContactThreePhone", PhoneCheck(Contact3Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+","")));
					Phone3 = PhoneCheck(Contact3Phone.getText().toString().replaceAll("[^+0-9]", "").replaceAll("\\s+",""));	
				}
				// Every name field is saved, and an empty field is saved as the empty string.
				if(Contact1Name.getText().toString()!=null){
					savePreferences("ContactOneName", Contact1Name.getText().toString());
				}if(Contact2Name.getText().toString()!=null){
					savePreferences("ContactTwoName", Contact2Name.getText().toString());
				}if(Contact3Name.getText().toString()!=null){
					savePreferences("ContactThreeName", Contact3Name.getText().toString());
				}
					
				// The task keeps running after finish(). It reads Phone1–Phone3 from this instance
				// and uses this activity as the context for the server address and preferences.
				runner.execute();
				finish();
			}
		});

		btnBack = (Button)findViewById(R.id.button);
		btnBack.setTypeface(tf);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				finish();
			}
		});

		Profile1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), Image_Picker.class);
				// Each profile button passes its row number, "1" to "3", under "key". The result
				// comes back with request code 0, which onActivityResult does not handle.
				myIntent.putExtra("key", "1");
				startActivityForResult(myIntent,0 );	
			}
		});
		Profile2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), Image_Picker.class);
				myIntent.putExtra("key", "2");
				startActivityForResult(myIntent,0 );	
			}
		});
		Profile3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(), Image_Picker.class);
				myIntent.putExtra("key", "3");
				startActivityForResult(myIntent,0 );	
			}
		});
		Book1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadContacts();
				// Setting Option after starting the picker still works, because the result is
				// delivered later, in onActivityResult.
				Option = 1;
				
			}
		});
		Book2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadContacts();
				Option = 2;
			}
		});
		Book3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadContacts();
				Option = 3;
			}
		});

	}
	public void LoadContacts(){

		// Picking from the phone data URI returns one number row, which carries both the NUMBER
		// and DISPLAY_NAME columns read below.
		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(i, PICK_CONTACT);
	}
	/**
	 * x is HugeWork's row index 0–2 and chooses whether ContactOneId, ContactTwoId or
	 * ContactThreeId receives the gcm_regid. Only the first array element is read. A JSON error is
	 * printed and nothing is saved. The returned list never gets entries.
	 */
	public ArrayList<Users> parseJSON( String result, int x){
		Log.i("Information result",result);
		ArrayList<Users> users = new ArrayList<Users>();

		JSONArray ja;
		try {   
			ja = new JSONArray(result);
			JSONObject json_data = ja.getJSONObject(0);
			if(x==0){
				savePreferences("ContactOneId", json_data.getString("gcm_regid"));
			}if(x==1){
				savePreferences("ContactTwoId", json_data.getString("gcm_regid"));
			}if(x==2){
				savePreferences("ContactThreeId", json_data.getString("gcm_regid"));
			}
		}
		catch(Exception e1) {   
			e1.printStackTrace();
		}


		return users;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT) {
			if (resultCode == RESULT_OK) {
				Uri contactUri = data.getData();
				Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
				cursor.moveToFirst();
				int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int row = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				// Filled fields still go through Save's length check and PhoneCheck before
				// anything is stored.
				if(Option==1){
					Contact1Phone.setText(cursor.getString(column));
					Contact1Name.setText(cursor.getString(row));
				}else if(Option==2){
					Contact2Phone.setText(cursor.getString(column));
					Contact2Name.setText(cursor.getString(row));
				}else{
					Contact3Phone.setText(cursor.getString(column));
					Contact3Name.setText(cursor.getString(row));
				}
				cursor.close();

			}
		}
	}
	class HugeWork extends AsyncTask<Integer, Integer, Integer> {
		@Override 
		protected Integer doInBackground(Integer... params) {
			// Index order matches parseJSON's x, so the reply for nums[0] lands in ContactOneId.
			String []nums = new String[3];
			
			nums[0] = Phone1;
			nums[1] = Phone2;
			nums[2] = Phone3;
			try {
				// One client and one POST request are reused for every number; only the form
				// entity is replaced each round.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(CommonUtilities.serverUrl(Contacts.this, "/Test/include/getIDs.php"));
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				
				for (int x=0;x<nums.length;x++){
					String y;
					// unset numbers are skipped
					try{
						// A null number throws NullPointerException here. The inner catch then
						// moves on to the next number, as it does for any network or parse
						// failure.
						if(!nums[x].isEmpty()){
							y= nums[x];
						}else{
							continue;
						}
						
					params2.clear();
					params2.add(new BasicNameValuePair("phone", y));
					httpPost.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
					InputStream in = response.getEntity().getContent();
					StringBuffer sb=new StringBuffer("");
					int l;
					// Reads one byte at a time and casts each byte to char, which keeps ASCII JSON
					// intact.
					while((l=in.read())!=-1)
					{
						sb.append((char)l);
					}
					String result =sb.toString();
					in.close();

					// An empty or literal "null" body means the server returned no id for that
					// number, so it is only logged.
					if(result.equals("") || result.equals("null") || result.equals(null)){
						Log.i("HTTP Response",result);
					}else{
						Log.i("HTTP Response", result);
						parseJSON(result , x );

					}
					}catch (Exception e) {
						continue;
					}
				}
			}catch (Exception e) {

			}
			// The result is unused, since the task defines no onPostExecute.
			return null;
		}
	}
}
