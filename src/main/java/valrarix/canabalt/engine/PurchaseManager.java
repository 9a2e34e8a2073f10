/*
 * Platform implementation that tracks whether the full version is owned and drives the receipt and
 * purchase requests through the ouya field. The constructor loads an RSA public key from the
 * assets, seeds notPurchased from an encrypted flag in shared preferences keyed by the device's
 * ANDROID_ID, and, if the key loaded, sends an initial receipt request. ReceiptListener,
 * PurchaseListener and their helper listeners write back into the package-private flags here,
 * usually inside blocks synchronized on this object. It also maps gamepad key codes to the dpad,
 * select and menu roles.
 */
package valrarix.canabalt.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import valrarix.canabalt.AesHelper;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import tv.ouya.console.api.Purchasable;

public class PurchaseManager extends Platform
{
	/**
	 * Each listener is created once and reused for every request; each reads and writes this
	 * object's fields directly.
	 */
	final tv.ouya.console.api.k<String> receiptListener = new ReceiptListener(this);
	final tv.ouya.console.api.k<String> purchaseListener = new PurchaseListener(this);

	final PlatformCallbacks host;
	private final String androidId;
	final tv.ouya.console.api.f ouya;
	
	/**
	 * uuids of purchase requests sent and not yet answered; guarded by locking the list itself,
	 * not this object.
	 */
	final List pendingPurchases;
	/**
	 * Starts true and is cleared only when a receipt or a purchase response names canabalt_full;
	 * isFreeVersion returns it.
	 */
	boolean notPurchased = true;
	/**
	 * Cleared once host.onReady has run; the receipt success path and onActivityResult call
	 * onReady only while it is true, after which success notifies the pending holder instead.
	 */
	boolean retryAllowed = true;
	boolean receiptsChecked = false;
	final PublicKey publicKey;
	
	/**
	 * Holder waiting on the receipt request in flight; receiptRequestInFlight keeps setHolder and
	 * isFreeVersion from sending a second request.
	 */
	ActivityHolder pendingReceiptCallback = null;
	boolean receiptRequestInFlight = false;
	
	/**
	 * Owner to notify when the current purchase ends; purchaseInFlight makes startPurchase refuse
	 * overlapping purchases.
	 */
	ActivityOwner pendingPurchaseCallback = null;
	boolean purchaseInFlight = false;
	
