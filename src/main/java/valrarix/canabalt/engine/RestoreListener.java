/*
 * Listener passed to b.a by PurchaseListener. On success it runs checkOwnership; on either failure
 * it logs, clears purchaseInFlight and pendingPurchaseCallback under the manager's lock, then
 * tells the captured owner setShowing(false).
 */
package valrarix.canabalt.engine;

import android.os.Bundle;
import android.util.Log;

class RestoreListener implements tv.ouya.console.api.k<Void>
{
	final PurchaseListener purchaseListener;
	
	RestoreListener(PurchaseListener purchaseListener)
	{
		this.purchaseListener = purchaseListener;
	}

	@Override
	public void a(Void result)
	{
		// checkOwnership restarts the purchase only if j.a returns canabalt_full.
		purchaseListener.purchaser.checkOwnership();
	}

	@Override
	public void a(int errorCode, String errorMessage, Bundle extData)
	{
		Log.d("CanabaltEngine", "Unable to make purchase (error " + errorCode + ": " + errorMessage + ")");

		ActivityOwner owner = purchaseListener.purchaser.pendingPurchaseCallback;
		synchronized (purchaseListener.purchaser)
		{
			purchaseListener.purchaser.purchaseInFlight = false;
			purchaseListener.purchaser.pendingPurchaseCallback = null;
		}
		if (null != owner)
			owner.setShowing(false);
	}

	@Override
	public void a()
	{
		Log.d("CanabaltEngine", "Unable to make purchase");

		ActivityOwner owner = purchaseListener.purchaser.pendingPurchaseCallback;
		synchronized (purchaseListener.purchaser)
		{
			purchaseListener.purchaser.purchaseInFlight = false;
			purchaseListener.purchaser.pendingPurchaseCallback = null;
		}
		if (null != owner)
			owner.setShowing(false);
	}

}
