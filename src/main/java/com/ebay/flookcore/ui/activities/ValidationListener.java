/*
 * Told whether the field named by a string is currently valid.
 */
package com.ebay.flookcore.ui.activities;

public interface ValidationListener {
    public void onValidationChanged(String editText, boolean valid);
}
