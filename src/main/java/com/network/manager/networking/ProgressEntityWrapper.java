/*
 * Wraps an HTTP entity so that transfers through it report progress for an api. Writing the entity
 * sends its bytes through CountingOutputStream, which counts them and calls the api's
 * uploadProgressCallback after each block, either directly on the writing thread or posted to the
 * given Handler; reading the content goes through a CountingInputStream built from the same api,
 * handler and length. The api and handler given to the constructor are shared by every stream the
 * wrapper creates.
 */
package com.network.manager.networking;

import android.os.Handler;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

//-----------------------------------------------------------------------------
// Class: ProgressEntityWrapper
//
//-----------------------------------------------------------------------------
class ProgressEntityWrapper extends HttpEntityWrapper {
    /**
     * Both api and handler stay null when the one-argument constructor is used.
     */
    private ClassifiedsApi<?> api;
	private Handler handler;

	//=========================================================================
	// Method: ProgressEntityWrapper
	//
	//=========================================================================
	//*
	// ( ** PUBLIC METHOD **)
	//
	//-------------------------------------------------------------------------
	public ProgressEntityWrapper(HttpEntity httpEntity) {
		super(httpEntity);
	}
	//-------------------------------------------------------------------------

	//=========================================================================
	// Method: ProgressEntityWrapper
	//
	//=========================================================================
	//*
	// ( ** PUBLIC METHOD **)
	//
	//-------------------------------------------------------------------------
	public ProgressEntityWrapper(HttpEntity httpEntity, ClassifiedsApi<?> api, Handler handler) {
		this(httpEntity);

        this.api = api;
		this.handler = handler;
	}
	//-------------------------------------------------------------------------

	//=========================================================================
	// Method: getContent
	//
	//=========================================================================
	//*
	// (** PUBLIC METHOD **)
	//=========================================================================
	@Override
	public InputStream getContent() throws IOException {
		// Each call creates a new counting stream over the wrapped content, sized by
		// getContentLength(), which an HttpEntity reports as negative when the length is unknown.
		return new CountingInputStream(super.getContent(), api, handler, getContentLength());
	}
	//-------------------------------------------------------------------------

	//=========================================================================
	// Method: writeTo
	//
	//=========================================================================
	//*
	// (** PUBLIC METHOD **)
	//=========================================================================
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The expected total comes from the wrapped entity's length and reaches the callback
		// unchanged, even when negative; the wrapped entity then writes its bytes through the
		// counting stream.
		super.writeTo(new CountingOutputStream(out, api, handler, wrappedEntity.getContentLength()));
	}
	//-------------------------------------------------------------------------

	//***** NESTED CLASS DEFNINITIONS ******************************************
    //=========================================================================

	//=========================================================================
	// Class: CountingOutputStream
	//
	//=========================================================================
	//*
	// Output stream that reports upload progress to the api's callback.
	//
	//-------------------------------------------------------------------------
	public class CountingOutputStream extends FilterOutputStream {

		/**
		 * Largest slice handed to the underlying stream at once, and so the progress step for bulk
		 * writes.
		 */
		private static final int BLOCK_SIZE = 1024;
		/**
		 * Running total across all writes on this stream; it is never reset.
		 */
		private long transferred;
		private long totalExpected;
		private Handler handler;
		private final ClassifiedsApi<?> api;

		//=====================================================================
		// Method: CountingOutputStream
		//
		//=====================================================================
		//*
		// ( ** PUBLIC METHOD **)
		//
		//---------------------------------------------------------------------
		public CountingOutputStream(OutputStream out, ClassifiedsApi<?> api, Handler handler, long totalExpected) {
			super(out);
			this.api = api;
			this.handler = handler;
			this.transferred = 0;
			this.totalExpected = totalExpected;
		}
		//---------------------------------------------------------------------

	    //=====================================================================
	    // Method: runCallback
	    //
	    //=====================================================================
	    private void runCallback() {
	    	// Does nothing when the api has no upload callback.
	    	if (api.uploadProgressCallback != null) {
		    	if (handler != null) {
		    		// The posted Runnable runs later on the handler's thread while writing goes
		    		// on, so the current count is copied into a final local; reading transferred
		    		// there would report a later value.
		    		final long transferredNow = transferred;
		    		handler.post(new Runnable() {
		    			public void run() {
			            	api.uploadProgressCallback.transferred(api, transferredNow, totalExpected);
		    			}
		    		});
		    	}
		    	else {
	            	// Without a handler the callback runs on the writing thread and holds up the
	            	// write until it returns.
	            	api.uploadProgressCallback.transferred(api, transferred, totalExpected);
		    	}
	    	}
	    }
	    //---------------------------------------------------------------------

	    //=====================================================================
	    // Method: write
	    //
	    //=====================================================================
		//*
		// Writes in blocks so progress is reported as the data goes out.
		//
		//---------------------------------------------------------------------
	    @Override
	    public void write(byte[] buffer, int offset, int count) throws IOException {
	        // FilterOutputStream would otherwise send array writes one byte at a time through
	        // write(int); this override passes slices of at most BLOCK_SIZE and reports after
	        // each. For count 2500 the slices start at offset, offset+1024 and offset+2048 with
	        // lengths 1024, 1024 and 452, and from zero the callback sees totals 1024, 2048 and
	        // 2500. A count of zero or less writes and reports nothing.
	        if (count > 0) {
	            int remaining = count;
	            int currentNumBytes = 0;

		        while (remaining > 0) {
		            if (remaining > BLOCK_SIZE) {
		                currentNumBytes = BLOCK_SIZE;
		            } else {
		                currentNumBytes = remaining;
		            }

		            // count - remaining is how far into the caller's range this slice starts.
		            out.write(buffer, offset + (count - remaining), currentNumBytes);

		            transferred += currentNumBytes;
		            remaining   -= currentNumBytes;

		            runCallback();
		        }
	        }
	    }
	    //---------------------------------------------------------------------

	    //=====================================================================
	    // Method: write
	    //
	    //=====================================================================
		//*
		// (** PUBLIC METHOD **)
		//
		//---------------------------------------------------------------------
	    @Override
	    public void write(int oneByte) throws IOException {
	        // Single-byte writes report progress after every byte.
	        out.write(oneByte);
	        transferred++;

	        runCallback();
	    }
	    //---------------------------------------------------------------------
	}
	//-------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
