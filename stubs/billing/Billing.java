// Stand-in for the app store's billing service (not rebuilt here): it sells nothing and always answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;

public final class Billing {
	public static final String SUBSCRIPTION = "familyalert.subscription";

	public static boolean isSubscribed(Context context, String product) {
		return false;
	}

	public static boolean subscribe(Activity activity, String product) {
		return false;
	}
}
