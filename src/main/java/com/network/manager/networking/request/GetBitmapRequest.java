package com.network.manager.networking.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkManager;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

/**
 * Get a bitmap from an image url.
 * 
 */
public class GetBitmapRequest extends ClassifiedsApi<Bitmap>
{
	
	private String imageUrl;

	
	/**
	 * Get a bitmap from an image url.
	 * @param url - the image url
	 * @param callbackObject - your callbackobject, the same one you passed in when creating the request.
	 */
	public GetBitmapRequest(String url, Object callbackObject)
	{
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		// The full image url replaces the base url. It is also kept in imageUrl so callers can
		// match a returned bitmap to its source.
		this.url = url;
		this.imageUrl = url;
		this.callbackObject = callbackObject;
	}
	
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	@Override
	public NetworkManager getNetworkManager() 
	{
		// Image requests always go through the shared NetworkManager instance.
		return NetworkManager.getSharedInstance();
	}

	/** Override addCredentials so we don't add login credentials to the outgoing request. */ 
	@Override
	public void addCredentials(DefaultHttpClient client, HttpContext context) 
	{
	}

	
	@Override
	public Bitmap processReply() throws ParserConfigurationException, SAXException, IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // A 16 KB scratch buffer is used for decoding. A sample size of 1 decodes at full
	    // resolution, and purgeable lets the system reclaim pixel memory.
	    options.inTempStorage = new byte[16 * 1024];
	    options.inSampleSize = 1;
	    options.inPurgeable = true;
	    
	    // With no Resources or TypedValue, no density scaling is applied. The result is null if
	    // the bytes cannot be decoded.
	    Bitmap bitmap = BitmapFactory.decodeResourceStream(null, null, getResultStream(), null, options);
	    getResultStream().close();
	    return bitmap;
	}
	
	/**
	 * 404's mean the image doesn't exist, so flag it as an image error.
	 */
	public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream responseBody)
	{
		// A missing image is reported as NoImageError rather than as a generic HTTP failure.
		this.setErrorCode(ApiErrorCode.NoImageError);
		return false;
	}
	
	/**
	 * Do not write any bytes to local cache during this request.
	 */
	@Override
	public boolean canDumpBytes()
	{
		return false;
	}
}
