/*
 * Listener passed to b.a by ReceiptListener's error path. On success it marks a receipt request in
 * flight and sends it again through the manager. Both failure methods end the request, then ready
 * the host if one exists or else unpause the waiting holder, and log the failure.
 */
package valrarix.canabalt.engine;

import android.os.Bundle;
import android.util.Log;

class UuidListener implements tv.ouya.console.api.k<Void>
{
	final ReceiptListener receiptListener;

	UuidListener(ReceiptListener receiptListener)
	{
		this.receiptListener = receiptListener;
	}
	
	@Override
	public void a(Void result)
	{
		synchronized (receiptListener.owner)
		{
			// Set before sending so setHolder and isFreeVersion don't add a second request in the
			// meantime.
			receiptListener.owner.receiptRequestInFlight = true;
		}
		receiptListener.owner.ouya.a(receiptListener.owner.receiptListener);
	}

	@Override
	public void a(int errorCode, String errorMessage, Bundle extData)
	{
		ActivityHolder pending = receiptListener.owner.pendingReceiptCallback;
		synchronized (receiptListener.owner)
		{
			receiptListener.owner.receiptRequestInFlight = false;
			receiptListener.owner.pendingReceiptCallback = null;
		}
		// host.onReady runs here even if retryAllowed is already false, unlike the receipt success
		// path.
		if (null != receiptListener.owner.host)
		{
			receiptListener.owner.retryAllowed = false;
			receiptListener.owner.host.onReady();
		}
		else if (null != pending)
		{
			receiptListener.owner.retryAllowed = false;
			pending.setPaused(false);
		}
		Log.d("CanabaltEngine", "Unable to fetch gamer UUID (error " + errorCode + ": " + errorMessage + ")");
	}

	@Override
	public void a()
	{
		ActivityHolder pending = receiptListener.owner.pendingReceiptCallback;
		synchronized (receiptListener.owner)
		{
			receiptListener.owner.receiptRequestInFlight = false;
			receiptListener.owner.pendingReceiptCallback = null;
		}
		if (null != receiptListener.owner.host)
		{
			receiptListener.owner.retryAllowed = false;
			receiptListener.owner.host.onReady();
		}
		else if (null != pending)
		{
			receiptListener.owner.retryAllowed = false;
			pending.setPaused(false);
		}
		Log.d("CanabaltEngine", "Unable to fetch gamer UUID");
	}

}
