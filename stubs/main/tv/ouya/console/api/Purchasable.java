// Stand-in for the OUYA console SDK's Purchasable (product id, wrapped key, iv, encrypted blob).
package tv.ouya.console.api;

public class Purchasable {
	public Purchasable(String productId, String key, String iv, String blob) {
	}
}
