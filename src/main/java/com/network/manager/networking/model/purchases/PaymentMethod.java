package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the payment methods the user fills in (credit cards); parcelable so a screen can hand
 * one to the next.
 */
public abstract class PaymentMethod extends PaymentMethodBase implements Parcelable {

    public PaymentMethod() {
        super();
    }

    public PaymentMethod(int id, String type, String name) {
        super(id, type, name);
    }

    public PaymentMethod(PaymentMethodBase item) {
        super(item.getId(), item.getType(), item.getName());
    }

    public PaymentMethod(Parcel in) {
        id = in.readInt();
        type = in.readString();
        name = in.readString();
    }

    /** Wraps the method's own details (content) in its payment-method element. */
    @Override
    public String getXML(String content) {
        return "<payment:payment-method id=\"" + id + "\" type=\"" + type + "\">" + content + "</payment:payment-method>";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
    }
}
