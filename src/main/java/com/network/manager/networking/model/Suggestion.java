/*
 * Pairs a search keyword with a category id.
 */
package com.network.manager.networking.model;

/**
 * search suggestion POJO
 *
 */
public class Suggestion
{
    public String keyword;
    public String categoryId;
    
    public Suggestion(String keyword, String categoryId) 
    {
        this.keyword = keyword;
        this.categoryId = categoryId;
    }
    
    /**
     * Equality and hash use only the keyword, so a set keeps one suggestion per keyword whatever
     * its category; keyword must not be null.
     */
    @Override
    public int hashCode()
    {
        return keyword.hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o != null && o instanceof Suggestion && ((Suggestion)o).keyword.equals(keyword);
    }
}
