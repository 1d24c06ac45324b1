// Stand-in for the Vendimob SDK's banner size: no ad service can be had here.
package com.vendimob.adsdk;

public class SetAdSize {

	public SetAdSize(int width, int height) {
	}
}
