package de.obvovan.tagesschau.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip really skips the given number of bytes unless the stream ends, as
 * BitmapFactory.decodeStream needs on slow connections.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream _in) {
		super(_in);
	}

	@Override
	public long skip(long _n) throws IOException {
		long skipped = 0L;
		while (skipped < _n) {
			long step = in.skip(_n - skipped);
			if (step == 0L) {
				if (read() < 0) {
					break;
				}
				step = 1L;
			}
			skipped += step;
		}
		return skipped;
	}
}
