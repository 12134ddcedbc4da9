package com.network.manager.networking.model;

/**
 * A simple data class for the DisplaySettings data returned by the mobile api.
 * 
 */
public class ReplyMetadata {
    public static final String REQUIRED = "required";
    public AttributeData.AttributeType type;
    public String displayString;
    public boolean required;
    public String stringValue;

    /**
     * Contructs a new ReplyMetadata with the specified display string, attribute type,
     * and is the field required?
     * 
     * @param displayString The label for the attribute.
     * @param type the type of attribute
     * @param required is this attribute required?
     */
    public ReplyMetadata(String displayString, String type, String required) {
        this.displayString = displayString;
        this.type = AttributeData.AttributeType.fromString(type);
        // True only for exactly "required", compared with case. A null argument throws
        // NullPointerException.
        this.required = required.equals(REQUIRED);
    }

}
