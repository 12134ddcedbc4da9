/*
 * Uploads a user profile picture to the pictures endpoint as a multipart/form-data POST. The
 * request is built from a file path or raw bytes. At send time a path is decoded into a
 * downsampled, rotated JPEG that replaces any stored bytes. The bytes are framed between a part
 * header and a closing tail that use the boundary addHttpHeaders declares. The reply is parsed as
 * XML into a PostUserProfileImage, and that object's text form serves as both the result and this
 * request's toString.
 */
package com.network.manager.networking.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.PostUserProfileImage;
import com.network.manager.util.Utils;
import com.network.manager.util.handlers.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class PostUserProfileImageRequest extends ClassifiedsApi<String> 
{
    /**
     * Boundary token shared by the Content-Type header and the body delimiters; both must use the
     * same value for the server to split the parts.
     */
    private static final String boundary = "MaRkEtPlAcEpOsTiMaGe";
    
    private PostUserProfileImage userProfileImage;

    private byte[] imageData = null;
    private String imagePath = null;
    
    public PostUserProfileImageRequest(String imagePath) {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        // Starts with an empty model so toString has an object to describe before any reply is
        // parsed.
        userProfileImage = new PostUserProfileImage();
        url += "pictures";
        this.imagePath = imagePath;
    }
    
    /**
     * No path is set here, so getMessageContent sends these bytes as given.
     */
    public PostUserProfileImageRequest(byte[] imageData) {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        userProfileImage = new PostUserProfileImage();
        url += "pictures";
        this.imageData = imageData;
    }

    
    public byte[] getImageData() {
        return imageData;
    }
    
    public String getImagePath() {
        return imagePath;
    }

    @Override
	public boolean canDumpBytes()
	{
		return false;
	}
	
	@Override
	public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception
	{
	    super.addHttpHeaders(httpRequest);
		// Replaces the base Content-Type so the body is parsed as multipart with this boundary.
		httpRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}
	
	@Override
    public HttpEntity getMessageContent() throws Exception 
	{
        // Closing delimiter: a blank line, then the boundary followed by "--", which marks the
        // final part.
        String tail = "\r\n\r\n--" + boundary + "--\r\n";
        
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary);
        
        ByteArrayOutputStream messageStream = new ByteArrayOutputStream();
        
        // The part headers end with CRLF CRLF, after which the image bytes start; the file name is
        // fixed and the type is always JPEG.
        head.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"anything.jpg\"")
            .append("\r\nContent-Type: image/jpeg")
            .append("\r\n\r\n");
        
        try {
            messageStream.write(head.toString().getBytes());
            
            //get the imageData
            if (imagePath != null) {
                // A path takes priority: the field is overwritten with the re-encoded image, and
                // it becomes null when decoding fails.
                imageData = getImageData(imagePath);
            }
                    
            // Null data still yields a body with a head and a tail, so an empty file part is sent.
            if (imageData != null) {
                messageStream.write(imageData);
            }
            
            // Tail
            messageStream.write(tail.getBytes());
            messageStream.flush();
        }
        catch (Exception e) {
            throw e;
        }
        
        // The body is fully buffered, which gives the entity an exact content length.
        return new ByteArrayEntity(messageStream.toByteArray());
    }

    
    /**
     * A 201 reply counts as success only when saveUserCredentials accepts the response.
     */
    public boolean onHTTP201(
    		AbstractHttpClient un_httpClient, HttpResponse un_response, InputStream un_receivedInStream) {
        return saveUserCredentials(un_response);
    }

    @Override
    public String processReply() throws ParserConfigurationException, SAXException, IOException {
        // Replaces the placeholder model with the parsed one, so toString reflects the server
        // reply from this point on.
        userProfileImage = XMLParser.parsePostUserProfileImageSuccess(getResultStream());
        return userProfileImage.toString();
    }
    
    /**
     * Returns JPEG bytes scaled for an 800 target, or null when decoding fails or runs out of
     * memory.
     */
    private byte[] getImageData(String imagePath) {
        byte[] retVal = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

        // Decode a downsampled, purgeable bitmap
        bitmapOptions.inSampleSize = Utils.getImageSampleSize(800, imagePath);
        bitmapOptions.inPurgeable = true;

        // The decoded bitmap is held by a soft reference; decoding may
        // run out of memory, in which case no image data is produced.
        SoftReference<Bitmap> bitmap = null;
        
        try {
            // decodeFile returns null for unreadable files, and an OutOfMemoryError is logged and
            // leaves bitmap null; both cases return null.
            bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeFile(imagePath, bitmapOptions));
        } catch (OutOfMemoryError oom) { 
            Log.e(getClass().getSimpleName(), "OutOfMemoryError ", oom);
        }
        
        if (bitmap != null && bitmap.get() != null) {
            Bitmap bmp = bitmap.get();
            try {
                // May return a rotated bitmap; if rotation throws, the decode as read is encoded
                // instead.
                bmp = Utils.rotateImageIfNeeded(imagePath, bitmap);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Unable to rotate image.", e);
            }
            // Encoded as JPEG at quality 90 to match the declared image/jpeg part.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, imageStream);
            
            try {
                imageStream.flush();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "IOException ", e);
            }
            
            retVal = imageStream.toByteArray();
        }
        
        // Recycles the decoded bitmap once its JPEG bytes are copied out, freeing pixel memory
        // without affecting retVal.
        if (bitmap != null && bitmap.get() != null) {
            bitmap.get().recycle();
        }

        try {
            imageStream.close();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "IOException ", e);
        }

        return retVal;
    }
    
    @Override
    public String toString() 
    {
        // Delegates to the model, which is the placeholder until processReply has run.
        return userProfileImage.toString();
    }
}
