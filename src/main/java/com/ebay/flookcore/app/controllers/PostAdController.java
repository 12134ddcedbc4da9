/*
 * Keeps the state of an ad being posted or edited: the current PostAdData, a persisted list of
 * saved drafts and one persisted auto-saved snapshot, each written to storage under its own string
 * key. Drafts are matched by UUID, and both persisted copies are loaded lazily from storage on
 * first access. Most draft operations act on the current post, so setPostAdData must be called
 * before saveDraft, autoSaveDraft, deleteCurrentDraft, setAttributesPostAd or
 * getCategoryAttributesPostRequest. The class also turns an existing Ad into an editable
 * PostAdData, copies category metadata onto it, pre-selects its attribute values and sends the
 * category-attribute requests whose results feed that step.
 */
package com.ebay.flookcore.app.controllers;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Xml;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.utils.Storage;
import com.ebay.flookcore.core.logger.Logger;
import com.google.gson.reflect.TypeToken;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdPicture;
import com.network.manager.networking.model.AdVideo;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.Category;
import com.network.manager.networking.model.CategoryMetadata;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.request.GetCategoryAttributesPostRequest;
import com.network.manager.networking.utils.DescriptionParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.SAXException;

public class PostAdController extends BaseController {

    /**
     * Storage keys, which also serve as the tags that save() switches on.
     */
    public static final String SAVED_DRAFTS         = "all_saved_drafts";
    public static final String AUTO_SAVED_DRAFT     = "auto_saved_draft";
    /**
     * Compared with == in hasReachedDraftLimit, so it is an exact count rather than a lower bound.
     */
    public static final int MAX_DRAFT_ALLOWED       = 5;

    /**
     * Null until first read through getDrafts(), which loads it from storage; after that load it
     * is never null.
     */
    private List<PostAdData> drafts;
    /**
     * The post currently being edited; every UUID comparison in this class is made against it.
     */
    private PostAdData mPostAdData;
    /**
     * Holds a snapshot taken from mPostAdData by updateAutoSaveDraft, or the copy restored from
     * storage.
     */
    private PostAdData autoSavedDraft;
    /**
     * Plain flag with getter and setter; nothing in this class reads it.
     */
    private boolean isReloadDraft = false;


    private PostAdController(Storage storage) {
        super(storage);
    }

    /**
     * Each call builds a new controller, so drafts and the current post are per instance, not
     * shared.
     */
    public static PostAdController getInstance(Storage storage) {
        return new PostAdController(storage);
    }

    @Override
    public void clear() {

    }

    /**
     * Writes only the piece of state that matches the tag; any other tag writes nothing, and a
     * null tag throws on equals.
     */
    @Override
    protected void save(String tag) {
        if(tag.equals(SAVED_DRAFTS))
            AppHelper.storage.save(drafts, SAVED_DRAFTS);
        if(tag.equals(AUTO_SAVED_DRAFT))
            AppHelper.storage.save(autoSavedDraft, AUTO_SAVED_DRAFT);
    }

    public PostAdData getPostAd() {
        return mPostAdData;
    }

    public void setPostAdData(PostAdData postAdDraft) {
        mPostAdData = postAdDraft;
    }

    /**
     * Persists whatever autoSavedDraft currently holds and does not change the field itself, then
     * cancels the pending post reminder.
     */
    public void clearAutosavedDraft() {
        save(AUTO_SAVED_DRAFT);
        AppHelper.localNotificationsManager.cancelPostReminder();
    }

    /**
     * Replaces every stored draft whose UUID matches the current post with the object returned by
     * cloneFromParcelable, so the list holds that object rather than mPostAdData itself; it never
     * adds a new entry.
     */
    private void updateDraftList() {
        if (mPostAdData != null) {
            for (int i =0; i< getDrafts().size(); i++) {
                if(getDrafts().get(i).getUUID().equals(mPostAdData.getUUID())){
                    getDrafts().set(i, mPostAdData.cloneFromParcelable());
                }
            }
        }
    }

    private void updateAutoSaveDraft() {
        if (mPostAdData != null) {
            autoSavedDraft= mPostAdData.cloneFromParcelable();
        }
    }

    /**
     * Returns the controller's own list, so changes to it are what the next save writes.
     */
    public List<PostAdData> getPostAdSavedList(boolean clone)
    {
        return getDrafts();
    }

    public PostAdData getPostAdAutoSaved()
    {
        return getAutoSavedDraft();
    }

