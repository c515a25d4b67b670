// Stand-in for the AIR runtime's FREByteArray (not served here): an ActionScript ByteArray whose
// "length" property sizes it and whose bytes are reachable between acquire() and release().
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
	private byte[] data = new byte[0];
	private ByteBuffer buffer;

	private FREByteArray()
	{
		super( null );
	}

	public static FREByteArray newByteArray()
	{
		return new FREByteArray();
	}

	@Override
	public void setProperty( String name, FREObject propertyValue )
	{
		if ("length".equals( name ))
		{
			byte[] resized = new byte[propertyValue.getAsInt()];
			System.arraycopy( data, 0, resized, 0, Math.min( data.length, resized.length ) );
			data = resized;
		}
		else
		{
			super.setProperty( name, propertyValue );
		}
	}

	public void acquire()
	{
		buffer = ByteBuffer.wrap( data );
	}

	public void release()
	{
		buffer = null;
	}

	public long getLength()
	{
		return data.length;
	}

	/**
	 * Valid only while acquired.
	 */
	public ByteBuffer getBytes()
	{
		if (buffer == null) throw new IllegalStateException( "ByteArray not acquired" );
		return buffer;
	}
}
