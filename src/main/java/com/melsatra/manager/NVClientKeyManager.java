/*
 * Keeps the signed-in user's credential and session token in the private "nv_key_manager"
 * preferences, so they survive app restarts. Each store call writes its fields in one editor and
 * commits them, and the matching load call reads the same keys back, giving null when nothing was
 * stored. Long fields go through putLong and getLong, so a null id or expiry reads back as null,
 * not 0. wipeAll clears the credential and the token together.
 */
package com.melsatra.manager;

import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

/**
 * Key manager of the app: the credential and the token are kept in a private SharedPreferences
 * file, one key per field.
 */
public class NVClientKeyManager implements NVKeyManager {

	private static final String PREFS_NAME          = "nv_key_manager";
	private static final String KEY_USER_ID         = "credential_user_id";
	private static final String KEY_USERNAME        = "credential_username";
	private static final String KEY_PASSHASH        = "credential_passhash";
	private static final String KEY_EMAIL           = "credential_email";
	private static final String KEY_TOKEN           = "token_token";
	private static final String KEY_TOKEN_USER_ID   = "token_user_id";
	private static final String KEY_TOKEN_EXPIRES   = "token_expires";

	private final SharedPreferences prefs;

	public NVClientKeyManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public NVUserCredential loadUserCredential() {
		// Only the username key decides whether a credential exists; the other fields may still
		// read back null.
		if (!prefs.contains(KEY_USERNAME)) {
			return null;
		}
		return new NVUserCredential(getLong(KEY_USER_ID), prefs.getString(KEY_USERNAME, null),
				prefs.getString(KEY_PASSHASH, null), prefs.getString(KEY_EMAIL, null));
	}

	@Override
	public boolean isCredentialValid(NVUserCredential credential) {
		// The user id and email are not checked; only the name and passhash must be non-empty.
		return credential != null
				&& credential.username != null && credential.username.length() > 0
				&& credential.passhash != null && credential.passhash.length() > 0;
	}

	@Override
	public String getClientLocale() {
		// Locale.toString joins language and country with an underscore, e.g. "en_US".
		return Locale.getDefault().toString();
	}

	@Override
	public void storeUserCredential(NVUserCredential credential) {
		SharedPreferences.Editor editor = prefs.edit();
		putLong(editor, KEY_USER_ID, credential.userID);
		// A null username removes the key, so loadUserCredential then returns null.
		editor.putString(KEY_USERNAME, credential.username);
		editor.putString(KEY_PASSHASH, credential.passhash);
		editor.putString(KEY_EMAIL, credential.email);
		// commit writes before returning, so a load right after sees these values.
		editor.commit();
	}

	@Override
	public void storeUserToken(NVUserToken token) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_TOKEN, token.token);
		putLong(editor, KEY_TOKEN_USER_ID, token.userid);
		putLong(editor, KEY_TOKEN_EXPIRES, token.expires);
		editor.commit();
	}

	@Override
	public NVUserToken loadUserToken() {
		// As with the credential, a null token string stored earlier leaves no key, and null is
		// returned.
		if (!prefs.contains(KEY_TOKEN)) {
			return null;
		}
		return new NVUserToken(prefs.getString(KEY_TOKEN, null), getLong(KEY_TOKEN_USER_ID),
				getLong(KEY_TOKEN_EXPIRES));
	}

	@Override
	public void wipeAll() {
		prefs.edit().clear().commit();
	}

	/** A null value removes the key, so it reads back as null. */
	private static void putLong(SharedPreferences.Editor editor, String key, Long value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putLong(key, value);
		}
	}

	private Long getLong(String key) {
		// The contains check is needed because getLong needs a default; without it a missing key
		// would read as 0.
		return prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : null;
	}
}
