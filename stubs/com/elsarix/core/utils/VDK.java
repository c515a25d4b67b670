// Stand-in for the developer-key (licence) check, whose service is not reachable here: it
// refuses every key, so no licensed function runs unless the host sets a context's v itself.
package com.elsarix.core.utils;

import android.content.Context;

public class VDK
{
	public static boolean v( Context context, String key, int extensionId )
	{
		return false;
	}
}
