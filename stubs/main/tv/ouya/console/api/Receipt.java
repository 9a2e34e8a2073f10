// Stand-in for the OUYA console SDK's Receipt.
package tv.ouya.console.api;

public class Receipt {
	private final String identifier;

	public Receipt(String identifier) {
		this.identifier = identifier;
	}

	/** getIdentifier */
	public String a() {
		return identifier;
	}
}
