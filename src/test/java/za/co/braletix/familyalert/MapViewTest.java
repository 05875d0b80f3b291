/*
 * Opens MapView with the extras MainActivity sends, for a fixed position and status, and inspects
 * the resulting GoogleMap's markers, circles, camera and map type.
 */
package za.co.braletix.familyalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

public class MapViewTest extends FamilyAlertTestBase {

	GoogleMap open(String name) {
		// The latitude has seven decimals, and the marker test expects six: -26.2041234 becomes
		// -26.204123.
		Intent intent = new Intent(app, MapView.class).putExtra("Name", name).putExtra("Lat", "-26.2041234")
				.putExtra("Long", "28.0473").putExtra("Status", "Emergency 02-01-2026, 05:04");
		MapView screen = Robolectric.buildActivity(MapView.class, intent).setup().get();
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void theMemberIsMarkedWhereTheyAre() {
		put("ContactOneName", "Mom");
		GoogleMap map = open("Mom");
		Marker marker = map.markers.get(0);
		assertEquals(-26.204123, marker.position.latitude, 0);
		assertEquals("Mom", marker.title);
		assertEquals("Emergency 02-01-2026, 05:04", marker.snippet);
		// Without a saved picture, the marker uses the umarker drawable and carries no bitmap.
		assertEquals(R.drawable.umarker, marker.icon.resourceId);
		assertNull(marker.icon.bitmap);
		assertTrue(marker.infoWindowShown);
		assertEquals(15, map.camera.zoom, 0);
		// After half a second the circle's radius is no longer 20, so it changes over time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(20, map.circles.get(0).radius, 0);
	}

	@Test
	public void aMemberWithAPictureHasItOnTheMarker() throws Exception {
		// Written to the file Image_Picker saves for key 2, and Contact2Image below points at it.
		File picture = new File(app.getFilesDir(), "Contact2.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		put("ContactTwoName", "Dad", "Contact2Image", picture.getAbsolutePath());
		Bitmap icon = open("Dad").markers.get(0).icon.bitmap;
		// The 200 pixel picture is drawn at width 160 on the marker.
		assertEquals(160, icon.getWidth());
	}

	@Test
	public void zoomingPastSeventeenShowsTheSatelliteView() {
		GoogleMap map = open("Someone");
		// Zoom 18 switches to satellite and zoom 17 switches back to normal, so satellite shows
		// only above 17.
		map.moveCamera(CameraUpdateFactory.zoomTo(18));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
		map.moveCamera(CameraUpdateFactory.zoomTo(17));
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
	}
}
