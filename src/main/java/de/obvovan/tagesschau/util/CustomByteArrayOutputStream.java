package de.obvovan.tagesschau.util;

import java.io.ByteArrayOutputStream;

/**
 * This class extends ByteArrayOutputStream and only provides access to
 * internal data-array.
 */
public class CustomByteArrayOutputStream extends ByteArrayOutputStream
{
	/**
	 * Returns the internal buffer itself, not a copy; its length can exceed size(), so only the
	 * first size() bytes hold written data.
	 */
	@Override
	public synchronized byte[] toByteArray()
	{
		return buf;
	}
}
