/*
 * Wraps the SQLite "details" table of alert records, each holding a phone, an emergency label,
 * coordinates, a battery value and a timestamp, through the AndroidDatabase helper. open() must
 * run first, because every insert and query goes through the database field it sets.
 * createComments writes rows. They are read back as a full list, as 20-slot newest-first arrays,
 * or one row by id. Three private converters turn a cursor row into a tracks object, and each
 * assumes its own column layout.
 */
package za.co.braletix.familyalert;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private AndroidDatabase dbHelper;
	/**
	 * Projection order for every query that passes it: index 0 id, 1 phone, 2 emergency, 3 lat, 4
	 * long, 5 battery, 6 datetime. The converters read columns by these positions.
	 */
	private String[] allColumns = { "id", "phone", "emergency", "lat", "long",
			"battery","datetime" };
	/**
	 * Set by SetValues and left open, so the caller must close it.
	 */
	public Cursor cursor;
	public CommentsDataSource(Context context) {
		dbHelper = new AndroidDatabase(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public tracks createComments(String phone,int emergency,String map,String location,
			String datetime,String battery) {
		ContentValues values = new ContentValues();
		 values.put("phone", phone);
		 // Only 1 gives the "Emergency" label; any other value, such as 0 or 2, stores "Location
		 // Update".
		 if(emergency==1){
			 values.put("emergency", "Emergency");
		 }else{
			 values.put("emergency", "Location Update");
		 }
		 
		  values.put("lat", location);
		  values.put("long", map);
		  values.put("battery", battery);
		  values.put("datetime", datetime);
		// The row is read back by the returned rowid so the caller gets its stored id. The tracks
		// returned carries the emergency label as its comment, read from index 2.
		long insertId = database.insert("details", null,
				values);
		Cursor cursor = database.query("details", allColumns,
				"id = " + insertId, null, null, null, null);
		
		cursor.moveToFirst();
		tracks newComment = cursorToComment(cursor);
		cursor.close();

		return newComment;
	}
	public void deleteComment(tracks comment) {
		long id = comment.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("details", "id" + " = " + id, null);
	}
	public void SetValues(){
		// Aliases rowid as _id, the column name Android cursor adapters require, and lists the
		// newest row first.
		cursor = database.rawQuery("Select rowid _id,* from details ORDER BY rowid desc", null);
		
		
	}
	public String[] GetTitle(){
		// The array is fixed at 20 entries, and the same holds in the three getters below. With 3
		// rows, slots 0–2 are filled newest first and slots 3–19 stay null. Rows past the
		// twentieth are stepped over but not converted.
		String[] comments = new String[20];
		int x=0;
		Cursor cursor = database.query("details", allColumns, null, null, null, null, "id DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(x<20){
				tracks comment = cursorToComment(cursor);
				// The comment here is the emergency column, index 2 of allColumns.
				comments[x] = comment.getComment();
				
				x++;
				
			}
			
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}
	public String[] GetPhones(){
		String[] comments = new String[20];
		int x=0;
		Cursor cursor = database.query("details", allColumns, null, null, null, null, "id DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(x<20){
				tracks comment = cursorToComment(cursor);
				comments[x] = comment.getPhone();
				
				x++;
				
			}
			
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}
	public String[] GetDate(){
		String[] comments = new String[20];
		int x=0;
		Cursor cursor = database.query("details", allColumns, null, null, null, null, "id DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(x<20){
				tracks comment = cursorToComment(cursor);
				comments[x] = comment.getDateTime();
				
				x++;
				
			}
			
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}
	public String[] GetIds(){
		String[] comments = new String[20];
		int x=0;
		Cursor cursor = database.query("details", allColumns, null, null, null, null, "id DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(x<20){
				tracks comment = cursorToComment(cursor);
				// Appending "" turns the long id into its decimal string.
				comments[x] = comment.getId()+"";
				
				x++;
				
			}
			
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}
	public List<tracks> getAll() {
	    List<tracks> comments = new ArrayList<tracks>();

	    Cursor cursor = database.query("details", allColumns, null, null, null, null, "id DESC");

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      // cursorTo copies column 6, the datetime, into the comment, so each entry carries only
	      // an id and a timestamp.
	      tracks comment = cursorTo(cursor);
	      comments.add(comment);
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return comments;
	  }

	public tracks getData(String id){
		// Returned with no fields set when no row has that id.
		tracks comments = new tracks();

	    // Unlike the other reads, this selects *, so the indexes in cursorToComments follow the
	    // table's declared column order rather than allColumns.
	    Cursor cursor = database.rawQuery("select * from details where id = ?", new String[] { id });

	    if (cursor != null) {
	    	if (cursor.moveToFirst())
		     comments = cursorToComments(cursor);
	    	cursor.close();
		}
	   
	    return comments;
	}
	private tracks cursorToComments(Cursor cursor) {
		    	tracks comment = new tracks();
	    	comment.setId(cursor.getLong(0));
		    comment.setLong(cursor.getString(2));
		    comment.setLat(cursor.getString(3));
		    comment.setDateTime(cursor.getString(4));
		    comment.setEmergency(cursor.getString(1));
		    comment.setPhone(cursor.getString(6));
		    comment.setBattery(cursor.getString(5));
		    return comment;
		  }
	private tracks cursorToComment(Cursor cursor) {
		    	tracks comment = new tracks();
		    	comment.setId(cursor.getLong(0));
			    comment.setDateTime(cursor.getString(6));
			    comment.setComment(cursor.getString(2));
			    comment.setPhone(cursor.getString(1));
			    return comment;
		  }
	private tracks cursorTo(Cursor cursor) {
	  tracks comment = new tracks();
	    comment.setId(cursor.getLong(0));
	    String setting = cursor.getString(6);
	    comment.setComment(setting);
	    return comment;
	  }
}
