/*
 * Runs as a started service that, for one phone number passed in its start intent, asks the server
 * for that number's latest report, stores it and posts a notification. onStartCommand cleans the
 * number and launches the HugeWork background task. HugeWork posts the number to the server and
 * hands any non-empty reply to parseJSON. Once the task runs, each outcome ends by stopping the
 * service. parseJSON reads the first JSON object and records it through CommentsDataSource. It
 * matches the sender against the three saved contacts for a name, picture and saved coordinates,
 * then raises either a location update or an insistent emergency alert.
 */
package za.co.braletix.familyalert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Syncing extends Service
{
    /**
     * Holds the three saved contact numbers in slots 0 to 2, filled by loadSavedPreferences; slot
     * 3 is not assigned and stays null.
     */
    String[] array = new String[4];
    /**
     * Background task for the current start command; a new one is created each time onStartCommand
     * runs.
     */
    private HugeWork task = null;
    /**
     * Raw server reply, written by HugeWork on its background thread.
     */
    public String content = "";
    /**
     * Number from the start intent after stripping brackets, quotes and whitespace; also shown as
     * the notification text when the sender is not a saved contact.
     */
    String phoneValue;
    String last1;
    String last2;
    String last3;
    public Intent intent;
    /**
     * Sound for the next notification, chosen by a fallback chain in each branch of parseJSON.
     */
    Uri ringtoneUri;
    public CommentsDataSource datasource;
    tracks comment;
    /**
     * Sender number from the reply, dialled by the notification's Call action.
     */
    String contactphone;
    String name;
    /**
     * Image file path of the matched contact, or empty when the sender is unknown.
     */
    String pic;
    /**
     * Large icon: the contact's decoded image, or the button_white drawable when no such file
     * exists.
     */
    Bitmap myBitmap;
    String image_one;
    String image_two;
    String image_three;
    String Phone;
    String name_one;
    String name_two;
    String name_three;
    String phone_one;
    String phone_two;
    String phone_three;
    /**
     * Date string loaded from preferences and parsed into dates in onCreate.
     */
    String date;
    Date dates;
    String id;
    boolean Notify;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Requires a "phone" extra. The value may arrive in a JSON-array-like form, so brackets,
        // quotes and all whitespace are removed; for example, ["12 34"] becomes 1234.
        phoneValue = intent.getStringExtra("phone");
        phoneValue =  phoneValue.replace("[","");
        phoneValue = phoneValue.replace("]","");
        phoneValue=phoneValue.replace("\"","");
        phoneValue=phoneValue.replaceAll("\\s","");
        Log.i("Information Phone",phoneValue.trim());

        // Network and parsing run off the main thread, and the service stops itself when the task
        // is done, so START_NOT_STICKY keeps the system from recreating it if it is killed.
        task = new HugeWork();
        task.execute(0);

        return START_NOT_STICKY;
    }
    @Override
    public  void onCreate() {

        // Loads contacts and settings before any start command arrives.
        loadSavedPreferences();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zz yyyy");
        // A parse failure is swallowed and leaves dates null.
        try
        {
            dates = dateFormat.parse(date);
        } catch (Exception e)
        {
        }

    }

    /**
     * Reads contact numbers, image paths, names, the notify flag and the stored date from the
     * shared preferences file. MODE_MULTI_PROCESS makes it reread values written by other
     * processes. Missing strings default to empty.
     */
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
        phone_one = sharedPreferences.getString("ContactOnePhone", "");
        phone_two = sharedPreferences.getString("ContactTwoPhone", "");
        phone_three = sharedPreferences.getString("ContactThreePhone", "");

        image_one = sharedPreferences.getString("Contact1Image","");
        image_two = sharedPreferences.getString("Contact2Image","");
        image_three = sharedPreferences.getString("Contact3Image","");


        Phone=sharedPreferences.getString("phone","");
        date =sharedPreferences.getString("Date", "Fri Jan 23 00:01:27 SAST 2030");

        array[0]=phone_one;
        array[1]=phone_two;
        array[2]=phone_three;
        String n = sharedPreferences.getString("notify", "true");
        // parseBoolean gives true only for "true" in any letter case, so a missing key yields true
        // through its default and any other stored text yields false.
        Notify = Boolean.parseBoolean(n);


        name_one  = sharedPreferences.getString("ContactOneName", "");
        name_two  = sharedPreferences.getString("ContactTwoName", "");
        name_three  = sharedPreferences.getString("ContactThreeName", "");




    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returns null so nothing can bind; the service is used only through start commands.
        return null;
    }

    /**
     * Handles one server reply on the HugeWork background thread. It opens the data source and
     * reloads preferences so contact details are current. It reads only the first element of the
     * JSON array and acts on it only when lat is not the text "null". Emergency code 1 raises the
     * emergency alert and any other code a location update; both branches store the record first.
     * Any exception is logged, and the data source is then closed and the service stopped either
     * way.
     */
    public ArrayList<Users> parseJSON(String result)
    {
        Log.i( "Information","Json");
        Log.i( "Information result",result);

        // Opened for this reply and closed after the try block, so a parse failure still releases
        // it.
        datasource = new CommentsDataSource(this);
        datasource.open();
        ArrayList<Users> users = new ArrayList<Users>();
        try
        {
            loadSavedPreferences();
            String []lastValues = {last1,last2,last3};

            comment =null;
            // getJSONObject(0) throws on an empty array, which the outer catch logs.
            JSONArray JSON = new JSONArray(result);
            JSONObject json_data;
            json_data = JSON.getJSONObject(0);


            // getString throws when the key is missing, so a reply without lat ends in the catch;
            // only a literal "null" value is skipped quietly.
            if (json_data.getString("lat") != null && !json_data.getString("lat").equals("null")) {
                if (json_data.getInt("emergency") != 1) {
                    // Stores the report with its time converted from server GMT to local time by
                    // ZoneConversion.
                    comment = datasource.createComments(json_data.getString("phone"), json_data.getInt("emergency"), json_data.getString("lat"), json_data.getString("long"), ZoneConversion(json_data.getString("time")),json_data.getString("battery"));

                    contactphone = json_data.getString("phone");
                    // Falls back from the default alarm sound to the ringtone and then to the
                    // notification sound when none is set.
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                    if (ringtoneUri == null)
                    {
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        if (ringtoneUri == null)
                        {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        }
                    }

                    {

                        // Matches the sender against the saved contacts in order. A match also
                        // stores its latitude and longitude under that contact's keys; for
                        // example, a sender equal to array[1] writes contact2lat and contact2lng.
                        if (json_data.getString("phone").equals(array[0]))
                        {
                            name=name_one;
                            pic=image_one;
                            savePreferences("contact1lat", json_data.getString("lat"));
                            savePreferences("contact1lng", json_data.getString("long"));

                        }
                        else if (json_data.getString("phone").equals(array[1]))
                            {
                                name=name_two;
                            pic=image_two;
                                savePreferences("contact2lat", json_data.getString("lat"));
                                savePreferences("contact2lng", json_data.getString("long"));

                        }
                        else if (json_data.getString("phone").equals(array[2]))
                        {
                            name=name_three;
                            pic=image_three;
                            savePreferences("contact3lat", json_data.getString("lat"));
                            savePreferences("contact3lng", json_data.getString("long"));

                        }
                        else
                        {
                            // Unknown senders get no saved coordinates and show the requested
                            // number instead of a name.
                            name=phoneValue;
                            pic="";
                        }


                        // An empty path names no existing file, so unknown senders fall through to
                        // the button_white drawable.
                        File imgFile = new  File(pic);
                        if(imgFile.exists())
                        {
                            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        }
                        else
                        {
                            myBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.button_white);

                        }

                        try {



                            intent = new Intent(this, MainActivity.class);
                            // Tapping the notification opens MainActivity.
                            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

                            // ACTION_CALL places the call without a dialer confirmation, which
                            // needs the CALL_PHONE permission.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:"+contactphone));
                            PendingIntent pIntent2 = PendingIntent.getActivity(this, 0, callIntent, 0);

                            Notification n  = new Notification.Builder(this).setContentTitle("Location Update").setContentText(name).setSmallIcon(R.drawable.status).setLargeIcon(myBitmap)
                                    .setContentIntent(pIntent).setDefaults(Notification.DEFAULT_SOUND).addAction(R.drawable.phone_icon, "Call", pIntent2).setAutoCancel(true).build();

                            n.sound=ringtoneUri;
                            n.defaults |= Notification.DEFAULT_VIBRATE;
                            n.flags |= Notification.FLAG_AUTO_CANCEL;

                            NotificationManager notificationManager = (NotificationManager)
                                    getSystemService(NOTIFICATION_SERVICE);
                            // Both branches post with id 0, so each new notification replaces the
                            // previous one, whether it was an update or an emergency.
                            notificationManager.notify(0, n);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }


                }

                // Same storage, contact matching and notification steps as the update branch, with
                // a louder and repeating alert.
                if (json_data.getInt("emergency") == 1)
                {
                    comment = datasource.createComments(json_data.getString("phone"), json_data.getInt("emergency"), json_data.getString("lat"), json_data.getString("long"), ZoneConversion(json_data.getString("time")),json_data.getString("battery"));
                    contactphone = json_data.getString("phone");

                    // Make sure the emergency alert is heard at full ring volume
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Silent or vibrate mode is switched to normal so the alert can sound; this
                    // changes the device's ringer setting, not just this notification.
                    switch (audio.getRingerMode())
                    {
                        case AudioManager.RINGER_MODE_SILENT:
                            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            break;
                    }

                    // The ring stream is set to its maximum, and FLAG_PLAY_SOUND plays a sample
                    // tone at the new level.
                    int streamVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);

                    audio.setStreamVolume(AudioManager.STREAM_RING, streamVolume, AudioManager.FLAG_ALLOW_RINGER_MODES
                            | AudioManager.FLAG_PLAY_SOUND);

                    try {


                        // Addresses the app's bundled alarm sound by package name and resource id.
                        ringtoneUri = Uri.parse("android.resource://za.co.braletix.familyalert/" + R.raw.alarm);
                        if (ringtoneUri == null) {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            if (ringtoneUri == null) {
                                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            }
                        }

                        if (json_data.getString("phone").equals(array[0]))
                        {
                            name = name_one;
                            pic = image_one;
                            savePreferences("contact1lat", json_data.getString("lat"));
                            savePreferences("contact1lng", json_data.getString("long"));

                        }
                        else if (json_data.getString("phone").equals(array[1]))
                        {
                            name = name_two;
                            pic = image_two;
                            savePreferences("contact2lat", json_data.getString("lat"));
                            savePreferences("contact2lng", json_data.getString("long"));
                        }
                        else if (json_data.getString("phone").equals(array[2]))
                        {
                            name = name_three;
                            pic = image_three;
                            savePreferences("contact3lat", json_data.getString("lat"));
                            savePreferences("contact3lng", json_data.getString("long"));
                        }
                        else
                        {
                            name = phoneValue;
                            pic = "";
                        }



                        File imgFile = new File(pic);

                        if (imgFile.exists()) {
                            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        } else {
                            myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_white);

                        }

                        intent = new Intent(this, MainActivity.class);
                        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);


                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + contactphone));
                        PendingIntent pIntent2 = PendingIntent.getActivity(this, 0, callIntent, 0);

                        // DEFAULT_SOUND is not set here, so the ringtoneUri assigned below is the
                        // sound that plays.
                        Notification n = new Notification.Builder(this).setContentTitle("Emergency").setContentText(name).setContentIntent(pIntent).setSmallIcon(R.drawable.status).setLargeIcon(myBitmap).addAction(R.drawable.phone_icon, "Call", pIntent2).setAutoCancel(true).build();


                        n.sound=ringtoneUri;
                        n.defaults |= Notification.DEFAULT_LIGHTS;
                        n.defaults |= Notification.DEFAULT_VIBRATE;
                        n.flags |= Notification.FLAG_AUTO_CANCEL;
                        // FLAG_INSISTENT repeats the sound until the notification is opened or
                        // cancelled; DEFAULT_LIGHTS and DEFAULT_VIBRATE add the device's default
                        // light and vibration.
                        n.flags |= Notification.FLAG_INSISTENT;

                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(0, n);

                    }
                    catch(Exception e )
                    {
                        e.printStackTrace();
                    }

                }


            }

        }
        catch (Exception e)
        {

            Log.e("log_tag", "Error parsing data "+e.toString());
        }
        datasource.close();

        Log.i( "Information","Service Stopped");
        // Stops the service after every reply, whether or not it was handled.
        stop();
        return users;
    }

    /**
     * Writes one string to the shared preferences file; commit blocks until the write finishes,
     * and callers run on the task's background thread.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Wrapper around stopSelf used by both the task and parseJSON.
     */
    public void stop() {
        this.stopSelf();
    }


    /**
     * Turns a server time of the form yyyy-MM-dd HH:mm:ss, read as GMT, into dd-MM-yyyy, HH:mm in
     * the device time zone. For example, 14:05:00 GMT on a device at GMT+2 becomes 16:05 with the
     * date written day first. If parsing fails, the input is returned unchanged.
     */
    public String ZoneConversion(String x)
    {


      try{

        SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formats.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date =formats.parse(x);
          SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm");
          outputFormat.setTimeZone(TimeZone.getDefault());
          x = outputFormat.format(date);

      }
        catch (Exception e)
      {
        System.out.println("Failed To Convert Zones");
      }
    return x;
    }
    /**
     * Posts the cleaned number as a form field to the getData endpoint and reads the whole reply.
     * An empty or "null" reply stops the service; anything else goes to parseJSON. A network or
     * read failure also stops the service.
     */
    class HugeWork extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... arg0) {
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost;
                httppost = new HttpPost(CommonUtilities.serverUrl(Syncing.this, "/Test/include/getData.php"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("phone", phoneValue.trim().replaceAll("\\s","")));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                InputStream in = response.getEntity().getContent(); //Get the data in the entity
                StringBuffer sb = new StringBuffer();
                int chr;
                // Reads one byte at a time and casts each to a char, so every byte becomes one
                // character of content.
                while ((chr = in.read()) != -1) {
                    sb.append((char) chr);
                }
                content = sb.toString();
                in.close();
                if (content.equals("") || content.equals("null") || content==null)
                {
                    Log.i( "HTTP Response",content);
                    stop();
                } else {
                    parseJSON(content);
                }

            } catch (Exception e) {
                stop();
            }
            return null;
        }

    }
}
