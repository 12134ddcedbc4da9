/*
 * Parses a list of ads. The ads element creates the AdList with its ad list and category
 * histogram, and each ad element is handed to a shared AdHandler by switching the reader's content
 * handler. AdHandler gives control back at the ad end tag and forwards that tag here, where the
 * finished ad is appended. The numFound element sets the total count, and each ads-category
 * element adds its id and text to the histogram.
 */
package com.network.manager.util.handlers;

import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AdList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AdListHandler extends DefaultHandler
{
	private AdHandler adHandler;
	private XMLReader reader;
	private StringBuilder charBuffer;
	private AdList ret;
	private ArrayList<Ad> adList;
	/**
	 * Maps a category id to its count text, both taken from ads-category elements.
	 */
	private Hashtable<String, String> histogram;
	private String lastHistogramId;
	
	private final static int AD = 0;
	private final static String AD_TAG = "ad";
	private final static int ADS = 1;
	private final static String ADS_TAG = "ads";
	private final static int NUM_FOUND = 2;
	private final static String NUM_FOUND_TAG = "numFound";
	private final static int ADS_CATEGORY = 3;
	private final static String ADS_CATEGORY_TAG = "ads-category";
	private final static HashMap<String, Integer> tagMap = new HashMap<String, Integer>(4);
	
	private static final String ID = "id";
	
	static
	{
		tagMap.put(AD_TAG, AD);
		tagMap.put(ADS_TAG, ADS);
		tagMap.put(NUM_FOUND_TAG, NUM_FOUND);
		tagMap.put(ADS_CATEGORY_TAG, ADS_CATEGORY);
	}
	
	public AdList getAdList()
	{
		return ret;
	}
	
	public AdListHandler(XMLReader r)
	{
		// Ads are parsed with keepMinimumPictures on, so only the first picture's links with the
		// configured rels are kept.
		adHandler = new AdHandler(r, this, true);
		reader = r;
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		adHandler = null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		charBuffer = new StringBuilder();
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
			case AD:
				// Clearing the ad makes AdHandler create a new Ad for this element instead of
				// refilling the previous one.
				adHandler.setAd(null);
				// The start event is forwarded because it reached this handler before the reader
				// switch.
				adHandler.startElement(uri, localName, qName, attributes);
				reader.setContentHandler(adHandler);
				break;
			case ADS:
				ret = new AdList();
				adList = new ArrayList<Ad>();
				histogram = new Hashtable<String, String>();
				ret.setAdList(adList);
				ret.setHistogram(histogram);
				break;
			case ADS_CATEGORY:
				lastHistogramId = attributes.getValue(ID);
				break;
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (tagMap.containsKey(localName)) {
			switch (tagMap.get(localName)) {
			case AD:
				// Reached when AdHandler forwards the ad end tag, so getAd returns the finished
				// ad.
				adList.add(adHandler.getAd());
				break;
			case NUM_FOUND:
				// Throws NumberFormatException if the text is not an integer.
				ret.setTotalAds(Integer.parseInt(charBuffer.toString()));
				break;
			case ADS_CATEGORY:
				histogram.put(lastHistogramId, charBuffer.toString());
				break;
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}
}