    /**
     * A new draft is stored as the passed object at index 0, e.g. [A, B] plus C gives [C, A, B]; a
     * known UUID instead refreshes the entry from mPostAdData, not from draft. The draft limit is
     * not checked here.
     */
    public void setPostAdDraft(PostAdData draft, Context context)
    {
        // we have to avoid duplications, otherwise it updates the list
        if(!containsDraft(draft)){
            // the draft must be put always in the position 0 of the list
            getDrafts().add(0, draft);
        }else{
            updateDraftList();
        }

        save(SAVED_DRAFTS);
    }


    /**
     * The label depends on whether the current post is already a saved draft; the date is the
     * current time formatted as a date only, not a stored edit time.
     */
    public String getLastItemEdit(Context context) {
        String sLastEdit = "";
        Calendar c = Calendar.getInstance();

        if (isEditingDraft()) {
            sLastEdit = context.getResources().getString(R.string.post_ad_new_item_edit);
        } else {
            sLastEdit = context.getResources().getString(R.string.post_ad_new_item_added);
        }

        return String.format("%s %s", sLastEdit, DateUtils.formatDateTime(context, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
    }

    /**
     * Empties and persists the saved-draft list only; the current post and the auto-saved snapshot
     * are left as they are.
     */
    public void clearPostAd()
    {
        getDrafts().clear();
        save(SAVED_DRAFTS);
    }

    /**
     * Needs a non-null current post; when it already has attributes, no request is sent and the
     * callback is never called.
     */
    public void getCategoryAttributesPostRequest(NetworkCallback callback) {
        PostAdData postAdData = getPostAd();
        if(postAdData.getAttributes() != null && !postAdData.getAttributes().isEmpty()){
            Logger.info("PostAdController", "post already contains attributes");
            return;
        }
        GetCategoryAttributesPostRequest request = new GetCategoryAttributesPostRequest(postAdData.getCatId());
        request.sendMessage(callback);

    }

    /**
     * Requests attributes for the given category regardless of the current post.
     */
    public void getCategoryAttributes(NetworkCallback callback, Category category) {

        GetCategoryAttributesPostRequest request = new GetCategoryAttributesPostRequest(category.getCategoryId());
        request.sendMessage(callback);

    }

    /**
     * Null metadata leaves the post unchanged; otherwise mPostAdData must be non-null.
     */
    public void setAttributesPostAd(CategoryMetadata categoryMetadata) {

        PostAdData postAd = mPostAdData;
        if(categoryMetadata!=null){
            // Set all metadata to the PostAdData object.
            postAd.setAttributes(categoryMetadata.attributesList);
            postAd.setAdTypes(categoryMetadata.adTypes, categoryMetadata.adTypesDisplay);
            postAd.setPriceTypes(categoryMetadata.priceTypes, categoryMetadata.priceTypesDisplay);

            postAd.setAdTypeSupported(categoryMetadata.adTypeSupported);
            postAd.setPriceTypeSupported(categoryMetadata.priceTypeSupported);

            postAd.setEmailSupported(categoryMetadata.emailSupported);
            // An "optional" value keeps the post's existing phone setting, such as the phone
            // number copied in by makePostAdDataFromAd.
            if(!"optional".equals(categoryMetadata.phoneSupported)){
                postAd.setPhoneSupported(categoryMetadata.phoneSupported);
            }

            postAd.setAddressSupported(categoryMetadata.addressSupported);
            postAd.setFullAddressSupported(categoryMetadata.fullAddressSupported);
            postAd.setStreetSupported(categoryMetadata.streetSupported);
            postAd.setZipSupported(categoryMetadata.zipSupported);

            // Set title length
            postAd.setMinTitleLength(categoryMetadata.minTitleLength);
            postAd.setMaxTitleLength(categoryMetadata.maxTitleLength);

            // Set description length
            postAd.setMinDescriptionLength(categoryMetadata.minDescriptionLength);
            postAd.setMaxDescriptionLength(categoryMetadata.maxDescriptionLength);

            // Set price integer and fraction number
            postAd.setIntegerDigits(categoryMetadata.integerDigits);
            postAd.setFractionDigits(categoryMetadata.fractionDigits);
        }
    }

    /**
     * Exact equality: 4 drafts gives false, 5 gives true.
     */
    public boolean hasReachedDraftLimit()
    {
        return getDrafts().size() == MAX_DRAFT_ALLOWED;
    }

    public void deleteCurrentDraft()
    {
        if(!getDrafts().isEmpty()){
            // Walks backwards so removing index i does not shift entries not yet visited; [A, X,
            // B, X] removes index 3 then index 1, leaving [A, B], so every copy of the UUID goes.
            for (int i=getDrafts().size()-1; i>-1; i--) {

                if (getDrafts().get(i).getUUID().equals(mPostAdData.getUUID())) {
                    getDrafts().remove(i);
                }
            }

            // Persists only when the list was non-empty to begin with.
            save(SAVED_DRAFTS);
        }

    }

    public boolean isEditingDraft()
    {
        boolean isEditing = containsDraft(mPostAdData);
        Logger.info(getClass().getCanonicalName(), "isEditing: " + isEditing);
        return isEditing;
    }

    /**
     * A post with no saved draft yields false even if it has been changed; only a post that
     * matches a saved draft reports its own isChanged().
     */
    public boolean postAdDataDirty()
    {
        for(PostAdData draft : getDrafts()){
            if(draft!=null && mPostAdData!=null && draft.getUUID().equals(mPostAdData.getUUID())) {
                return mPostAdData.isChanged();
            }
        }
        return false;
    }

    private List<PostAdData> getDrafts() {
        if (drafts == null) {
            restoreDraft();
        }
        return drafts;
    }

    public void setDrafts(List<PostAdData> postAdDrafts) {
        drafts = postAdDrafts;
    }

    private PostAdData getAutoSavedDraft() {
        if (autoSavedDraft == null) {
            restoreAutoSavedDraft();
        }
        return autoSavedDraft;
    }

    public void setAutoSavedDraft(PostAdData autoSavedDraft) {
        this.autoSavedDraft = autoSavedDraft;
    }

    /**
     * The anonymous TypeToken subclass captures the full generic type for the storage loader; the
     * result may stay null when nothing is stored, so getAutoSavedDraft retries the load on each
     * call.
     */
    private void restoreAutoSavedDraft() {
        Type autoSaveType = new TypeToken<PostAdData>(){}.getType();
        autoSavedDraft = (PostAdData) mStorage.load(AUTO_SAVED_DRAFT, autoSaveType);
    }

    /**
     * Replaces the in-memory list with the stored one, discarding unsaved changes, and falls back
     * to an empty list so getDrafts never returns null.
     */
    public void restoreDraft() {
        Type draftType    = new TypeToken<List<PostAdData>>(){}.getType();
        drafts            = (List<PostAdData>) mStorage.load(SAVED_DRAFTS, draftType);
        if(drafts==null)drafts=new ArrayList<PostAdData>();
    }

    /**
     * A null draft, or null entries in the list, never match.
     */
    public boolean containsDraft(PostAdData draft)
    {
        for(PostAdData savedDraft : getDrafts()){
            if(savedDraft!=null && draft!=null && savedDraft.getUUID().equals(draft.getUUID())) return true;
        }

        return false;
    }

    public boolean isMustReload() {
        return isReloadDraft;
    }

    public void setMustReload(boolean isReloadDraft) {
        this.isReloadDraft = isReloadDraft;
    }

    /**
     * Builds a new PostAdData marked as an edit of an existing ad, copying pictures, video, text,
     * price, category, phone, id, features and location.
     */
    public PostAdData makePostAdDataFromAd(Ad adItem){

        PostAdData postAdData = new PostAdData();

        //images
        int count = 0;
        List<AdPicture> lImages = new ArrayList<AdPicture>();
        Hashtable<String, ArrayList<String>> data = adItem.getPictures();
        if (data != null && !data.isEmpty()) {
            // The picture count is the thumbnail list's size, so when pictures exist the thumbnail
            // key must be present, and every other size list present must be at least as long.
            List<String> thumbnail = data.get(NetworkConfig.getInstance().THUMBNAIL);
            while (count < thumbnail.size()) {
                // Each picture gets a one-URL list per size present at the same index; e.g.
                // thumbnails [t0, t1] and normals [n0, n1] give {THUMBNAIL:[t0], NORMAL:[n0]} and
                // {THUMBNAIL:[t1], NORMAL:[n1]}.
                Hashtable<String,ArrayList<String>> pictureData = new Hashtable<String,ArrayList<String>>();
                if(data.containsKey(NetworkConfig.getInstance().THUMBNAIL)) pictureData.put(NetworkConfig.getInstance().THUMBNAIL , imageUrlAsList(data.get(NetworkConfig.getInstance().THUMBNAIL).get(count)));
                if(data.containsKey(NetworkConfig.getInstance().NORMAL)) pictureData.put(NetworkConfig.getInstance().NORMAL ,imageUrlAsList(data.get(NetworkConfig.getInstance().NORMAL).get(count)));
                if(data.containsKey(NetworkConfig.getInstance().EXTRA_LARGE)) pictureData.put(NetworkConfig.getInstance().EXTRA_LARGE ,imageUrlAsList(data.get(NetworkConfig.getInstance().EXTRA_LARGE).get(count)));
                if(data.containsKey(NetworkConfig.getInstance().EXTRA_EXTRA_LARGE)) pictureData.put(NetworkConfig.getInstance().EXTRA_EXTRA_LARGE ,imageUrlAsList(data.get(NetworkConfig.getInstance().EXTRA_EXTRA_LARGE).get(count)));

                AdPicture ad = new AdPicture(pictureData,0);
                lImages.add(ad);
                count++;
            }
        }
        postAdData.setAdImages(lImages);

        // At most one video is carried over, built from the ad's video info and id.
        if(adItem.hasVideo()){
            List<AdVideo> videos = new ArrayList<>();
            AdVideo video = new AdVideo(adItem.getVideoInfo().getUrlThumbnail());
            video.setId(adItem.getVideoId());
            video.setVideoInfo(adItem.getVideoInfo());
            videos.add(video);

            postAdData.setAdVideos(videos);
        }

        //description
        postAdData.setDescription( normalizeAdDescription( adItem.getDescription() ) );

        //title
        postAdData.setTitle(adItem.getTitle());

        //price
        postAdData.setPriceValue(adItem.getPriceValue() != null ? adItem.getPriceValue().replace(".00","") :adItem.getPriceValue());

        //categories
        postAdData.setCategoryId(adItem.getCategoryId());
        postAdData.setCategoryName(adItem.getCategoryName());

        //phone
        postAdData.setPhoneSupported(adItem.getPhoneNumber());

        //id
        postAdData.setID(adItem.getId());

        postAdData.setActiveFeatures(adItem.getActiveFeatures());

        //location
        postAdData.setLocationId(adItem.getLocationId());
        postAdData.setLocationLatitude(adItem.getAddressLatitude());
        postAdData.setLocationLongitude(adItem.getAddressLongitude());
        postAdData.setmLocationName(adItem.getLocationName());

        postAdData.setIsEditAd(true);

        return postAdData;
    }

    /**
     * Wraps one URL in the list shape that AdPicture's per-size map expects.
     */
    private ArrayList<String> imageUrlAsList(String imgUrl){
        ArrayList<String> imgList = new ArrayList<String>();
        imgList.add(imgUrl);

        return imgList;
    }

    /**
     * Applies the same metadata copy as setAttributesPostAd to the given post, then pre-selects
     * each attribute from the ad's stored values.
     */
    public void putAttributes(CategoryMetadata categoryMetadata, PostAdData postAd, Ad adItem){

        if(categoryMetadata!=null && postAd!=null){
            // Set all metadata to the PostAdData object.
            postAd.setAttributes(categoryMetadata.attributesList);
            postAd.setAdTypes(categoryMetadata.adTypes, categoryMetadata.adTypesDisplay);
            postAd.setPriceTypes(categoryMetadata.priceTypes, categoryMetadata.priceTypesDisplay);

            postAd.setAdTypeSupported(categoryMetadata.adTypeSupported);
            postAd.setPriceTypeSupported(categoryMetadata.priceTypeSupported);

            postAd.setEmailSupported(categoryMetadata.emailSupported);
            if(!"optional".equals(categoryMetadata.phoneSupported)){
                postAd.setPhoneSupported(categoryMetadata.phoneSupported);
            }

            postAd.setAddressSupported(categoryMetadata.addressSupported);
            postAd.setFullAddressSupported(categoryMetadata.fullAddressSupported);
            postAd.setStreetSupported(categoryMetadata.streetSupported);
            postAd.setZipSupported(categoryMetadata.zipSupported);

            // Set title length
            postAd.setMinTitleLength(categoryMetadata.minTitleLength);
            postAd.setMaxTitleLength(categoryMetadata.maxTitleLength);

            // Set description length
            postAd.setMinDescriptionLength(categoryMetadata.minDescriptionLength);
            postAd.setMaxDescriptionLength(categoryMetadata.maxDescriptionLength);

            // Set price integer and fraction number
            postAd.setIntegerDigits(categoryMetadata.integerDigits);
            postAd.setFractionDigits(categoryMetadata.fractionDigits);
        }

        // Pairs attributes with ad values by comparing the attribute's display string to each ad
        // key; there is no break, so when several options match, the last one wins.
        if(postAd!=null){

            for(AttributeData attr : postAd.getAttributes()){

                String attrName = attr.getDisplayString();

                for(String attrKey : adItem.getAttributesNames().keySet()){

                    String attrVal = adItem.getAttributesContent().get(attrKey);

                    if( attrName.equals(attrKey) ){

                        if(attr.getType() == AttributeData.AttributeType.ENUM){

                            // A dependent attribute has no options of its own: its parent
                            // attribute is looked up by key, the parent's value is read from the
                            // ad, and that value picks the option list to search.
                            if(attr.getOptionsList() == null && attr.getDependentParent() !=null){//if its dependant parent

                                String parentAttrKey = attr.getDependentParent();
                                String parentKey = postAd.getAttributes().getByKey(parentAttrKey).getDisplayString();
                                String parentValue = adItem.getAttributesContent().get(parentKey);

                                // Option values and their display strings are parallel lists, so
                                // index i of one matches index i of the other.
                                List<String> dependantValues =  attr.getDependentAttributeData().getOptionsList( parentValue );
                                List<String> dependantDisplayValues =  attr.getDependentAttributeData().getOptionsListDisplayString( parentValue );

                                for(int i = 0; i< dependantValues.size(); i++){
                                    String dependantVal = dependantValues.get(i);
                                    if(dependantVal.equals(attrVal)){
                                        attr.setSelectedOption(attrVal);
                                        attr.setSelectedValue(dependantDisplayValues.get(i));
                                    }
                                }

                            } else if(attr.getOptionsList()!=null && attr.getOptionsList().size()==2 ){ //boolean if

                                for(int i= 0; i<attr.getOptionsList().size(); i++){
                                    String optVal = attr.getOptionsList().get(i);
                                    if(optVal.equals(attrVal) ){
                                        attr.setSelectedOption(attrVal);
                                        attr.setSelectedValue( String.valueOf(i) );
                                    }

                                }

                            } else {
                                // Other enums store the display string at the matching option's
                                // index as the selected value.
                                for(int i= 0; i<attr.getOptionsList().size(); i++){
                                    String optVal = attr.getOptionsList().get(i);
                                    if(optVal.equals(attrVal)){
                                        attr.setSelectedOption(attrVal);
                                        attr.setSelectedValue(attr.getOptionsListDisplayString().get(i));
                                    }

                                }
                            }



                        }else{
                            // Non-enum attributes take the raw ad value both as option and as
                            // display value.
                            attr.setSelectedOption(String.valueOf(attrVal));
                            attr.setSelectedValue(attrVal);
                        }

                    }


                }

            }

        }
    }

    /**
     * Only text containing "<div>" is parsed; plain text is returned unchanged, a null description
     * throws on contains, and a parse failure returns null, which becomes the post's description.
     */
    private String normalizeAdDescription(String description){
        try {
            if(description.contains("<div>")){
                DescriptionParser parser = new DescriptionParser();
                Xml.parse(description, parser);
                description = parser.getDescription();
            }
        }catch (SAXException e){
            e.printStackTrace();
            return null;
        }
        return description;
    }

    /**
     * Refreshes the current post's entry in the list, adding nothing new, then persists the whole
     * list.
     */
    public void saveDraft(){
        updateDraftList();
        save(PostAdController.SAVED_DRAFTS);
    }

    /**
     * Takes a snapshot of the current post and persists it; a reminder is scheduled only when that
     * snapshot has content.
     */
    public void autoSaveDraft(){
        updateAutoSaveDraft();
        save(PostAdController.AUTO_SAVED_DRAFT);


        if ( ! isPostAdClean() ) {
            AppHelper.localNotificationsManager.setScheduleReminderAlarm();
        }
    }

    /**
     * Reads the field directly, not through getAutoSavedDraft, so a snapshot must already be in
     * memory. Because of &=, one filled field makes the result false, e.g. title "Bike" with
     * everything else empty.
     */
    public boolean isPostAdClean() {

        boolean isClean = true;

        isClean &= autoSavedDraft.getAdImages() == null  || autoSavedDraft.getAdImages().isEmpty();
        isClean &= autoSavedDraft.getAdVideos() == null  || autoSavedDraft.getAdVideos().isEmpty();
        isClean &= autoSavedDraft.getCatId() == null    || autoSavedDraft.getCatId().isEmpty();
        isClean &= autoSavedDraft.getAttributes() == null  || autoSavedDraft.getAttributes().isEmpty();
        isClean &= autoSavedDraft.getTitle() == null    || autoSavedDraft.getTitle().isEmpty();
        isClean &= autoSavedDraft.getDescription() == null  || autoSavedDraft.getDescription().isEmpty();
        isClean &= autoSavedDraft.getPriceValue() == null  || autoSavedDraft.getPriceValue().isEmpty();
        isClean &= autoSavedDraft.getLocationId() == null  || autoSavedDraft.getLocationId().isEmpty();

        return isClean;
    }
}
