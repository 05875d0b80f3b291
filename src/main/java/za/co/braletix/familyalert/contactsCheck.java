/*
 * Looks up a registration id on the server for each of the three saved contacts and stores it in
 * the shared preferences file. contactsCheck(Context) must be called first: it stores the context,
 * loads the contact numbers and starts HugeWork. HugeWork posts each non-empty number to the
 * getIDs endpoint in turn and hands each reply, with its contact index, to parseJSON. parseJSON
 * reads gcm_regid from the first object and saves it under the key for that index.
 */
package za.co.braletix.familyalert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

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

public class contactsCheck
{
    String ContactOnePhone;
    String ContactTwoPhone ;
    String ContactThreePhone ;
    String ContactOneName;
    String ContactTwoName ;
    String ContactThreeName ;
    String country;
    String Phone1 = null;
    String Phone2 = null;
    String Phone3 = null;
    Context c;
    /**
     * Created with the object; an AsyncTask can execute only once, so each contactsCheck instance
     * supports a single lookup run.
     */
    HugeWork runner = new HugeWork();
    /**
     * Declared void, so it is an ordinary method rather than a constructor, and it must be invoked
     * to set c before any other member uses it.
     */
    public void contactsCheck(Context c) {
        this.c=c;
        loadSavedPreferences();
        runner.execute();
    }

    private void loadSavedPreferences()
    {
        SharedPreferences sharedPreferences = c.getSharedPreferences("myPrefs_capture_gps_per_hour",Context.MODE_MULTI_PROCESS);
        // Missing contacts load as null; the loop in HugeWork skips them through its exception
        // handler.
        ContactOnePhone=sharedPreferences.getString("ContactOnePhone", null);
        ContactOneName=sharedPreferences.getString("ContactOneName", null);
        ContactTwoPhone=sharedPreferences.getString("ContactTwoPhone", null);
        ContactTwoName=sharedPreferences.getString("ContactTwoName", null);
        ContactThreePhone=sharedPreferences.getString("ContactThreePhone", null);
        ContactThreeName=sharedPreferences.getString("ContactThreeName", null);

        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Country falls back to the network's ISO code in upper case when none is saved.
        String countryCodeValue = tm.getNetworkCountryIso().toUpperCase();
        System.out.println(countryCodeValue);
        country=sharedPreferences.getString("country",countryCodeValue);


    }
    /**
     * commit blocks until the value is written; it is called from the background task.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * x is the contact index 0, 1 or 2 and selects ContactOneId, ContactTwoId or ContactThreeId;
     * other values save nothing. Only the first JSON object is read, and a malformed reply or
     * missing gcm_regid is printed and leaves the saved id unchanged.
     */
    public ArrayList<Users> parseJSON (String result , int x)
    {
        Log.i( "Information result",result);

        ArrayList<Users> users = new ArrayList<Users>();
        try {
            JSONArray JSON = new JSONArray(result);
            JSONObject json_data;
            json_data = JSON.getJSONObject(0);

            if(x==0)
            {
                savePreferences("ContactOneId", json_data.getString("gcm_regid"));
            }
            if(x==1)
            {
                savePreferences("ContactTwoId", json_data.getString("gcm_regid"));
            }
            if(x==2) {
                savePreferences("ContactThreeId", json_data.getString("gcm_regid"));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return users;
    }
    class HugeWork extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... arg0) {


            // Index order sets the key mapping used by parseJSON; for example, the number at index
            // 1 yields ContactTwoId.
            String [] array = {ContactOnePhone,ContactTwoPhone,ContactThreePhone};

            try {

                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost;

                httppost = new HttpPost(CommonUtilities.serverUrl(c, "/Test/include/getIDs.php"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (int x = 0; x < array.length; x++)
                {
                    try
                    {
                        // A null number throws here and is skipped by the catch below, just like
                        // an empty one.
                        if (!array[x].isEmpty())
                        {   String y = array[x];
                            // Cleared so each request carries exactly one phone field.
                            nameValuePairs.clear();
                            nameValuePairs.add(new BasicNameValuePair("phone",y));

                        }
                        else
                            continue;

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream in = response.getEntity().getContent(); //Get the data in the entity
                    StringBuffer sb = new StringBuffer();
                    int chr;
                    // Reading the body to the end and closing it frees the client's connection for
                    // the next iteration's request.
                    while ((chr = in.read()) != -1) {
                        sb.append((char) chr);
                    }
                    String content = sb.toString();

                    in.close();
                    // An empty or "null" reply leaves that contact's stored id as it was.
                    if (content.equals("") || content.equals("null") || content==null)
                    {
                        Log.i( "HTTP Response",content);
                    } else {
                        Log.i( "HTTP Response",content);
                        parseJSON(content,x);

                    }
                    }
                    catch(Exception e)
                    {
                        // A failure for one contact moves on to the next rather than ending the
                        // run.
                        continue;
                    }
                }

            } catch (Exception e) {
            }
            return null;
        }

    }
}
