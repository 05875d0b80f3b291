package za.co.braletix.familyalert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The history database of CommentsDataSource: table details, its columns in the order that cursorToComments reads.
public class AndroidDatabase extends SQLiteOpenHelper {

	public AndroidDatabase(Context context) {
		super(context, "familyalert.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table details (id integer primary key autoincrement, emergency text, long text, lat text, "
				+ "datetime text, battery text, phone text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists details");
		onCreate(db);
	}
}
