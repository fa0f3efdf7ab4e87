/*
 * Wraps billing.Store for ownership checks and for a confirm-then-buy dialog. getInstance hands
 * out one shared manager, made on its first call. instrumentGroups holds the product ids that
 * callers check or offer.
 */
package com.fensanex.NotationPad.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fensanex.NotationPad.R;

import billing.Store;

/**
 * The purchase manager: asks the store which products the user owns, and to buy one. The
 * instrument groups after the first are products of their own.
 */
public class UnlockManager {

	/** The product of each instrument group from the second on. */
	public static String[] instrumentGroups = new String[15];

	static {
		// Fills the ids instrumentgroup1 to instrumentgroup15, so index 0 is the product of the
		// second group.
		for (int i = 0; i < instrumentGroups.length; i++) {
			instrumentGroups[i] = "instrumentgroup" + (i + 1);
		}
	}

	private static UnlockManager instance;

	public static UnlockManager getInstance(Context context) {
		// Made lazily on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new UnlockManager();
		}
		return instance;
	}

	public boolean isOwned(String productId) {
		return Store.isOwned(productId);
	}

	/** Offers a product; a purchase that does not go through says so. */
	public void showPurchaseDialog(final Activity activity, final String productId) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.BUY_QUESTION)
				.setPositiveButton(R.string.BUY, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store is called only after BUY is pressed; cancel closes the dialog
						// without calling it.
						Store.purchase(productId, new Store.PurchaseListener() {
							@Override
							public void onPurchase(String productId, boolean bought) {
								// Only a refusal is reported here; a successful purchase shows
								// nothing from this listener.
								if (!bought) {
									Toast.makeText(activity, R.string.PURCHASE_REFUSED, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
