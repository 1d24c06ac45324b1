package com.rennenia.applib.activity;

/**
 * An activity that plays background music while it is in front. The base activity starts and
 * stops the sound whose raw resource id this returns.
 */
public interface IBackgroundSoundActivity {

	int getBackgroundSoundID();
}
