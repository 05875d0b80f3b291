/*
 * Runs a pick-then-crop sequence through activity results. onCreate opens an image chooser, the
 * PICK_IMAGE result keeps the Uri in picked and calls crop, and the CROP_IMAGE result hands the
 * returned bitmap to save. crop asks the user to choose when several croppers exist and skips
 * cropping when there are none. save writes a PNG named after key and records its path in the
 * shared preferences file that MainActivity also reads.
 */
package za.co.braletix.familyalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// Picks a member's picture (extra "key" 1, 2 or 3), crops it, and saves its path under Contact<key>Image.
public class Image_Picker extends Activity {
	static final int PICK_IMAGE = 1, CROP_IMAGE = 2;
	String key;
	Uri picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra("key");
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(Intent.createChooser(pick, "Choose a picture"), PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result at either step ends the screen, leaving any stored image
		// path as it was.
		if (resultCode != RESULT_OK || data == null) {
			finish();
		} else if (requestCode == PICK_IMAGE) {
			picked = data.getData();
			crop();
		} else if (requestCode == CROP_IMAGE) {
			// The cropper hands back the bitmap itself in the "data" extra, because the crop
			// intent sets return-data.
			save((Bitmap) data.getExtras().getParcelable("data"));
		}
	}

	void crop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picked, "image/*");
		// Requests a square crop scaled to 200 by 200, with the bitmap returned in the result.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		PackageManager pm = getPackageManager();
		final List<CropOption> options = new ArrayList<CropOption>();
		// Each activity that answers the crop intent gets its own copy of the intent aimed
		// explicitly at it, so the chosen one is started directly.
		for (ResolveInfo res : pm.queryIntentActivities(intent, 0)) {
			CropOption option = new CropOption();
			option.title = res.activityInfo.loadLabel(pm);
			option.icon = res.activityInfo.loadIcon(pm);
			option.appIntent = new Intent(intent);
			option.appIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
			options.add(option);
		}
		// With no cropper, the picked image is decoded whole and saved uncropped; an exception
		// while opening the stream just ends the screen.
		if (options.isEmpty()) {
			try {
				save(BitmapFactory.decodeStream(getContentResolver().openInputStream(picked)));
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} else if (options.size() == 1) {
			startActivityForResult(options.get(0).appIntent, CROP_IMAGE);
		} else {
			CharSequence[] titles = new CharSequence[options.size()];
			for (int x = 0; x < titles.length; x++) {
				titles[x] = options.get(x).title;
			}
			// With several croppers, the user picks one by its label; cancelling the dialog ends
			// the screen.
			new AlertDialog.Builder(this).setTitle("Crop with").setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(options.get(which).appIntent, CROP_IMAGE);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	}

	void save(Bitmap picture) {
		// The raw key goes into both names, e.g. key "2" writes Contact2.png and sets
		// Contact2Image.
		File file = new File(getFilesDir(), "Contact" + key + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			SharedPreferences sharedPreferences = getSharedPreferences("myPrefs_capture_gps_per_hour", MODE_MULTI_PROCESS);
			sharedPreferences.edit().putString("Contact" + key + "Image", file.getAbsolutePath()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
