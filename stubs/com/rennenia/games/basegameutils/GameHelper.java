// Stand-in for the maker's Google Play games sign-in helper: sign-in services are not rebuilt
// here, so the user is never signed in.
package com.rennenia.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

	public interface GameHelperListener {
	}

	public static class SignInFailureReason {
	}

	private final Activity activity;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setConnectOnStart(boolean connectOnStart) {
	}

	public void setup(GameHelperListener listener) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int request, int response, Intent data) {
	}

	/**
	 * This stub always answers false, while the library's helper answers whether its client is
	 * connected.
	 */
	public boolean isSignedIn() {
		return false;
	}

	public GoogleApiClient getApiClient() {
		return null;
	}

	public void beginUserInitiatedSignIn() {
	}

	public void signOut() {
	}

	public void reconnectClient() {
	}

	public String getInvitationId() {
		return null;
	}

	public boolean hasSignInError() {
		return false;
	}

	public SignInFailureReason getSignInError() {
		return null;
	}

	public Dialog makeSimpleDialog(String message) {
		return makeSimpleDialog(null, message);
	}

	public Dialog makeSimpleDialog(String title, String message) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
