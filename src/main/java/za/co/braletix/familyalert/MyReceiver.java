/*
 * Turns a rapid burst of screen on/off events into an emergency alert. Once the burst is long
 * enough, it loads the user's and contacts' details from shared preferences, starts GPS and
 * network listeners, calls Audio.recordAudio and schedules GetLastLocation for 120 s later. The
 * first listener to see a precise enough fix clears Search and reschedules GetLastLocation to fire
 * at once. GetLastLocation picks a location into latgps and lnggps and calls shortCut. shortCut
 * posts the alert to the server, posts each contact id with the user's phone, and texts each
 * contact phone. The listeners, the timer thread and the async tasks all share this instance's
 * fields.
 */
package za.co.braletix.familyalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// An event within 1500 ms of the previous one raises the counter, and a gap over 1500
			// ms resets it. E.g. events at 0, 1000, 2000, 3000, 4000 and 5000 ms after a long
			// pause: the first resets it to 0, the next five raise it to 5, and the sixth passes
			// the check below.
			now_time = System.currentTimeMillis();
			Log.i("Information:", "Broadcasted");
			if (now_time - last_time < 1500) {
				countPowerOff++;
				last_time = now_time;
			}
			// After the branch above, last_time equals now_time, so at most one branch runs; a gap
			// of exactly 1500 ms runs neither and leaves both values unchanged.
			if (now_time - last_time > 1500) {
				last_time = now_time;
				countPowerOff = 0;
			}
			if (countPowerOff > 4) {
				Search = true;
				// Search stays true until a listener accepts a fix, so only one listener can
				// reschedule the timer.
				loadSavedPreferences(context);
				if (lm == null) {
					lm = (LocationManager) mContext
							.getSystemService(Context.LOCATION_SERVICE);
				}
				// Errors from isProviderEnabled are swallowed, leaving the flag at its previous
				// value, which is false at first.
				try {
					gps_enabled = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
				try {
					network_enabled = lm
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				// don't start listeners if no provider is enabled
				if (gps_enabled) {
					// A minimum time and distance of 0 ask for every update.
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
							0, locationListenerGps);
				}
				if (network_enabled) {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							0, 0, locationListenerNetwork);
				}

				Toast.makeText(mContext, "Sending Out Distress Messages...",
						Toast.LENGTH_LONG).show();
				timer1 = new Timer();
				// Fallback: if no listener accepts a fix sooner, the location is picked after 120
				// s. GetLastLocation cancels this timer as it runs, so the period never repeats.
				timer1.schedule(new GetLastLocation(), 120000, 120000);

				// Reset so further screen events start a new burst.
				countPowerOff = 0;
				
				Audio record=new Audio();
				record.recordAudio(context);
			}
		}
	}

	Timer timer1;
	String gcmId,Phone;
	boolean gps_enabled = false, network_enabled = false;
	double latgps, lnggps;
	boolean Search;
	long last_time = 0, now_time;
	Notify ppl;

	/**
	 * Static, so the count is shared by every instance of this receiver, unlike last_time.
	 */
	static int countPowerOff = 0;

	Context mContext;
	/**
	 * Sent by HugeWork as the emergency field.
	 */
	String emergency = "1";

	void loadSavedPreferences(Context context) {

		SharedPreferences sharedPreferences = context
				.getSharedPreferences("myPrefs_capture_gps_per_hour",
						Context.MODE_MULTI_PROCESS);

		Phone = sharedPreferences.getString("LoginUser", "");
		ContactOnePhone = sharedPreferences.getString("ContactOnePhone", null);
		ContactTwoPhone = sharedPreferences.getString("ContactTwoPhone", null);
		gcmId=sharedPreferences.getString("gcm", null);
		ContactThreePhone = sharedPreferences.getString(
				"ContactThreePhone", null);

		Contact1 = sharedPreferences.getString("ContactOneId", null);
		Contact2 = sharedPreferences.getString("ContactTwoId", null);
		Contact3 = sharedPreferences.getString("ContactThreeId", null);
	}

	public void shortCut() {
		Log.i("Informaiton", "ShortCut");

		HugeWork task = new HugeWork();
		// HugeWork and Notify run in parallel on the thread pool, while smsAlert runs on the
		// calling timer thread.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

		ppl = new Notify();
		ppl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

		smsAlert();
	}
	
	public float getBatteryLevel() {
	    // Passing a null receiver returns the sticky battery broadcast without registering
	    // anything. Level over scale gives a percentage, e.g. 45 of 100 gives 45.0; if either
	    // extra is missing, 50.0 is returned.
	    Intent batteryIntent =mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    if(level == -1 || scale == -1) {
	      return 50.0f;
	    }
	    System.out.println(((float)level / (float)scale) * 100.0f + "%");
	    return ((float)level / (float)scale) * 100.0f; 
	  }
	
	/**
	 * Uses the same HALF_UP rounding as MapView.round; coordinates go out at five decimals, about
	 * a metre.
	 */
	public double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	public void smsAlert(){
		try {
			Log.i("Information", "Sms Method");
			// The link repeats the rounded coordinates as both the map centre and the marker.
			String msg="Family Alert Emergency\nLocation:http://maps.googleapis.com/maps/api/staticmap?center="
		              + String.valueOf(round(latgps,5)) + ","
			          + String.valueOf(round(lnggps,5)) + "&zoom=15&scale=2&size=640x640&sensor=false&markers="
		              + String.valueOf(round(latgps,5)) + ","
		              + String.valueOf(round(lnggps,5));
			// Each contact with a non-null, non-empty phone gets the same text; an exception ends
			// any remaining sends silently.
			if(ContactOnePhone!=null && !ContactOnePhone.equals("")){
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(ContactOnePhone, null, msg, null,
						null);
				Log.i("Information", ContactOnePhone);
			}
			if(ContactTwoPhone!=null && !ContactTwoPhone.equals("")){
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(ContactTwoPhone, null, msg, null,
						null);
			}
			if(ContactThreePhone!=null && !ContactThreePhone.equals("")){
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(ContactThreePhone, null, msg, null,
						null);
			}
		} catch (Exception e) {
		}
	}

	class Notify extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... args) {

			String content = "";

			// Ids come from loadSavedPreferences and are null when never saved.
			String[] strArray = {Contact1, Contact2, Contact3};
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(CommonUtilities.serverUrl(mContext, "/Test/Extend/push.php"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for ( int x = 0; x < strArray.length; x++ )
			{
				try {
				
				String y="";
				try {
					// A null id throws here, and the continue skips that contact.
					if(!strArray[x].isEmpty())
					{
						y=strArray[x];
					}
				} catch (Exception e) {
					// contact id not set
					continue;
				}
				
					
					// One HttpPost is reused, so the parameters are cleared and the entity is
					// replaced for each contact.
					params.clear();
					params.add(new BasicNameValuePair("id", y));

					params.add(new BasicNameValuePair("phone", Phone));
					
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpClient.execute(httpPost);
                    InputStream in = response.getEntity().getContent();
                    StringBuffer sb = new StringBuffer();
                    int chr = 0;
                    // Reads the body one byte at a time, turning each byte into one char.
                    while ((chr = in.read()) != -1) {
                            sb.append((char) chr);
                    }
                    content=sb.toString();
                    in.close();
                    Log.i("HTTP Response", content);
                    // Waits one second between contact posts; a failure for one contact is logged
                    // and the loop goes on.
                    Thread.sleep(1000);
                

                
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("HTTP Response", content);
                }
			}

            return null;
		}

	}

	class HugeWork extends AsyncTask<Integer, Integer, Integer> {
		protected Integer doInBackground(Integer... args) {
			String content = "";
			
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(CommonUtilities.serverUrl(mContext, "/include/mail.php"));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Whitespace is stripped from the user's phone number before posting.
				params.add(new BasicNameValuePair("phone", Phone.replaceAll("\\s", "")));
				params.add(new BasicNameValuePair("emergency", emergency));
				params.add(new BasicNameValuePair("lat", String.valueOf(round(latgps, 5))));
				params.add(new BasicNameValuePair("long", String.valueOf(round(lnggps, 5))));
				// The battery percentage is sent as a float string, e.g. 45.0.
				params.add(new BasicNameValuePair("battery", String.valueOf(getBatteryLevel())));

				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
                InputStream in = response.getEntity().getContent();
                StringBuffer sb = new StringBuffer();
                int chr = 0;
                while ((chr = in.read()) != -1) {
                        sb.append((char) chr);
                }
                content=sb.toString();
                in.close();

                if(!content.equals(""))
                {
                	Log.i("HTTP Response", content);
                }
                else
                {
                	Log.i("HTTP Response", content);
                }

                
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("HTTP Response", content);
                }
			
			return null;
		}

	}

	String Contact1 = null, Contact2 = null, Contact3 = null;

	LocationManager lm;
	String ContactOnePhone,ContactTwoPhone,ContactThreePhone;
	/**
	 * Reads the provider's last known fix rather than the passed location. A fix under 30 m while
	 * Search holds stops this listener and replaces the 120 s timer with one firing after 1 ms.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {


			float accuracyGPS=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getAccuracy();

			if (accuracyGPS<30 && Search) {
				
				lm.removeUpdates(locationListenerGps);
				Search=false;
				timer1.cancel();
				timer1 = new Timer();
				timer1.schedule(new GetLastLocation(), 1, 1);

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Works like the GPS listener but accepts network fixes under 50 m.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {


			float accuracyNet=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getAccuracy();
			
			if (accuracyNet<50 && Search) {
				
				lm.removeUpdates(locationListenerNetwork);
				Search=false;
				timer1.cancel();
				timer1 = new Timer();
				timer1.schedule(new GetLastLocation(), 1, 1);

			}
				
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	class GetLastLocation extends TimerTask {
		public void run() {
			// Cancelling the timer that runs this task makes its repeating schedule run only once.
			if (timer1 != null) {
				timer1.cancel();
				timer1.purge();
				timer1 = null;
			}
			Location net_loc = null;
			Location gps_loc = null;

			if (gps_enabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				lm.removeUpdates(locationListenerGps);
			}
			if (network_enabled) {

				net_loc = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				lm.removeUpdates(locationListenerNetwork);
			}

			// Cleared so the next burst fetches a fresh LocationManager.
			lm = null;

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				if (gps_loc.getTime() > net_loc.getTime()
						&& gps_loc.getAccuracy() < 30) {
					latgps = gps_loc.getLatitude();
					lnggps = gps_loc.getLongitude();
					shortCut();
				} else if (gps_loc.getTime() < net_loc.getTime()
						&& net_loc.getAccuracy() < 50) {
					latgps = net_loc.getLatitude();
					lnggps = net_loc.getLongitude();
					shortCut();
				} else if (gps_loc.getAccuracy() < net_loc.getAccuracy()) {
					latgps = gps_loc.getLatitude();
					lnggps = gps_loc.getLongitude();
					shortCut();
				} else if (gps_loc.getAccuracy() > net_loc.getAccuracy()) {
					latgps = net_loc.getLatitude();
					lnggps = net_loc.getLongitude();
					shortCut();
				}
			} else {

				// With only one fix, that one is used; with neither, no alert goes out.
				if (gps_loc != null) {
					latgps = gps_loc.getLatitude();
					lnggps = gps_loc.getLongitude();
					shortCut();
				} else if (net_loc != null) {
					latgps = net_loc.getLatitude();
					lnggps = net_loc.getLongitude();
					shortCut();
				}
			}
		}
	}

}
