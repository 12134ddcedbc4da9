/*
 * Uploads one ad picture to the pictures endpoint as a multipart/form-data POST. A request is
 * built from an AdPicture, a file path or raw bytes. When a path is present, getMessageContent
 * decodes the file at send time into a downsampled, rotated JPEG and frames it between a part
 * header and a closing tail. addHttpHeaders declares the same boundary that the body writes, so
 * the two must stay in step. On reply, processReply reads the body as text and, when the request
 * was built from an AdPicture, stores it on that picture with its XML declaration removed.
 */
package com.network.manager.networking.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.util.Utils;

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

public class PostAdImageRequest extends ClassifiedsApi<String> 
{
    /**
     * Boundary token shared by the Content-Type header and the delimiters in the body; changing it
     * in only one place leaves the server unable to split the parts.
     */
    private static final String   boundary = "MaRkEtPlAcEpOsTiMaGe";

    private byte[] imageData = null;
    private String imagePath = null;
    
    private AdPicture picture = null;
    
    /**
     * The path comes from the picture so the file is read at send time, and the picture is kept so
     * processReply can attach the reply to it.
     */
    public PostAdImageRequest(AdPicture picture) {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        url += "pictures";
        this.picture = picture;
        this.imagePath = picture.getPath();
    }

    public PostAdImageRequest(String imagePath) {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        url += "pictures";
        this.imagePath = imagePath;
    }
    
    /**
     * With raw bytes no path is set, so getMessageContent sends these bytes as given, without
     * decoding or re-encoding them.
     */
    public PostAdImageRequest(byte[] imageData) {
        super.init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        url += "pictures";
        this.imageData = imageData;
    }
    
    public byte[] getImageData() {
        return imageData;
    }
    
    public String getImagePath() {
        return imagePath;
    }
    
    public AdPicture getPicture() {
        return picture;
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
        // Overrides the Content-Type set by the base headers so the server parses the body as
        // multipart using this class's boundary.
        httpRequest.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }
    
    @Override
    public HttpEntity getMessageContent() throws Exception 
	{
        // Closing delimiter: a blank line, then the boundary followed by "--", which marks the
        // last part.
        final String tail = "\r\n\r\n--" + boundary + "--\r\n";
        
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary);
        
        ByteArrayOutputStream messageStream = new ByteArrayOutputStream();
        
        // The part headers end with an empty line (CRLF CRLF), after which the raw image bytes
        // begin; the file name is fixed and the type is always JPEG.
        head.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"anything.jpg\"")
            .append("\r\nContent-Type: image/jpeg")
            .append("\r\n\r\n");
        
        try {
            messageStream.write(head.toString().getBytes());
            
            //get the imageData
            if (imagePath != null) {
                // A path takes priority over stored bytes, and the field is overwritten with the
                // re-encoded image; it becomes null if decoding fails.
                this.imageData = getImageData(imagePath);
            }
                    
            // With null data the body still holds the head and the tail, so an empty file part is
            // sent rather than the call failing.
            if (this.imageData != null) {
                messageStream.write(this.imageData);
            }
            
            // Tail
            messageStream.write(tail.getBytes());
            messageStream.flush();
        }
        catch (Exception e) {
            throw e;
        }
        
        // The whole body is buffered in memory, so the entity knows its exact length before
        // sending.
        return new ByteArrayEntity(messageStream.toByteArray());
    }

    /**
     * A 201 reply counts as success only if saveUserCredentials accepts the response, and its
     * result is returned unchanged.
     */
    public boolean onHTTP201(
    		AbstractHttpClient un_httpClient, HttpResponse un_response, InputStream un_receivedInStream) {
        return saveUserCredentials(un_response);
    }
    
    @Override
    public String processReply() throws ParserConfigurationException, SAXException, IOException {
        // The full reply is returned untouched even when a trimmed copy is stored on the picture.
        String reply = NetworkUtils.streamToString(getResultStream());
        //if picture wasn't null, set the XML
        if (picture != null) {
            picture.setXml(getRootXML(reply));
        }
        
        return reply;
    }

    /**
     * Returns the file re-encoded as JPEG bytes, or null when the file can't be decoded or decoding
     * runs out of memory.
     */
    private byte[] getImageData(String imagePath) {
        byte[] retVal = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        // Picks the decode target: 1600 when the zoom-picture relation equals the
        // extra-extra-large setting, otherwise 800; Utils turns the target and the file into a
        // sample size.
        boolean adZoomPictureSuppport = NetworkConfig.getInstance().AD_ZOOM_PICTURE_REL.equals(NetworkConfig.getInstance().EXTRA_EXTRA_LARGE);

        if(adZoomPictureSuppport) {
            bitmapOptions.inSampleSize = Utils.getImageSampleSize(1600, imagePath);
        }else {
            bitmapOptions.inSampleSize = Utils.getImageSampleSize(800, imagePath);
        }
        // Lets the decoder allocate pixel memory that the system may reclaim under memory
        // pressure.
        bitmapOptions.inPurgeable = true;

        // The decoded bitmap is held by a soft reference; decoding may
        // run out of memory, in which case no image data is produced.
        SoftReference<Bitmap> bitmap = null;
        try {
            bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeFile(imagePath, bitmapOptions));
        }catch (OutOfMemoryError oom) { 
        }
        
        // decodeFile returns null for an unreadable or non-image file, which ends the same way as
        // running out of memory: retVal stays null.
        if (bitmap != null && bitmap.get() != null) {
            Bitmap bmp = bitmap.get();
            try {
                // rotateImageIfNeeded receives the soft reference and may return a different
                // bitmap; if it throws, the unrotated decode is encoded instead.
                bmp = Utils.rotateImageIfNeeded(imagePath, bitmap);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Unable to rotate image.", e);
            }
            // Encoded as JPEG at quality 90, matching the part's image/jpeg header.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, imageStream);
            try {
                imageStream.flush();
            } catch (IOException e) {
            }
            
            retVal = imageStream.toByteArray();
        }
        // Recycles the decoded bitmap after encoding to free its pixel memory at once; the bytes
        // already copied into retVal are unaffected.
        if (bitmap != null && bitmap.get() != null) {
            bitmap.get().recycle();
        }

        try {
            imageStream.close();
        } catch (IOException e) {
        }

        return retVal;
    }
    
    private String getRootXML(String reply) {
        // Strips a leading XML declaration: for "<?xml version=\"1.0\"?><ad/>", start is 0 and end
        // is 19, so the result is "<ad/>"; with neither marker, both indices are -1 and the reply
        // is returned whole.
        int start = reply.indexOf("<?xml", 0);
        int end = reply.indexOf("?>", 0);
        if (end > start) {
            return reply.substring(end + 2);
        } else {
            return reply;
        }
    }

}
