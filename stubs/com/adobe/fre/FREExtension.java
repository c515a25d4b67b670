// Stand-in for the AIR runtime's FREExtension (not served here): what the host loads from the
// extension descriptor to create contexts.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String contextType );

	void dispose();
}
