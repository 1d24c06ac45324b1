package com.rennenia.applib.logic;

/**
 * Settings of the "apps for you" promotion; the app sets none of its own.
 */
public class AppsForYouConfig {
}