	public PurchaseManager(PlatformCallbacks host)
	{
		super(null);
		ouya = tv.ouya.console.api.f.a();
		pendingPurchases = new ArrayList();
		
		this.host = host;
		// ANDROID_ID serves as the key given to AesHelper for the stored purchase flag.
		androidId = Settings.Secure.getString(GameGlobals.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		ouya.a(GameGlobals.appContext, "YOUR-OUYA-DEVELOPER-ID");
		// The cached flag gives a starting value before any receipts arrive; it is false when
		// missing or unreadable.
		notPurchased = !isFullVersionUnlocked();
		
		PublicKey key = null;
		try
		{
			// The asset is read twice: the first pass only counts bytes to size keyBytes, then
			// reset rewinds and the second pass copies 512-byte chunks; for a 294-byte file,
			// keyBytes is 294 long.
			InputStream keyInput = GameGlobals.appContext.getAssets().open("security/key.der");
			int keySize = 0;
			int keyRead;
			byte[] keyData = new byte[512];
			while ((keyRead = keyInput.read(keyData, 0, 512)) > 0)
			{
				keySize += keyRead;
			}
			byte[] keyBytes = new byte[keySize];
			keyInput.reset();
			keySize = 0;
			while ((keyRead = keyInput.read(keyData, 0, 512)) > 0)
			{
				for (int i = 0; i < keyRead; i++)
				{
					keyBytes[keySize + i] = keyData[i];
				}
				keySize += keyRead;
			}
			// The bytes are parsed as an X.509-encoded RSA public key; any failure leaves
			// publicKey null, which makes startPurchase refuse and setHolder skip receipt
			// requests.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(keySpec);				
		}
		catch (Exception e)
		{
			key = null;
			Log.e("CanabaltEngine", "Unable to create encryption key", e);
		}
		publicKey = key;	

		if (publicKey != null)
		{
			Log.d("CanabaltEngine", "Requesting receipts");
			// The request is marked in flight under the lock so setHolder and isFreeVersion don't
			// send a duplicate.
			synchronized (this)
			{
				receiptRequestInFlight = true;
				ouya.a(receiptListener);
			}
		}
		else if (null != host)
		{
			// Without a key no receipt request is sent here, so the host is readied at once and
			// retryAllowed cleared so the success path and onActivityResult skip onReady later.
			retryAllowed = false;
			host.onReady();
		}

		tv.ouya.console.api.c.a(GameGlobals.appContext);
	}
	
	@Override
	public void shutdown()
	{
		ouya.b();
		super.shutdown();
	}
	
	/**
	 * Stores "true" or "false" encrypted with androidId; if encryption throws or yields an empty
	 * string, nothing is written and the previous value stays.
	 */
	void savePurchaseState(boolean purchased)
	{
		String serializedState = String.valueOf(purchased);
		String encrypted = "";
		try
		{
			encrypted = AesHelper.encryptString(androidId, serializedState);
		}
		catch (Exception e)
		{}
		
		if (!TextUtils.isEmpty(encrypted))
		{
			SharedPreferences prefs = GameGlobals.appContext.getSharedPreferences("ApplicationPrefs", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("canabalt_full", encrypted);
			edit.commit();
		}
	}

	/**
	 * D-pad, left shoulder, left trigger and left stick press count as directional.
	 */
	private static boolean isDirectionalKey(int keycode)
	{
		switch (keycode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_L2:
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A, X, Y plus right shoulder, right trigger and right stick press count as actions; B is not
	 * included, since isMenuKey uses it.
	 */
	private static boolean isActionKey(int keycode)
	{
		switch (keycode)
		{
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_R2:
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			return true;
		default:
			return false;
		}
	}

	private static boolean isGameKey(int keycode)
	{
		return isDirectionalKey(keycode) || isActionKey(keycode);
	}
	
	/**
	 * Runs with this object's lock held; only when j.a returns canabalt_full is purchaseInFlight
	 * cleared and the purchase restarted with the same owner.
	 */
	final synchronized void checkOwnership()
	{
		String purchase = tv.ouya.console.api.j.a(GameGlobals.appContext);
		if (TextUtils.equals(purchase, "canabalt_full"))
		{
			purchaseInFlight = Boolean.valueOf(false);
			startPurchase(pendingPurchaseCallback);
		}
	}
	
	/**
	 * Returns true only when the stored value decrypts to text that parses as true; a missing,
	 * undecryptable or empty value gives false. Boolean.parseBoolean ignores case, so "TRUE" is
	 * true and "yes" is false.
	 */
	private boolean isFullVersionUnlocked()
	{
		SharedPreferences prefs = GameGlobals.appContext.getSharedPreferences("ApplicationPrefs", Context.MODE_MULTI_PROCESS);
		String cached = prefs.getString("canabalt_full", "");
		if (!TextUtils.isEmpty(cached))
		{
			String decrypted = "";
			try
			{
				decrypted = AesHelper.decryptString(androidId, cached);
			}
			catch (Exception e)
			{}
			if (!TextUtils.isEmpty(decrypted))
			{
				try
				{
					return Boolean.parseBoolean(decrypted);
				}
				catch (Exception e)
				{
					
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The parameter host shadows the PlatformCallbacks field. With a key loaded: no request in
	 * flight starts one for this holder; a request in flight for another holder posts
	 * ReceiptRetryTask on the main looper to wait its turn; a request in flight with no holder,
	 * such as the constructor's, unpauses this holder at once.
	 */
	@Override
	public synchronized void setHolder(ActivityHolder host)
	{
		if (publicKey != null)
		{
			Log.d("CanabaltEngine", "Requesting receipts");
			if (!receiptRequestInFlight)
			{
				pendingReceiptCallback = host;
				receiptRequestInFlight = true;
				ouya.a(receiptListener);
			}
			else if (null != pendingReceiptCallback)
			{
				Handler handler = new Handler(GameGlobals.appContext.getMainLooper());
				handler.post(new ReceiptRetryTask(this, host, handler));
			}
			else
			{
				if (null != host)
					host.setPaused(false);
				pendingReceiptCallback = null;
			}
		}
		else
		{
			if (null != host)
				host.setPaused(false);
			pendingReceiptCallback = null;
		}
	}
	
	@Override
	public boolean isDpadKey(KeyEvent keyEvent)
	{
		// When c.b(1) is non-null, the event's device is looked up with c.a: a device whose b() is
		// 0 counts every game key as dpad, so BUTTON_A from it is dpad, not select; an unknown
		// device falls back to super. Otherwise only directional keys are dpad.
		if (null != tv.ouya.console.api.c.b(1))
		{
			tv.ouya.console.api.c controller = tv.ouya.console.api.c.a(keyEvent.getDeviceId());
			if (null == controller)
				return super.isDpadKey(keyEvent);
			return 0 == controller.b() ? isGameKey(keyEvent.getKeyCode()) : false;
		}
		return isDirectionalKey(keyEvent.getKeyCode());
	}

	@Override
	public boolean isSelectKey(KeyEvent keyEvent)
	{
		if (null != tv.ouya.console.api.c.b(1))
		{
			tv.ouya.console.api.c controller = tv.ouya.console.api.c.a(keyEvent.getDeviceId());
			if (null == controller)
				return super.isSelectKey(keyEvent);
			// Mirror of isDpadKey: a device whose b() is 1 counts every game key as select.
			return 1 == controller.b() ? isGameKey(keyEvent.getKeyCode()) : false;
		}
		return isActionKey(keyEvent.getKeyCode());
	}
	
	@Override
	public boolean isMenuKey(KeyEvent keyEvent)
	{
		return KeyEvent.KEYCODE_BUTTON_B == keyEvent.getKeyCode();
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request codes 2001 and 2002 are handled here; any other code returns false so the
		// caller can handle it.
		if (requestCode == ReceiptListener.ReceiptRequest)
		{
			// RESULT_OK resends the receipt request; any other result readies the host once and
			// drops the in-flight flag.
			if (resultCode == Activity.RESULT_OK)
			{
				synchronized (this)
				{
					receiptRequestInFlight = true;
				}
				ouya.a(receiptListener);
			}
			else
			{
				if (null != host && retryAllowed)
				{
					retryAllowed = false;
					host.onReady();
				}
				synchronized (this)
				{
					receiptRequestInFlight = false;
				}
			}
		}
		else if (requestCode == PurchaseListener.PurchaseRequest)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// checkOwnership decides whether the purchase is restarted.
				checkOwnership();
			}
			else
			{
				ActivityOwner pending = pendingPurchaseCallback;
				synchronized (this)
				{
					purchaseInFlight = false;
					pendingPurchaseCallback = null;
				}
				if (null != pending)
					pending.setShowing(false);
			}
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Returns false without sending when no key is loaded or a purchase is already in flight. The
	 * request JSON holds a random uuid and the product id; it is AES-CBC encrypted under a fresh
	 * 16-byte key and IV, the AES key is wrapped with the RSA public key, and all three go out as
	 * Base64 without line breaks. On any exception the flags reset, the owner gets
	 * setShowing(false), and false is returned.
	 */
	@Override
	public synchronized boolean startPurchase(ActivityOwner dialogCallback)
	{
		if (null == publicKey || purchaseInFlight)
			return false;
		
		purchaseInFlight = true;
		pendingPurchaseCallback = dialogCallback;

		try
		{
			SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
			// Long.toHexString is unsigned and unpadded: -1 gives ffffffffffffffff and 255 gives
			// ff.
			String uuid = Long.toHexString(rng.nextLong());
			JSONObject requestData = new JSONObject();
			requestData.put("uuid", uuid);
			requestData.put("identifier", "canabalt_full");
			String requestJson = requestData.toString();
	
			// AES client symmetric key
			byte[] keyBytes = new byte[16];
			rng.nextBytes(keyBytes);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
	
			// initialization vector
			byte[] iv = new byte[16];
			rng.nextBytes(iv);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
	
			// encrypt the request with the client key
			Cipher contentCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
			contentCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			// PKCS5 padding rounds up to whole 16-byte blocks, so 40 bytes of JSON become 48.
			byte[] payload = contentCipher.doFinal(requestJson.getBytes("UTF-8"));
	
			// encrypt the client key with the public key (asymmetric)
			Cipher keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			keyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// RSA PKCS1 output is as long as the key modulus, e.g. 256 bytes for a 2048-bit key.
			byte[] requestKeyBytes = keyCipher.doFinal(keyBytes);
			Purchasable product = new Purchasable("canabalt_full", Base64.encodeToString(requestKeyBytes, Base64.NO_WRAP), Base64.encodeToString(iv, Base64.NO_WRAP), Base64.encodeToString(payload, Base64.NO_WRAP));
			// The uuid is recorded before sending so PurchaseListener can match the response; it
			// locks the list the same way.
			synchronized (pendingPurchases)
			{
				pendingPurchases.add(uuid);
			}
			ouya.a(product, purchaseListener);
		}
		catch (Exception e)
		{
			purchaseInFlight = false;
			if (null != pendingPurchaseCallback)
			{
				pendingPurchaseCallback.setShowing(false);
				pendingPurchaseCallback = null;
			}
			return false;
		}

		return true;
	}
	
	/**
	 * Sends a receipt request lazily if none has completed and none is pending, then returns the
	 * current flag at once; the answer arrives later through ReceiptListener.
	 */
	@Override
	public synchronized boolean isFreeVersion()
	{
		if (!receiptsChecked && !receiptRequestInFlight)
		{
			receiptRequestInFlight = true;
			ouya.a(receiptListener);
		}
		return notPurchased;
	}
	
	/**
	 * Fixed platform flags: television output, no touchscreen.
	 */
	@Override
	public boolean getTelevisionFlag()
	{
		return true;
	}

	@Override
	public boolean hasTouchscreenFlag()
	{
		return false;
	}
}
