// Stand-in for Google Play services' API client: sign-in services are not rebuilt here.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
