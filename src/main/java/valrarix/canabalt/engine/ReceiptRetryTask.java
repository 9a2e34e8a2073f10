/*
 * Polls on the main looper until no receipt request is in flight, then makes its holder the
 * pending one and sends a new request. It reposts itself while GameGlobals.controls is non-null;
 * once that is null it stops polling and unpauses the holder.
 */
package valrarix.canabalt.engine;

import android.os.Handler;

class ReceiptRetryTask implements Runnable
{
	final PurchaseManager owner;
	private final ActivityHolder callback;
	private final Handler handler;
	
	ReceiptRetryTask(PurchaseManager owner, ActivityHolder callback, Handler handler)
	{
		this.owner = owner;
		this.callback = callback;
		this.handler = handler;
	}
	
	@Override
	public void run()
	{
		boolean inFlight = false;
		synchronized (owner)
		{
			inFlight = owner.receiptRequestInFlight;
		}
		if (!inFlight)
		{
			synchronized (owner)
			{
				owner.pendingReceiptCallback = callback;
				owner.receiptRequestInFlight = true;
				owner.ouya.a(owner.receiptListener);
			}
		}
		else if (null != GameGlobals.controls)
		{
			handler.post(this);
		}
		else
		{
			if (null != callback)
				callback.setPaused(false);
			owner.pendingReceiptCallback = null;
		}
	}
}
