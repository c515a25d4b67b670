package air.modernchess;

import com.adobe.air.HostActivity;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AIR host: starts the application's activity, loads an extension, creates its context
 * and calls its functions as ActionScript would, printing each answer and each event. Run one
 * method at a time (see the README); the developer key comes from -Dvdk.key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsExample
{
	private FREContext context;
	private Map<String, FREFunction> functions;

	private void load( FREExtension extension )
	{
		Robolectric.setupActivity( HostActivity.class );
		extension.initialize();
		context = extension.createContext( "" );
		functions = context.getFunctions();
	}

	private FREObject call( String name, FREObject... args )
	{
		FREObject answer = functions.get( name ).call( context, args );
		System.out.println( name + " -> " + describe( answer ) );
		printEvents();
		return answer;
	}

	private void printEvents()
	{
		for (String[] event : context.statusEvents)
		{
			System.out.println( "  event " + event[0] + " " + event[1] );
		}
		context.statusEvents.clear();
	}

	private static String describe( FREObject answer )
	{
		if (answer == null) return "null";
		try { return String.valueOf( answer.getAsBool() ); } catch (RuntimeException e) {}
		try { return String.valueOf( answer.getAsString() ); } catch (RuntimeException e) {}
		return String.valueOf( answer.getAsDouble() );
	}

	private void vV2( int extensionId )
	{
		call( "vV2", FREObject.newObject( System.getProperty( "vdk.key", "" ) ), FREObject.newObject( extensionId ) );
	}

	@Test
	public void pushNotifications()
	{
		load( new PushNotificationsExtension() );
		vV2( 0 );
	}
}
