package com.elsarix.core.utils;

import android.app.Activity;

/**
 * What the controllers need from an extension's context: the AIR activity, and a way to send
 * events back to ActionScript.
 */
public interface IExtensionContext
{
	Activity getActivity();

	void dispatchEvent( String code, String data );
}
