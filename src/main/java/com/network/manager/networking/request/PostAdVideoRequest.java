/*
 * Uploads an ad's video file to an external upload service as a multipart POST, streaming the file
 * instead of loading it into memory. getMessageContent adds a moderation text parameter, then
 * chains the base class's parameter block, the file part header, the file and the closing tail
 * into one stream. The JSON reply is parsed into a wrapper, and its first file entry becomes the
 * result.
 */
package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.networking.model.AdVideo;
import com.network.manager.networking.model.FileMobileInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

public class PostAdVideoRequest extends FileMobileRequest {
  
    private final AdVideo adVideo;
  
    public PostAdVideoRequest(final AdVideo adVideo) {
        this.adVideo = adVideo;
    }

	@Override
	public String getURL() {
		return "http://api.filemobile.com/services/upload2?json";
	}

	@Override
	public HttpEntity getMessageContent() throws Exception {
		
		// Added before getParamsHeader is read below, so this parameter appears in the emitted
		// parameter block.
		addTextParam("moderationstatus", "1");
		
		final String boundary = "MaRkEtPlAcEpOsTvIdEo";
		
		StringBuilder head = new StringBuilder();
		head.append("--").append(boundary);
		
		head.append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"video.mp4\"")
		    .append("\r\nContent-Type: video/mp4")
		    .append("\r\n\r\n");
		
        // Closing delimiter: a blank line, then the boundary followed by "--", ending the
        // multipart body.
        final String tail = "\r\n\r\n--" + boundary + "--\r\n";
		
        InputStream paramsEntity = new ByteArrayInputStream(getParamsHeader().toString().getBytes());
        InputStream headerEntity = new ByteArrayInputStream(head.toString().getBytes());
        InputStream fileEntity = new FileInputStream(adVideo.getPath());
        InputStream trailerEntity = new ByteArrayInputStream(tail.getBytes());
        
        Vector<InputStream> vector = new Vector<InputStream>();
        vector.add(paramsEntity);
        vector.add(headerEntity);
        vector.add(fileEntity);
        vector.add(trailerEntity);
        
        // SequenceInputStream reads each stream to its end before moving to the next, so the
        // vector order is the byte order of the body.
        SequenceInputStream sequenceInputStream = new SequenceInputStream(vector.elements());
        
        // The length is the sum of available(): the full size for each byte-array stream and, for
        // the file, the remaining byte count that stream reports.
        long totalLength = 0;
        for (InputStream entity : vector) {
            totalLength += entity.available();
        }
        
        return new InputStreamEntity(sequenceInputStream, totalLength);
	}
	
	@Override
	public FileMobileInfo processJsonResponse(final String responseJson, final Gson gson) {
	    final PostVideoResponseWrapper fileInfoWrapper = gson.fromJson(responseJson, PostVideoResponseWrapper.class);
	    // Returns null when the reply has no files array or it is empty; only the first entry is
	    // kept.
	    return (fileInfoWrapper.files != null && fileInfoWrapper.files.length > 0)
	            ? fileInfoWrapper.files[0]
	            : null;
	}
	
	@Override
	public FileMobileInfo getResult() {
	    return (FileMobileInfo) super.getResult();
	}

    @Override
    public boolean canDumpBytes() {
        return false;
    }

    public AdVideo getAdVideo() {
        return adVideo;
    }
    
    /**
     * Matches the shape of the reply, so Gson fills files from the JSON array of that name.
     */
    private class PostVideoResponseWrapper {
        FileMobileInfo files[] = null;
    }
}
