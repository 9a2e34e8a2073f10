/*
 * Handles the outcome of a purchase sent by PurchaseManager.startPurchase. a(String) accepts a
 * response only if it has key and iv fields and the value parsed from it is a uuid still in
 * pendingPurchases; it then marks the game purchased, saves that state and shows the owner. Every
 * rejection goes to a(int, String, Bundle), which either passes the error to b.a, finishes code
 * 2023 with setShowing(true), or offers a retry or cancel dialog. The terminal paths clear
 * purchaseInFlight and pendingPurchaseCallback under the manager's lock before notifying the
 * captured owner.
 */
package valrarix.canabalt.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseListener implements tv.ouya.console.api.k<String>
{
	final PurchaseManager purchaser;
	
	PurchaseListener(PurchaseManager purchaser)
	{
		this.purchaser = purchaser;
	}
	
	@Override
	public void a(String json)
	{
		try
		{
			tv.ouya.console.api.e parser = new tv.ouya.console.api.e();
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("key") && jsonObject.has("iv"))
			{
				String uuid = parser.b(jsonObject, purchaser.publicKey);
				
				boolean listed;
				// The check and the removal share one lock, so a uuid is accepted at most once; a
				// repeated response for the same uuid fails the contains test.
				synchronized (purchaser.pendingPurchases)
				{
					listed = purchaser.pendingPurchases.contains(uuid);
					purchaser.pendingPurchases.remove(uuid);
				}
				if (!listed)
				{
					a(3004, "Purchased product not in list of outstanding purchases", Bundle.EMPTY);
					return;
				}
			}
			else
			{
				a(3004, "Purchase response is not encrypted", Bundle.EMPTY);
				return;
			}
		}
		catch (ParseException e)
		{
			a(3004, e.getMessage(), Bundle.EMPTY);
			return;
		}
		catch (JSONException e)
		{
			a(3004, e.getMessage(), Bundle.EMPTY);
			return;
		}
		catch (IOException e)
		{
			a(3004, e.getMessage(), Bundle.EMPTY);
			return;
		}
		catch (GeneralSecurityException e)
		{
			a(3004, e.getMessage(), Bundle.EMPTY);
			return;
		}
		
		// The owner is captured before the lock nulls the field, and it is notified outside the
		// lock.
		ActivityOwner owner = purchaser.pendingPurchaseCallback;
		synchronized (purchaser)
		{
			purchaser.purchaseInFlight = false;
			purchaser.pendingPurchaseCallback = null;
			// notPurchased is cleared first, so savePurchaseState stores true.
			purchaser.notPurchased = false;
			purchaser.savePurchaseState(!purchaser.notPurchased);
		}
		if (null != owner)
			owner.setShowing(true);
	}

	@Override
	public void a(int errorCode, String errorMessage, Bundle extData)
	{
		tv.ouya.console.api.j.a(GameGlobals.appContext, "canabalt_full");
	
		Activity activity = null;
		if (null != purchaser.pendingPurchaseCallback)
			activity = purchaser.pendingPurchaseCallback.getActivity();
		if (null != activity)
		{
			boolean showDialog = true;
			// A true result from b.a suppresses the dialog; RestoreListener and request code
			// PurchaseRequest are passed to it.
			if (tv.ouya.console.api.b.a(activity, errorCode, errorMessage, extData, PurchaseRequest, new RestoreListener(this)))
				showDialog = false;
			else if (2023 == errorCode)
			{
				// Error 2023 ends the purchase with setShowing(true) but does not change or save
				// the purchase flag, and shows no dialog.
				ActivityOwner owner = purchaser.pendingPurchaseCallback;
				synchronized (purchaser)
				{
					purchaser.purchaseInFlight = false;
					purchaser.pendingPurchaseCallback = null;
				}
				if (null != owner)
					owner.setShowing(true);
				showDialog = false;
			}
			
			if (showDialog)
			{
				// OK retries through RetryClickListener and Cancel ends through
				// CancelClickListener; purchaseInFlight stays true while the dialog is up, so
				// other startPurchase calls return false.
				new AlertDialog.Builder(activity)
					.setTitle("Purchasing")
					.setMessage("Unfortunately, your purchase failed [error code " + errorCode + " (" + errorMessage + ")]. Would you like to try again?")
					.setPositiveButton(android.R.string.ok, new RetryClickListener(this))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
					.show();
			}
		}
		else
		{
			// Without an activity no dialog can be built, so the purchase ends with
			// setShowing(false).
			ActivityOwner owner = purchaser.pendingPurchaseCallback;
			synchronized (purchaser)
			{
				purchaser.purchaseInFlight = false;
				purchaser.pendingPurchaseCallback = null;
			}
			if (null != owner)
				owner.setShowing(false);
		}
	}

	@Override
	public void a()
	{
		ActivityOwner owner = purchaser.pendingPurchaseCallback;
		synchronized (purchaser)
		{
			purchaser.purchaseInFlight = false;
			purchaser.pendingPurchaseCallback = null;
		}
		if (null != owner)
			owner.setShowing(false);
	}

	/**
	 * Request code 2002 is handed to b.a and matched in PurchaseManager.onActivityResult, separate
	 * from ReceiptListener's 2001.
	 */
	final static int PurchaseRequest = 2002;
}
