// Stand-in for the AIR runtime's FREBitmapData (not served here): a BitmapData of 32-bit pixels
// whose bits are reachable between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
	private final byte[] pixels;
	private ByteBuffer bits;

	private FREBitmapData( int width, int height )
	{
		super( null );
		pixels = new byte[width * height * 4];
	}

	/**
	 * fillColor holds the four bytes each pixel starts with.
	 */
	public static FREBitmapData newBitmapData( int width, int height, boolean transparent, Byte[] fillColor )
	{
		// transparent is ignored; AIR makes a non-transparent bitmap opaque.
		FREBitmapData bitmapData = new FREBitmapData( width, height );
		for (int i = 0; i < bitmapData.pixels.length; i++)
		{
			bitmapData.pixels[i] = fillColor[i % 4];
		}
		return bitmapData;
	}

	public void acquire()
	{
		bits = ByteBuffer.wrap( pixels );
	}

	public void release()
	{
		bits = null;
	}

	/**
	 * Valid only while acquired.
	 */
	public ByteBuffer getBits()
	{
		if (bits == null) throw new IllegalStateException( "BitmapData not acquired" );
		return bits;
	}
}
