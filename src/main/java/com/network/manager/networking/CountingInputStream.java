package com.network.manager.networking;

import android.os.Handler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an inputstream from a connection, sending the results to the passed ClassifiedsApi
 */
class CountingInputStream extends FilterInputStream {
	/**
	 * the api that's providing the data
	 */
	private final ClassifiedsApi<?> api;
	/**
	 * Optional handler used to post progress back to the @api on its thread
	 */
	private Handler handler;
	/**
	 * number of bytes transferred so far
	 */
	private long transferred;
	/**
	 * total number of bytes that are in the download
	 */
	private long totalExpected;
	/**
	 * value of transferred when mark was last called
	 */
	private long markedTransferred;

	/**
	 * Construct a counting inputstream for the passed api
	 * @param in the underlying input stream
	 * @param api the api providing the stream
	 * @param handler the UI thread Handler, or null to report on the reading thread
	 * @param totalExpected The total number of bytes expected during this download. 
	 */
	public CountingInputStream(InputStream in, ClassifiedsApi<?> api, Handler handler, long totalExpected) {
		// Skip counts only what `skip` returns, which can be fewer than the bytes requested.
		super(in);
		this.api = api;
		this.handler = handler;
		transferred = 0;
		this.totalExpected = totalExpected;
	}

	/**
	 * Runs the callback.
	 * Posts through the handler when one was given, otherwise reports directly on the reading thread
	 */
	private void runCallback() {
		if (api.downloadProgressCallback != null) {
			if (handler != null) {
				// The runnable reads `transferred` when it runs, not when it is posted. So a
				// report can show the count from a later read.
				handler.post(new Runnable() {
					@Override
					public void run() {
						api.downloadProgressCallback.transferred(api, transferred, totalExpected);
					}
				});
			}
			else {
				api.downloadProgressCallback.transferred(api, transferred, totalExpected);
			}
		}
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		markedTransferred = transferred;
	}

	/**
	 * Resets the counter as well.
	 */
	@Override
	public void reset() throws IOException {
		super.reset();
		// Progress returns to the count at the mark, so listeners may see the count drop.
		transferred = markedTransferred;
		runCallback();
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		// A zero-byte request returns 0 and still fires a report.
		int result = super.read(buffer, byteOffset, byteCount);
		if (result >= 0) {
			transferred += result;
			runCallback();
		}
		return result;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		// -1 marks the end of the stream; any other value is one byte read.
		if (result != -1) {
			transferred++;
			runCallback();
		}
		return result;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = super.skip(byteCount);
		transferred += skipped;
		runCallback();
		return skipped;
	}
}
