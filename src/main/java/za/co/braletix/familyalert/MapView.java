/*
 * Shows one contact's reported position on a map with a pulsing circle around it. The contact's
 * name, coordinates and status arrive as string extras on the launching intent. Saved contact
 * names and image paths come from shared preferences, and must be loaded first because the marker
 * choice compares against them. A contact whose name matches a saved one with an image path gets a
 * marker built by overlay; anyone else gets the default icon. An endless ValueAnimator drives the
 * circle until onDestroy cancels it, and a camera listener flips between normal and satellite
 * tiles at zoom 17.
 */
package za.co.braletix.familyalert;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class MapView extends FragmentActivity {
	private GoogleMap map;
	GoogleMapOptions options;
	ValueAnimator vAnimator;
	public Marker marker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);
		// Fills the name and image fields that the marker branch below compares against, so it has
		// to run before that branch.
		loadSavedPreferences();
		
		Intent intent=getIntent();
		String Name = intent.getStringExtra("Name");
		// Lat and Long are parsed with Double.parseDouble below, so a missing or non-numeric extra
		// throws out of onCreate.
		String Long=intent.getStringExtra("Long");
		String Lat=intent.getStringExtra("Lat");
		String Status=intent.getStringExtra("Status");
		
		try {
		    // Any failure here is swallowed and map setup carries on.
		    MapsInitializer.initialize(this.getApplicationContext());
		} catch (Exception e) {
		}
		options = new GoogleMapOptions();
		options.mapType(GoogleMap.MAP_TYPE_NORMAL)
			.compassEnabled(true)
	        .zoomControlsEnabled(true)
	        .rotateGesturesEnabled(true)
	        .tiltGesturesEnabled(true)
	        .zoomGesturesEnabled(true);
		
		 // The circle shares the marker's rounded centre; its 20 m radius only lasts until the
		 // first animator frame rewrites it.
		 CircleOptions circleOptions = new CircleOptions()
			    .center(new LatLng(round(Double.parseDouble(Lat),6), round(Double.parseDouble(Long),6)))
			    .radius(20); // In meters
		// Both coordinates are rounded to six decimals, e.g. 12.3456789 becomes 12.345679.
		LatLng position = new LatLng(round(Double.parseDouble(Lat),6), round(Double.parseDouble(Long),6));
		map = ((SupportMapFragment) getSupportFragmentManager()
	            .findFragmentById(R.id.map)).getMap();
		// The first saved contact whose name matches and whose image path is non-empty gets an
		// image marker; a match with an empty path falls through to the default icon.
		if(Name.equals(name_one) && !image_one.equals("")){
		marker = map.addMarker(new MarkerOptions()
			.position(position)
			.title(""+Name)
			.snippet(""+Status)
			.icon(BitmapDescriptorFactory.fromBitmap(overlay(image_one))));
		}else if(Name.equals(name_two) && !image_two.equals("")){
			marker = map.addMarker(new MarkerOptions()
			.position(position)
			.title(""+Name)
			.snippet(""+Status)
			.icon(BitmapDescriptorFactory.fromBitmap(overlay(image_two))));
		}else if(Name.equals(name_three) && !image_three.equals("")){
			marker = map.addMarker(new MarkerOptions()
			.position(position)
			.title(""+Name)
			.snippet(""+Status)
			.icon(BitmapDescriptorFactory.fromBitmap(overlay(image_three))));
		}else{
			marker = map.addMarker(new MarkerOptions()
			.position(position)
			.title(""+Name)
			.snippet(""+Status)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.umarker)));
		}
		// Opens the info window at once so the name and status show without a tap.
		marker.showInfoWindow();
		// Jumps straight to zoom 15, then animateCamera runs a 2000 ms zoom to that same level.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		map.setIndoorEnabled(false);
		
		final Circle circle = map.addCircle(circleOptions);
		// The int range 0..100 is never read. The listener uses the interpolated fraction, so each
		// 1000 ms cycle grows the radius from 0 to 25 m with easing, e.g. fraction 0.5 gives 12.5
		// m, then restarts at 0.
		vAnimator = new  ValueAnimator();
		vAnimator.setRepeatCount(ValueAnimator.INFINITE);
	    vAnimator.setRepeatMode(ValueAnimator.RESTART);
	    vAnimator.setIntValues(0, 100);
	    vAnimator.setDuration(1000);
	    vAnimator.setEvaluator(new IntEvaluator());
	    vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	    vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    @Override
	    public void onAnimationUpdate(ValueAnimator valueAnimator) {
	        float animatedFraction = valueAnimator.getAnimatedFraction();
	        circle.setRadius(25*animatedFraction);
	    }
	    });
	    vAnimator.start();
	    
	    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
		   // Starts at -1 so the first callback always counts as a change.
		   private float currentZoom = -1;
		   
			public void onCameraChange(CameraPosition pos) {
			   if (pos.zoom != currentZoom){
		      	currentZoom = pos.zoom;
		      	// Switch to satellite view when zoomed in close
		      	if(currentZoom>17){
		    	  map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		      	}
		      	if(currentZoom<=17){
		    	  map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		      	}
		      }
			   }
			});
	}
	
	/**
	 * Converts the exact binary value of the double to BigDecimal and rounds half away from zero,
	 * e.g. round(2.5, 0) is 3.0 and round(-2.5, 0) is -3.0; negative places are rejected.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	/**
	 * Filled by loadSavedPreferences, with empty strings for unset keys, so none is null after it
	 * runs.
	 */
	String name_one,name_two,name_three,image_one,image_three,image_two;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
		// Finishing leads to onDestroy, which stops the animator.
		this.finish();
    }
	
	@Override
	protected void onDestroy() {
		// Without this the infinite animator keeps resizing the circle after the activity is gone.
		vAnimator.cancel();
		super.onDestroy();
	}
	
	private void loadSavedPreferences() {

		// This is the same preferences file that MyReceiver reads contact details from.
		SharedPreferences sharedPreferences = MapView.this.getApplicationContext()
				.getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS);
			
			name_one = sharedPreferences.getString("ContactOneName", "");
			name_two = sharedPreferences.getString("ContactTwoName", "");
			name_three = sharedPreferences.getString("ContactThreeName", "");
			
			image_one=sharedPreferences.getString("Contact1Image", "");
			image_two=sharedPreferences.getString("Contact2Image", "");
			image_three=sharedPreferences.getString("Contact3Image", "");
		}
	
	/**
	 * Draws the marker drawable onto a blank bitmap of its size and config. It then draws the
	 * image at path x over it, scaled to 120 by 100 px with its top-left at (20, 20). If the file
	 * cannot be decoded, the plain default marker bitmap is returned instead.
	 */
	private Bitmap overlay(String x) {
		Bitmap bmp1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.marker);
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		
		File image = new File(x);
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap picture = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
		if (picture == null) {
			return BitmapFactory.decodeResource(this.getResources(), R.drawable.umarker);
		}
		Bitmap bmp2 = Bitmap.createScaledBitmap(picture, 120, 100, true);
		
		Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, 20, 20, null);
	    
		return bmOverlay;
	}

}
