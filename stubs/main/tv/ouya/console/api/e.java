// Stand-in for the OUYA console SDK's OuyaEncryptionHelper (obfuscated as tv.ouya.console.api.e): no receipts,
// and no purchase reply can be decrypted.
package tv.ouya.console.api;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class e {
	/** decryptReceiptResponse */
	public List<Receipt> a(JSONObject response, PublicKey key) throws ParseException, IOException, GeneralSecurityException {
		return new ArrayList<Receipt>();
	}

	/** decryptPurchaseResponse */
	public String b(JSONObject response, PublicKey key) throws ParseException, IOException, GeneralSecurityException {
		throw new GeneralSecurityException("No console store here");
	}
}
