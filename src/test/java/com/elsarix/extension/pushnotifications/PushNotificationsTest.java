/*
 * Checks, under Robolectric with HostActivity set up, that PushNotificationsContext's vV2 function
 * refuses a key given with a number and leaves v false.
 */
package com.elsarix.extension.pushnotifications;

import static org.junit.Assert.assertFalse;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	@Test
	public void vV2RefusesTheKeyAndLeavesVFalse()
	{
		Robolectric.setupActivity( HostActivity.class );
		PushNotificationsExtension extension = new PushNotificationsExtension();
		extension.initialize();
		PushNotificationsContext context = (PushNotificationsContext) extension.createContext( "" );

		// Called through the context's function map with a string key and a number, the same
		// argument kinds the storage test passes to vV2.
		FREObject answer = context.getFunctions().get( "vV2" ).call( context,
				new FREObject[] { FREObject.newObject( "any-key" ), FREObject.newObject( 1 ) } );

		assertFalse( answer.getAsBool() );
		assertFalse( context.v );
	}
}
