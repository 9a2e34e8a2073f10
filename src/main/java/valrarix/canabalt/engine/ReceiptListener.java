/*
 * Handles the result of a receipt request from PurchaseManager. On a response it requires key and
 * iv fields, parses the receipt list with the manager's public key, sets notPurchased from whether
 * any receipt names canabalt_full, saves it and ends the request, then readies the host once or
 * pauses the holder that asked. On an error it may pass the error to b.a with UuidListener;
 * otherwise it ends the request and resumes whoever waited.
 */
package valrarix.canabalt.engine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.Receipt;

class ReceiptListener extends CancelIgnoringOuyaResponseListener<String>
{
	final PurchaseManager owner;
	
	ReceiptListener(PurchaseManager owner)
	{
		this.owner = owner;
	}
	
	public void a(String json)
	{
		List<Receipt> receiptList = null;
		tv.ouya.console.api.e parser = new tv.ouya.console.api.e();
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("key") && jsonObject.has("iv"))
			{
				receiptList = parser.a(jsonObject, owner.publicKey);
			}
			else
			{
				throw new IllegalStateException("Receipt response is not encrypted");
			}
		}
		catch (Exception e)
		{
			// Any failure, including the missing-fields case, is rethrown wrapped in a
			// RuntimeException rather than reported through the error method.
			throw new RuntimeException(e);
		}

		Log.d("CanabaltEngine", "Returned [" + receiptList.size() + "] receipts");
		
		synchronized (owner)
		{
			// Reset to true and cleared only by a matching receipt, so an empty list, or one
			// without canabalt_full, marks the game unpurchased.
			owner.notPurchased = true;
			for (Receipt r : receiptList)
			{
				Log.d("CanabaltEngine", "You have purchased: " + r.a());
				if (TextUtils.equals(r.a(), "canabalt_full"))
					owner.notPurchased = false;
			}
		}
		owner.savePurchaseState(!owner.notPurchased);
		owner.receiptsChecked = true;
		ActivityHolder pending = owner.pendingReceiptCallback;
		synchronized (owner)
		{
			owner.receiptRequestInFlight = false;
			owner.pendingReceiptCallback = null;
		}
		// The first completion readies the host; later completions call setPaused(true) on the
		// holder that asked.
		if (null != owner.host && owner.retryAllowed)
		{
			owner.retryAllowed = false;
			owner.host.onReady();
		}
		else if (null != pending)
		{
			owner.retryAllowed = false;
			pending.setPaused(true);
		}
	}
	
	@Override
	public void a(int errorCode, String errorMessage, Bundle extData)
	{
		Log.d("CanabaltEngine", "Receipt error: [" + errorMessage + "]");
		Activity activity = null;
		// The activity comes from the host only while its first onReady is still due, otherwise
		// from the waiting holder.
		if (null != owner.host && owner.retryAllowed)
		{
			activity = owner.host.getActivity();
		}
		else if (null != owner.pendingReceiptCallback)
		{
			activity = owner.pendingReceiptCallback.getActivity();
		}
	
		if (null != activity)
		{
			// When b.a returns false the request ends now: host.onReady runs if a host exists,
			// even with retryAllowed already false; otherwise the holder resumes.
			if (!tv.ouya.console.api.b.a(activity, errorCode, errorMessage, extData, ReceiptRequest, new UuidListener(this)))
			{
				ActivityHolder pending = owner.pendingReceiptCallback;
				synchronized (owner)
				{
					owner.receiptRequestInFlight = false;
					owner.pendingReceiptCallback = null;
				}
				if (null != owner.host)
				{
					owner.retryAllowed = false;
					owner.host.onReady();
				}
				else if (null != pending)
				{
					owner.retryAllowed = false;
					pending.setPaused(false);
				}
			}
		}
		else
		{
			ActivityHolder pending = owner.pendingReceiptCallback;
			synchronized (owner)
			{
				owner.receiptRequestInFlight = false;
				owner.pendingReceiptCallback = null;
			}
			if (null != owner.host)
			{
				owner.retryAllowed = false;
				owner.host.onReady();
			}
			else if (null != pending)
			{
				owner.retryAllowed = false;
				pending.setPaused(false);
			}
		}
	}
	
	/**
	 * Request code 2001 is handed to b.a and matched in PurchaseManager.onActivityResult.
	 */
	final static int ReceiptRequest = 2001;
}
