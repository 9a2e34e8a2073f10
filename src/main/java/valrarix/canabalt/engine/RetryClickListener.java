/*
 * OK button of the purchase-failure dialog: restarts the purchase with the same owner.
 */
package valrarix.canabalt.engine;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
	final PurchaseListener purchaseListener;
	
	RetryClickListener(PurchaseListener purchaseListener)
	{
		this.purchaseListener = purchaseListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		synchronized (purchaseListener.purchaser)
		{
			// Cleared first, since startPurchase returns false while a purchase is in flight; the
			// lock is reentrant, so startPurchase does not block.
			purchaseListener.purchaser.purchaseInFlight = false;
			purchaseListener.purchaser.startPurchase(purchaseListener.purchaser.pendingPurchaseCallback);
		}
	}
}
