/*
 * Negative-button handler for the purchase-failure dialog: it dismisses the dialog, ends the
 * in-flight purchase on the shared PurchaseManager under its lock, then tells the waiting owner
 * setShowing(false).
 */
package valrarix.canabalt.engine;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final PurchaseListener purchaseListener;
	
	CancelClickListener(PurchaseListener purchaseListener)
	{
		this.purchaseListener = purchaseListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The owner is read before the lock nulls the field, so it can still be notified
		// afterwards.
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
