/*
 * Holds a page of ads together with a total count and a histogram map, all set to zero or empty,
 * non-null values by the constructor.
 */
package com.network.manager.networking.model;

import java.util.ArrayList;
import java.util.Hashtable;

public class AdList {
    /**
     * Set independently of ads, so it need not equal ads.size().
     */
    private int totalAds;
    private ArrayList<Ad> ads;
    private Hashtable<String,String> histogram;	

    public AdList() {
     	totalAds = 0;
    	ads = new ArrayList<Ad>();
   	   	histogram = new Hashtable<String, String>();
    }
    
    
	public int getTotalAds() {
        return totalAds;
    }

    public void setTotalAds(int totalAds) {
        this.totalAds = totalAds;
    }
    
	
	public ArrayList<Ad> getAdList() {
        return ads;
    }
	
	 /**
	  * Returns a new list holding the same Ad references, so adding or removing items in it leaves
	  * ads unchanged.
	  */
	 public ArrayList<Object> getAdListLikeObjects() {
	        return new ArrayList<Object>(ads);
	 }

    public void setAdList(ArrayList<Ad> ads) {
        this.ads = ads;
    }

    public Hashtable<String, String> getHistogram() {
        return histogram;
    }

    public void setHistogram(Hashtable<String, String> histogram) {
        this.histogram = histogram;
    }
}
