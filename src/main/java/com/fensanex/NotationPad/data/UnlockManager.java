package com.fensanex.NotationPad.data;

import android.app.Activity;
import android.content.Context;

/**
 * The purchase manager: which products the user owns, and the way to buy one.
 */
public class UnlockManager {

	private static UnlockManager instance;

	public static UnlockManager getInstance(Context context) {
		if (instance == null) {
			instance = new UnlockManager();
		}
		return instance;
	}

	public void showPurchaseDialog(Activity activity, String productId) {
	}
}
