/*
 * Fills statistics into ads already held in an AdList while a SAX parser walks a stats reply.
 * Child elements of each stat (ad id, type, value) are buffered into fields as they close. The
 * closing stat element then picks a setter from the type and applies the value to the ad whose id
 * matches. The list must be supplied with setAdList before parsing, since every update searches
 * it; the handler never adds or removes ads.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdStatsHandler extends DefaultHandler {

    private static final String STAT_TAG = "stat";
    private static final String ID = "id";
    private static final String ADID_TAG = "adId";
    private static final String TYPE_TAG = "type";
    private static final String VALUE_TAG = "value";

    private static final String VIEW_TYPE = "VIEW";
    private static final String REPLIES_TYPE = "REPLIES";
    private static final String PAGE_TYPE = "PAGE";
    private static final String VISITS_TYPE = "VISITS";
    private static final String PAGE_NUMBER_TYPE = "PAGE_NUMBER";
    private static final String WATCHLIST_TYPE = "FAVORITES";
    private static final String SCORE_TYPE = "SCORE";
    private static final String RANK_TYPE = "RANK";

    /**
     * Codes for tagMap; they share numbers with the type codes below, but the two maps are never
     * mixed, so VIEW and TYPE both being 2 causes no clash.
     */
    private static final int STAT = 0;
    private static final int ADID = 1;
    private static final int TYPE = 2;
    private static final int VALUE = 3;
    private static final int VIEW = 2;
    private static final int REPLIES = 1;
    private static final int PAGE = 0;
    private static final int VISITS = 4;
    private static final int PAGE_NUMBER = 5;
    private static final int WATCHLIST = 6;
    private static final int SCORE = 7;
    private static final int RANK = 8;

    private static final HashMap<String, Integer> tagMap = new HashMap<>(4);
    static {
        tagMap.put(STAT_TAG, STAT);
        tagMap.put(ADID_TAG, ADID);
        tagMap.put(TYPE_TAG, TYPE);
        tagMap.put(VALUE_TAG, VALUE);
    }

    private static final HashMap<String, Integer> typeMap = new HashMap<>(4);
    static {
        typeMap.put(PAGE_TYPE, PAGE);
        typeMap.put(REPLIES_TYPE, REPLIES);
        typeMap.put(VIEW_TYPE, VIEW);
        typeMap.put(VISITS_TYPE, VISITS);
        typeMap.put(PAGE_NUMBER_TYPE, PAGE_NUMBER);
        typeMap.put(WATCHLIST_TYPE, WATCHLIST);
        typeMap.put(SCORE_TYPE, SCORE);
        typeMap.put(RANK_TYPE, RANK);
    }

    /**
     * Filled by the child elements of the current stat; only currentAdId is cleared when a new
     * stat opens, so currentType and currentValue keep the previous stat's text until replaced.
     */
    private String currentAdId;
    private String currentType;
    private String currentValue;

    private StringBuilder charBuffer;
    private AdList adList;

    public AdList getAdList() {
        return adList;
    }

    public void setAdList(AdList adList) {
        this.adList = adList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // A fresh buffer per opening tag means each closing leaf element reads only its own text.
        charBuffer = new StringBuilder();

        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case STAT:
                    currentAdId = null;
                    break;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (charBuffer != null) {
            charBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case VALUE:
                    currentValue = charBuffer.toString();
                    break;

                case ADID:
                    currentAdId = charBuffer.toString();
                    break;

                case TYPE:
                    currentType = charBuffer.toString();
                    break;

                case STAT:
                    // Types absent from typeMap become -1 and reach default; SCORE and RANK are in
                    // the map but have no case, so they are ignored too. For example, type VISITS
                    // with value 12 sets the view count to "12", the same as VIEW would.
                    switch (typeMap.containsKey(currentType) ? typeMap.get(currentType) : -1) {
                        case VIEW:
                        case VISITS:
                            updateAdViewCount(currentAdId, currentValue);
                            break;

                        case REPLIES:
                            updateAdReplyCount(currentAdId, currentValue);
                            break;

                        case WATCHLIST:
                            updateAdWatchlistCount(currentAdId, currentValue);
                            break;

                        case PAGE:
                        case PAGE_NUMBER:
                            updateAdPageNumber(currentAdId, currentValue);
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Linear search by exact id match, returning the first matching position or -1; each stat
     * costs one pass over the list, and with duplicate ids only the first ad is updated.
     */
    private int indexOfAdWithId(String adId) {
        for (int i = 0; i < adList.getAdList().size(); i++) {
            if (adList.getAdList().get(i).getId().equals(adId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Each update method passes the value on as the raw string from the XML; no number parsing
     * happens here.
     */
    private void updateAdViewCount(String adId, String vc) {
        adList.getAdList().get(indexOfAdWithId(adId)).setAdViewCount(vc);
    }

    private void updateAdRank(String adId, String rank) {
        adList.getAdList().get(indexOfAdWithId(adId)).setAdRank(rank);
    }

    private void updateAdPageNumber(String adId, String pn) {
        adList.getAdList().get(indexOfAdWithId(adId)).setAdPageNumber(pn);
    }

    private void updateAdReplyCount(String adId, String c) {
        adList.getAdList().get(indexOfAdWithId(adId)).setAdReplyCount(c);
    }

    private void updateAdWatchlistCount(String adId, String c) {
        adList.getAdList().get(indexOfAdWithId(adId)).setAdWatchlistCount(c);
    }
}
