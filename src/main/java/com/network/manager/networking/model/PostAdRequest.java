package com.network.manager.networking.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.network.manager.exceptions.BlankOptionalAttributeException;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.ProgressCallback;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.api.progress.ApiProgressRequest;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.request.PostAdImageRequest;
import com.network.manager.networking.request.PostAdVideoRequest;
import com.network.manager.util.PrefixPreferences;
import com.network.manager.util.Utils;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * Post an ad.
 *
 */
public class PostAdRequest extends ClassifiedsApi<Ad>
        implements ProgressCallback {
    /**
     * Kept negative so these codes stay apart from the 0 to 99 upload percentages that
     * transferred() passes to sendProgress.
     */
    public static final int POST_AD_PROGRESS = -1;
    public static final int CANCEL_COMPLETED_PROGRESS = -2;
    public static final int POST_AD_MEDIA_ERROR = -3;
    public static final int POST_AD_IMAGE_UPLOAD_DONE = -4;
    public static final int POST_AD_MEDIA_SUCCESS = -5;

    private PostAdData data;

    protected String adId;
    /**
     * Counts local videos as well as pictures, because the constructor adds each pending video to
     * both totals. sentImages counts uploaded videos too.
     */
    private int totalImages;
    private int totalVideos;
    /**
     * Cursor into data.getAdImages() for the upload walk. It is reset to 0 on every send, retry
     * and ignore, so the walk restarts and skips entries already clean or failed.
     */
    private int imagePathIndex;
    private int sentImages;
    private int failedImages;
    private String finalMethod;
    private Object finalReceiver;

    private Context context = NetworkConfig.getAppContext();

    /**
     * A custom callback to track events within a fragment
     */
    protected TrackEvents callbackTrackEvent;

    /**
     * creates a new request to post the specified ad data.
     *
     * @param adData ad data for posting.
     */
    public PostAdRequest(PostAdData adData) {
        super();
        init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
        this.url += "ads";
        // A new ad goes out with id "0", passed to commonXMLAttributes together with the root tag.
        adId = "0";
        data = adData;

        // Set totalImages with only non-cleaned images.
        if (adData.getAdImages() != null) {
            for (AdPicture pic : adData.getAdImages()) {
                if (!pic.isClean()) {
                    ++this.totalImages;
                }
            }
        }

        // Set totalVideos with only non-cleaned videos.
        if (adData.getAdVideos() != null) {
            for (AdVideo vid : adData.getAdVideos()) {
                // Only local, not yet clean videos need an upload. Each one also raises
                // totalImages, so progress totals cover all media.
                if ((vid.isLocal()) && !vid.isClean()) {
                    ++this.totalVideos;
                    ++this.totalImages;
                }
            }
        }
    }

    /**
     * Setting a callback listener to track certain events
     */
    public void setCallbackTrackEvent(TrackEvents callbackTrackEvent) {
        this.callbackTrackEvent = callbackTrackEvent;
    }

    /**
     * Helper method for sending messages to event tracking within fragments
     */
    protected void eventTrackInFragment(TrackEventsGA event) {
        if (callbackTrackEvent != null) {
            callbackTrackEvent.eventToTrack(event);
        }
    }

    /**
     * This overridden sendMessage handles all pending image and video requests prior to
     * calling the super sendMessage with the final receiver.
     */
    @Override
    public void sendMessage() {
        // Restart the walk from the first picture. resetImageData clears earlier failures so those
        // pictures are tried again.
        this.imagePathIndex = 0;
        resetImageData();
        sendImage();
    }

    /**
     * This overridden sendMessage handles all pending image and video requests prior to
     * calling the super sendMessage with the final receiver and method.
     *
     * @param aReceiver the receiver of the message once the ad has been posted.
     * @param aMethod   the method name that is called on the receiver once the ad has been posted.
     */
    @Override
    public void sendMessage(Object aReceiver, String aMethod) {
        this.imagePathIndex = 0;
        this.finalReceiver = aReceiver;
        this.finalMethod = aMethod;
        resetImageData();

        sendImage();
    }

    /**
     * Clears every failed flag and the failure count. Without this, pictures skipped by
     * ignoreMediaUpload would stay out of both the upload walk and the posted XML.
     */
    private void resetImageData() {
        this.failedImages = 0;
        if (this.data.getAdImages() != null) {
            for (AdPicture pic : this.data.getAdImages()) {
                if (pic.hasFailed()) {
                    pic.setFailed(false);
                }
            }
        }
    }

    /**
     * Walks the image list and sends the next unclean image.  If no more images are left, then
     * this will send the videos or the post ad request.  When the PostAdImageRequest succeeds,
     * sendImage() is called again, which continues walking the image list.
     */
    private void sendImage() {
        // Each successful upload calls back into sendImage, so this walks one picture per round
        // trip until none is left.
        AdPicture picture = getNextUncleanImage();

        if (picture == null) {
            if (this.data.getAdVideos().size() == 0) {
                // No images or videos: do ad post.
                this.doPostAdRequest();
            } else {
                // No images, go to videos.
                eventTrackInFragment(TrackEventsGA.ADD_VIDEO_ATTEMPT);
                this.sendVideos();
            }
        } else {
            this.sendImageAd(picture);
        }
    }

    /**
     * Posts the ad, passing in the final receiver and final method.
     */
    private void doPostAdRequest() {
        // Nothing is posted while the response is on hold.
        if (!this.isResponseOnHold()) {
            sendProgress(POST_AD_PROGRESS);
            super.sendMessage(finalReceiver, finalMethod);
        }
    }

    private void sendVideos() {
        // Uploads the first video still pending; its success callback calls back in here. Once no
        // video is pending, the ad is posted once.
        for (AdVideo adVideo : this.data.getAdVideos()) {
            if (!adVideo.isLocal() || adVideo.getPath().isEmpty() || adVideo.isClean()) {
                // Nothing to post for this video.
                continue;
            } else {
                // Post video
                sendVideoAdd(adVideo);
                return;
            }
        }
        this.doPostAdRequest();
    }

    private void sendVideoAdd(AdVideo adVideo) {
        sendProgress(0);
        eventTrackInFragment(TrackEventsGA.ADD_VIDEO_ATTEMPT);

        PostAdVideoRequest request = new PostAdVideoRequest(adVideo);
        // Byte progress of the upload is reported back through transferred().
        request.setUploadProgressCallback(this);
        // The callback is looked up by this name, so it must match the public method
        // sendVideoSuccess.
        request.setTag(this.tag)
                .sendMessage(this, "sendVideoSuccess");
    }

    private void sendImageAd(AdPicture picture) {
        sendProgress(0);
        eventTrackInFragment(TrackEventsGA.ADD_IMAGE_ATTEMPT);

        PostAdImageRequest request = new PostAdImageRequest(picture);
        request.setUploadProgressCallback(this);
        // The callback is looked up by this name, so it must match the public method
        // sendMessageSuccess.
        request.setTag(this.tag)
                .sendMessage(this, "sendMessageSuccess");
    }

    /**
     * Gets the next AdPicture from the data.getAdImages() collection which is neither clean nor
     * failed. If none are left then null is returned.
     *
     * @return the next AdPicture that is neither clean nor failed, null if none is left.
     */
    private AdPicture getNextUncleanImage() {
        AdPicture pic;
        // Returns null when the list is null or the cursor has passed its end. Clean or failed
        // entries are skipped by recursing one index further, to a depth of at most the list size.
        if (this.data.getAdImages() != null && this.imagePathIndex < this.data.getAdImages().size()) {
            pic = this.data.getAdImages().get(this.imagePathIndex++);
            if (pic.isClean() || pic.hasFailed()) {
                pic = getNextUncleanImage();
            }
        } else {
            pic = null;
        }

        return pic;
    }

    /**
     * The upload failed and another attempt is requested.
     */
    public void retryMediaUpload(ClassifiedsApi request) {
        // An image retry clears only that picture's failed flag and restarts the walk. A video
        // retry resends the whole video list.
        if (request instanceof PostAdImageRequest) {
            PostAdImageRequest imageReq = (PostAdImageRequest) request;
            imageReq.getPicture().setFailed(false);
            this.imagePathIndex = 0;
            eventTrackInFragment(TrackEventsGA.ADD_IMAGE_RETRY);
            sendImage();

        } else if (request instanceof PostAdVideoRequest) {
            eventTrackInFragment(TrackEventsGA.ADD_VIDEO_RETRY);
            sendVideos();
        }
    }

    /**
     * The upload failed; a failed image is marked as failed and the remaining media are sent.
     *
     * @param request The request that failed to upload
     */
    @Deprecated
    public void ignoreMediaUpload(ClassifiedsApi request) {
        if (request instanceof PostAdImageRequest) {

            PostAdImageRequest imageReq = (PostAdImageRequest) request;
            // A picture marked failed is skipped by getNextUncleanImage and left out of the posted
            // XML.
            ++failedImages;
            imageReq.getPicture().setFailed(true);
            this.imagePathIndex = 0;

            sendImage();

        } else if (request instanceof PostAdVideoRequest) {
            sendVideos();
        }
    }

    /**
     * Marks the uploaded image as clean and continues with the next image.
     *
     * @param aPostAdImageRequest the PostAdImageRequest we are currently replying to.
     */
    public void sendMessageSuccess(PostAdImageRequest aPostAdImageRequest) {
        // While on hold the picture stays unclean and is not counted, so a later walk picks it up
        // again.
        if (!aPostAdImageRequest.isResponseOnHold()) {
            aPostAdImageRequest.getPicture().setClean();
            ++sentImages;
            eventTrackInFragment(TrackEventsGA.ADD_IMAGE_SUCCESS);
            if (this.progressTag != null) {
                new ApiProgressRequest(POST_AD_MEDIA_SUCCESS, "", (ClassifiedsApi<?>) null)
                        .setTag(this.progressTag)
                        .sendMessage();
            }
            sendImage();
        }
    }

    /**
     * Marks the uploaded video as clean and continues with the next video or posts the ad.
     *
     * @param aVideoRequest the PostAdVideoRequest we are currently replying to.
     */
    public void sendVideoSuccess(PostAdVideoRequest aVideoRequest) {
        // A video counts as sent only when the upload returned a result. Its id is stored on the
        // AdVideo before the ad is posted.
        if (!aVideoRequest.isResponseOnHold() && (aVideoRequest.getResult() != null)) {
            aVideoRequest.getAdVideo().setId(aVideoRequest.getResult().getId());
            aVideoRequest.getAdVideo().setClean(true);
            ++sentImages;
            eventTrackInFragment(TrackEventsGA.ADD_VIDEO_SUCCESS);
            if (this.progressTag != null) {
                new ApiProgressRequest(POST_AD_MEDIA_SUCCESS, "", (ClassifiedsApi<?>) null)
                        .setTag(this.progressTag)
                        .sendMessage();
            }
            sendVideos();
        }
    }

    public void onError(PostAdImageRequest pErrorResponse) {
        eventTrackInFragment(TrackEventsGA.ADD_IMAGE_FAIL);
        // An interrupted upload reports CANCEL_COMPLETED_PROGRESS and does not call cancelMessage.
        // Other failures report the error, then cancel.
        if (pErrorResponse.isInterrupted()) {
            Log.e(this.getClass().getSimpleName(),
                    "PostAdImageRequest: interrupted '"
                            + pErrorResponse.getImagePath()
                            + "'");
            sendProgress(CANCEL_COMPLETED_PROGRESS);
        } else {
            Log.e(this.getClass().getSimpleName(),
                    "PostAdImageRequest: unable to send photo '"
                            + pErrorResponse.getImagePath()
                            + "' ("
                            + pErrorResponse.errorString
                            + ")");
            sendErrorProgress(pErrorResponse);
        }
    }

    public void onError(PostAdVideoRequest pErrorResponse) {
        eventTrackInFragment(TrackEventsGA.ADD_VIDEO_FAIL);
        if (pErrorResponse.isInterrupted()) {
            Log.e(this.getClass().getSimpleName(),
                    "PostAdVideoRequest: interrupted '"
                            + pErrorResponse.getAdVideo().getPath()
                            + "'");
            sendProgress(CANCEL_COMPLETED_PROGRESS);
        } else {
            Log.e(this.getClass().getSimpleName(),
                    "PostAdVideoRequest: unable to send video '"
                            + pErrorResponse.getAdVideo().getPath()
                            + "' ("
                            + pErrorResponse.errorString
                            + ")");
            sendErrorProgress(pErrorResponse);
        }
    }


    /**
     * Does nothing without a progressTag. Each report carries the current media counters along
     * with the given code or percentage.
     */
    private void sendProgress(int currentProgress) {
        if (this.progressTag != null) {
            new ApiProgressRequest(this.totalImages, this.totalVideos, this.sentImages, this.failedImages, currentProgress)
                    .setTag(this.progressTag)
                    .sendMessage();
        }
    }

    private void sendErrorProgress(PostAdImageRequest pErrorResponse) {
        if (this.progressTag != null) {
            new ApiProgressRequest(POST_AD_MEDIA_ERROR, pErrorResponse.errorString, pErrorResponse)
                    .setTag(this.progressTag)
                    .sendMessage();
        }
        // Cancels only after the error has been reported, so the listener sees the error first.
        this.cancelMessage();
    }

    private void sendErrorProgress(PostAdVideoRequest pErrorResponse) {
        if (this.progressTag != null) {
            new ApiProgressRequest(POST_AD_MEDIA_ERROR, pErrorResponse.errorString, pErrorResponse)
                    .setTag(this.progressTag)
                    .sendMessage();
        }
        this.cancelMessage();
    }

    private void sendUploadCompleteProgress() {
        if (this.progressTag != null) {
            new ApiProgressRequest(POST_AD_IMAGE_UPLOAD_DONE, "", (ClassifiedsApi<?>) null)
                    .setTag(this.progressTag)
                    .sendMessage();
        }
    }

    @Override
    public void addHttpHeaders(HttpRequestBase method) throws Exception {
        super.addHttpHeaders(method);
        method.setHeader("Content-Type", "application/xml");
    }

    @Override
    public HttpEntity getMessageContent() throws Exception {
        // UTF-8 body to match the application/xml header set in addHttpHeaders.
        return new StringEntity(generateXMLContent(), "UTF-8");
    }

    /**
     * Save the user credentials.
     */
    public boolean onHTTP201(AbstractHttpClient aClient,
                             HttpResponse aResponse,
                             InputStream aStream) {
        return saveUserCredentials(aResponse);
    }

    @Override
    public Ad processReply() throws ParserConfigurationException,
            SAXException,
            IOException {
        Ad result = new Ad();
        try {
            XMLParser.parseAdDetailResponse(this.getResultStream(), result);
        } finally {
            // The stream is closed whether or not parsing succeeds.
            this.getResultStream().close();
        }
        return result;
    }

    @Override
    public void transferred(ClassifiedsApi<?> aRequest,
                            long aCurrentBytes,
                            long aTotalBytes) {
        Log.d(this.getClass().getSimpleName(),
                "onProgress: transferred: " + aCurrentBytes + " expected: " + aTotalBytes);
        // Sent as done once current reaches total, which also covers a total of 0 and so avoids
        // dividing by zero. For example, 512 of 2048 bytes gives (512*100)/2048 = 25. The multiply
        // is done in long.
        if (aCurrentBytes >= aTotalBytes) {
            sendUploadCompleteProgress();
        } else {
            sendProgress((int) ((aCurrentBytes * 100) / aTotalBytes));
        }
    }

    /**
     * creates the xml posted containing the ad details.
     *
     * @return a string containing the payload for post ad request.
     */
    protected String generateXMLContent() {
        StringBuilder sb = this.commonXMLAttributes("ad:ad", this.adId);
        String value = null;
        if ((value = data.getTitle()) != null) {
            this.appendTag(sb, "ad:title", value, true);
        }
        if ((value = data.getDescription()) != null) {
            this.appendTag(sb, "ad:description", value, true);
        }
        if ((value = data.getCatId()) != null) {
            this.appendTagWithAttribute(sb, "cat:category", "id", value, true);
        }
        if ((value = data.getLocationId()) != null) {
            sb.append("<loc:locations>");
            this.appendTagWithAttribute(sb, "loc:location", "id", value, false);
            sb.append("</loc:locations>");
        }
        String adType = getAdType();
        // The ad-type element is omitted only when the stored type is an empty string. A missing
        // preference yields "OFFERED".
        if (!"".equals(adType)) {
            sb.append("<ad:ad-type>");
            this.appendTag(sb, "ad:value", adType, false);
            sb.append("</ad:ad-type>");
        }
        if ((value = data.getPhoneSupported()) != null) {
            this.appendTag(sb, "ad:phone", value, false);
        }

        value = null;
        if (NetworkConfig.getInstance().getUserAuthentication() != null) {
            value = NetworkConfig.getInstance().getUserAuthentication().userNameLogin;
        }
        if (value != null) {
            this.appendTag(sb, "ad:email", value, true);
        }

        String locationName = data.getmLocationName();
        String fullAdressSupported = data.getFullAddressSupported();
        String zipCode = data.getZipSupported();
        String street = data.getStreetSupported();

        // The address block is written only when all four values are non-null.
        if (locationName != null && fullAdressSupported != null
                && zipCode != null && street != null) {
            sb.append("<ad:ad-address>");
            this.appendTag(sb, "types:full-address", locationName, false);
            this.appendTag(sb, "types:street", street, false);
            this.appendTag(sb, "types:zip-code", zipCode, false);
            sb.append("</ad:ad-address>");
        }

        String token = data.get("Price");
        String amount = data.getPriceValue();
        String currencyCode = data.getPriceTypeSupported();
        // FREE and SWAP_TRADE drop the amount, so no currency or amount tags follow. The price
        // element is always written, even when empty.
        if (token != null
                && (token.equals("FREE") || token.equals("SWAP_TRADE"))) {
            amount = null;
        }
        String strToken = Ad.getApiPriceTypeName(token);
        sb.append("<ad:price>");
        if (strToken != null) {
            sb.append("<types:price-type>");
            this.appendTag(sb, "types:value", strToken, false);
            sb.append("</types:price-type>");
        }
        if ((amount != null) && (amount.length() != 0)) {
            sb.append("<types:currency-iso-code>");
            this.appendTag(sb, "types:value", currencyCode, false);
            sb.append("</types:currency-iso-code>");
            this.appendTag(sb, "types:amount", amount, true);
        }
        sb.append("</ad:price>");

        if (this.data.getAttributes() != null && this.data.getAttributes().size() > 0) {
            addAttributes(sb);
        }

        if (this.data.getAdImages() != null && this.data.getAdImages().size() > 0) {
            sb.append("<pic:pictures>");
            for (AdPicture ap : this.data.getAdImages()) {
                // Media marked failed are left out of the posted ad.
                if (!ap.hasFailed()) {
                    sb.append(ap.toXml());
                }
            }
            sb.append("</pic:pictures>");
        }

        if (this.data.getAdVideos() != null && this.data.getAdVideos().size() > 0) {
            sb.append("<vid:videos>");
            for (AdVideo av : this.data.getAdVideos()) {
                if (!av.hasFailed()) {
                    sb.append(av.toXml());
                }
            }
            sb.append("</vid:videos>");
        }

        //append a closing tag and done
        sb.append("</ad:ad>");

        return sb.toString();
    }

    /**
     * Add Attributes to the XML creation
     *
     * @param sb The StringBuilder used to create the XML
     */
    private void addAttributes(StringBuilder sb) {
        // Skips unsupported attributes, attributes with no type and blank optional ones. LONG is
        // sent as NUMBER.
        Iterator<AttributeData> iter = this.data.getAttributes().iterator();
        AttributeData attr;
        AttributeData.AttributeType attrType;
        String displayName;
        String name;
        sb.append("<attr:attributes>");
        while (iter.hasNext()) {
            attr = iter.next();
            if (!attr.isSupported()) {
                continue;
            }

            attrType = attr.getType();
            displayName = attr.getDisplayString();
            name = attr.getName();
            if (attrType == null) {
                continue;
            }
            if (attrType == AttributeData.AttributeType.LONG) {
                attrType = AttributeData.AttributeType.NUMBER;
            }

            String value;
            try {
                value = attr.getOptionFromSelectedString();
            } catch (BlankOptionalAttributeException e) {
                continue;
            }

            if (attrType == AttributeData.AttributeType.ENUM) {
                //Replace < and > in enum values
                value = value.replace("<", "less");
                value = value.replace(">", "greater");
            } else if (attrType == AttributeData.AttributeType.DATE) {
                String subType = attr.getSubType();
                // A RANGE date is sent as "start,end". Any other date is converted to the post
                // date format.
                if (subType != null && subType.equals("RANGE")) {
                    value =
                            attr.getRangeStart()
                                    + ","
                                    + attr.getRangeEnd();
                } else {
                    value = Utils.convertAPIDateToAPIPostDate(attr.getSelectedDate());
                }
            }

            sb.append("<attr:attribute type=\"").append(attrType)
                    .append("\" localized-label=\"").append(displayName).append("\" name=\"").append(name)
                    .append("\">");
            this.appendTag(sb, "attr:value", value, true);
            sb.append("</attr:attribute>");
        }
        sb.append("</attr:attributes>");
    }

    private String getAdType() {
        // The ad type is read from preferences chosen by the "PostAdPrefix" entry, defaulting to
        // "OFFERED".
        String prefix = data.get("PostAdPrefix");
        PrefixPreferences sharedPreferences = PrefixPreferences.getSharedPreferences(this.context, prefix,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("PostAdType", "OFFERED");
    }
}
