package com.rennenia.applib.a4u;

/**
 * An ad network for one kind of ad: prov is "AM" (AdMob) or "VM" (Vendimob), type "BN" (banner)
 * or "IN" (interstitial), pubid the network's unit id.
 */
public class AdProvider {

	public final String prov;
	public final String type;
	public final String pubid;
	public final long timeout;

	public AdProvider(String prov, String type, String pubid, long timeout)
	{
		this.prov = prov;
		this.type = type;
		this.pubid = pubid;
		this.timeout = timeout;
	}
}
