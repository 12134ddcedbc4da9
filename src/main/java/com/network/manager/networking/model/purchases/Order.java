/*
 * Carries an order's id, status, provider, transaction code, redirect URL, invoice details,
 * payment id and a message. These are set by the setters or the five-argument constructor. Android
 * passes the object between components as a Parcelable, with writeToParcel and the Parcel
 * constructor moving the eleven strings in one fixed order.
 */
package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable {
    private String id;
    private String status;
    private String provider;
    private String transactionCode;
    private String redirectURL;
    private String invoiceId;
    private String invoiceStatus;
    private String invoiceSecureToken;
    private String invoiceSecureTokenId;
    private String paymentId;

    /**
     * Set only through setMessage or the Parcel constructor.
     */
    private String message;

    /**
     * Leaves every field null for the setters to fill.
     */
    public Order() {}

    /**
     * Sets only the first five fields; the invoice fields, paymentId and message stay null.
     */
    public Order(String id, String status, String provider, String transactionCode, String redirectURL) {
        this.id = id;
        this.status = status;
        this.provider = provider;
        this.transactionCode = transactionCode;
        this.redirectURL = redirectURL;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() { return paymentId; }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceSecureToken(String invoiceSecureToken) {
        this.invoiceSecureToken = invoiceSecureToken;
    }

    public String getInvoiceSecureToken() {
        return invoiceSecureToken;
    }

    public void setInvoiceSecureTokenId(String invoiceSecureTokenId) {
        this.invoiceSecureTokenId = invoiceSecureTokenId;
    }

    public String getInvoiceSecureTokenId() {
        return invoiceSecureTokenId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back in the same order writeToParcel writes; a null string that was written comes back
     * null, so unset fields survive the trip.
     */
    public Order(Parcel in) {
        id = in.readString();
        status = in.readString();
        provider = in.readString();
        transactionCode = in.readString();
        redirectURL = in.readString();
        invoiceId = in.readString();
        invoiceStatus = in.readString();
        invoiceSecureToken = in.readString();
        invoiceSecureTokenId = in.readString();
        paymentId = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor, or values land
        // in the wrong fields.
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(provider);
        dest.writeString(transactionCode);
        dest.writeString(redirectURL);
        dest.writeString(invoiceId);
        dest.writeString(invoiceStatus);
        dest.writeString(invoiceSecureToken);
        dest.writeString(invoiceSecureTokenId);
        dest.writeString(paymentId);
        dest.writeString(message);
    }

    /**
     * Public static CREATOR required by Parcelable; it rebuilds an Order through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }
        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
