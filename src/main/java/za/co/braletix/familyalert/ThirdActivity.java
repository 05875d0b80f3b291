/*
 * Shows a menu screen of four buttons set in a font from the app's assets. Each button opens
 * another activity, a web page or a share sheet. The saved userType is read from the shared
 * preferences file in onCreate and logged.
 */
package za.co.braletix.familyalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class ThirdActivity extends Activity
{

    /**
     * Never null here, because loadSavedPreferences supplies a default.
     */
    String userType;
    Button sub;
    Button tell;
    Button monitor,about;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);
        // Must run before the log call below, which prints userType.
        loadSavedPreferences();
        // Expects fb.ttf in the assets folder; createFromAsset throws if it is absent.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fb.ttf");
        sub=(Button) findViewById(R.id.button7);
        sub.setTypeface(tf);
        tell=(Button) findViewById(R.id.button8);
        tell.setTypeface(tf);
        monitor=(Button) findViewById(R.id.button4);
        monitor.setTypeface(tf);
        about=(Button) findViewById(R.id.button10);
        about.setTypeface(tf);

        Log.i("UserType", userType);

        sub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(v.getContext(), subscription.class);
                // Request code 0 is used for both the subscription and Contacts launches.
                startActivityForResult(myIntent, 0);
            }
        });
        monitor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(v.getContext(), Contacts.class);
                startActivityForResult(myIntent, 0);
            }
        });

        about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Opens the info page in whichever app handles web links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.safetyapps.example/child/"));
                startActivity(browserIntent);
            }
        });

        tell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends a plain-text promotional message through the system chooser, so the user
                // picks the app to share with.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String about = "Family Alert, the family safety app. \nKeep your family safe and your mind at peace. \nGet Family Alert Today.\nInfo :www.safetyapps.example/info  \nDownload : www.safetyapps.example/download";

                shareIntent.putExtra(Intent.EXTRA_TEXT, about);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });
    }

    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
        userType = sharedPreferences.getString("userType", "2131361937");

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_third, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the default handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
