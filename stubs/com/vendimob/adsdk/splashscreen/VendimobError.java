// Stand-in for the Vendimob SDK's load errors: no ad service can be had here.
package com.vendimob.adsdk.splashscreen;

public enum VendimobError {
	NO_FILL
}
