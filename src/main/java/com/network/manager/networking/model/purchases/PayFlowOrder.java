/*
 * Parses the query string of a payment redirect URL into order fields and lets Android pass the
 * result as a Parcelable. The URL constructor stores the raw URL, then init splits the part after
 * ? into key=value pairs. tagMap turns each known key into a code for the switch that stores its
 * value. isSuccessful, isSavedCard and getRedirectUrl afterward read the parsed fields and the
 * stored URL.
 */
package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * PayFlow order information parsed from a PayFlow redirect URL.
 */
public class PayFlowOrder implements Parcelable {
    /**
     * Maps case-sensitive query keys to the int codes switched on in init; keys not listed are
     * ignored.
     */
    private static final HashMap<String, Integer> tagMap = new HashMap<>(8);
    private static final String INVOICE_UPPER_TAG = "INVOICE";
    private static final String INVOICE_LOWER_TAG = "invoice";
    private static final String CARDTYPE_TAG = "CARDTYPE";
    private static final String RESULT_TAG = "RESULT";
    private static final String PONUM_TAG = "PONUM";
    private static final String PPREF_TAG = "PPREF";
    private static final String PNREF_TAG = "PNREF";
    private static final String RESPMSG_TAG = "RESPMSG";
    private static final String ACCT_TAG = "ACCT";
    private static final String USER2_TAG = "USER2";
    private static final String CORRELATION_ID_TAG = "correlationId";
    private static final int INVOICE_UPPER = 1;
    private static final int INVOICE_LOWER = 2;
    private static final int CARD_TYPE = 3;
    private static final int RESULT = 4;
    private static final int PONUM = 5;
    private static final int PPREF = 6;
    private static final int PNREF = 7;
    private static final int RESPMSG = 8;
    private static final int ACCT = 9;
    private static final int USER2 = 10;
    private static final int CORRELATION_ID = 11;

    static {
        // Both INVOICE and invoice are mapped, so either spelling fills invoice.
        tagMap.put(INVOICE_UPPER_TAG, INVOICE_UPPER);
        tagMap.put(INVOICE_LOWER_TAG, INVOICE_LOWER);
        tagMap.put(CARDTYPE_TAG, CARD_TYPE);
        tagMap.put(RESULT_TAG, RESULT);
        tagMap.put(PONUM_TAG, PONUM);
        tagMap.put(PPREF_TAG, PPREF);
        tagMap.put(PNREF_TAG, PNREF);
        tagMap.put(RESPMSG_TAG, RESPMSG);
        tagMap.put(ACCT_TAG, ACCT);
        tagMap.put(USER2_TAG, USER2);
        tagMap.put(CORRELATION_ID_TAG, CORRELATION_ID);
    }

    private String invoice;
    private String cardType;
    private String result;
    private String poNum;
    private String pnRef;
    private String ppRef;
    private String locationUrl;
    private String responseMsg;
    private String acctNum;
    private String user2;
    private String correlationId;

    public PayFlowOrder() {

    }

    /**
     * locationUrl keeps the whole URL unchanged before parsing, so getLocationUrl and
     * getRedirectUrl can read it later.
     */
    public PayFlowOrder(String redirectUrl) {
        locationUrl = redirectUrl;

        init(redirectUrl);
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getCardType() {
        return cardType;
    }

    public String getResult() {
        return result;
    }

    public String getPoNum() {
        return poNum;
    }

    public String getPnRef() {
        return pnRef;
    }

    public String getPpRef() {
        return ppRef;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getResponseMessage() {
        return responseMsg;
    }

    public String getAcctNumber() {
        return acctNum;
    }

    public boolean isSuccessful() {
        // Success means the RESULT value is exactly the string 0; a missing RESULT counts as
        // failure.
        return result != null && result.equals("0");
    }

    /**
     * Checks whether the redirect marked the card as saved.
     *
     * @return true if the card should be saved, otherwise false
     */
    public boolean isSavedCard() {
        // True only when USER2 was savecc and an ACCT value was present.
        return user2 != null && acctNum != null
                && user2.equals("savecc") && acctNum != null;
    }

    public String getRedirectUrl() {
        // Returns the URL up to, but not including, the ?, so a/b?RESULT=0 gives a/b. A stored URL
        // without ? makes indexOf return -1, and substring then throws.
        return locationUrl == null ? null : locationUrl.substring(0, locationUrl.indexOf("?"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order. correlationId is not written, so it is null after
     * unparceling, though poNum already holds its value.
     */
    public PayFlowOrder(Parcel in) {
        invoice = in.readString();
        cardType = in.readString();
        result = in.readString();
        poNum = in.readString();
        pnRef = in.readString();
        ppRef = in.readString();
        locationUrl = in.readString();
        responseMsg = in.readString();
        acctNum = in.readString();
        user2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoice);
        dest.writeString(cardType);
        dest.writeString(result);
        dest.writeString(poNum);
        dest.writeString(pnRef);
        dest.writeString(ppRef);
        dest.writeString(locationUrl);
        dest.writeString(responseMsg);
        dest.writeString(acctNum);
        dest.writeString(user2);
    }

    public static final Parcelable.Creator<PayFlowOrder> CREATOR = new Creator<PayFlowOrder>() {
        @Override
        public PayFlowOrder createFromParcel(Parcel source) {
            return new PayFlowOrder(source);
        }

        @Override
        public PayFlowOrder[] newArray(int size) {
            return new PayFlowOrder[size];
        }
    };

    private void init(String redirectUrl) {
        // A null or empty URL leaves every parsed field null.
        if (redirectUrl == null || redirectUrl.length() == 0) {
            return;
        }

        // A non-empty URL must contain ?, or firstSplit[1] throws; anything after a second ? is
        // left out of the params.
        String[] firstSplit = redirectUrl.split("\\?");
        String[] params = firstSplit[1].split("&");

        for (String param : params) {
            // Values are not URL-decoded. A known key with no value, as in RESULT=, splits into
            // one part, and keyValue[1] throws. A value holding = keeps only the text before it,
            // so A=b=c stores b.
            String[] keyValue = param.split("=");

            if (!tagMap.containsKey(keyValue[0])) {
                continue;
            }

            switch (tagMap.get(keyValue[0])) {
                case INVOICE_LOWER:
                    invoice = keyValue[1];
                    break;
                case INVOICE_UPPER:
                    invoice = keyValue[1];
                    break;
                case CARD_TYPE:
                    cardType = keyValue[1];
                    break;
                case RESULT:
                    result = keyValue[1];
                    break;
                case PONUM:
                    // correlationId wins whatever the order. With PONUM=1&correlationId=c, the
                    // later correlationId overwrites poNum; with correlationId=c&PONUM=1, this
                    // line keeps c.
                    poNum = correlationId != null ? correlationId : keyValue[1];
                    break;
                case PPREF:
                    ppRef = keyValue[1];
                    break;
                case PNREF:
                    pnRef = keyValue[1];
                    break;
                case ACCT:
                    acctNum = keyValue[1];
                    break;
                case USER2:
                    user2 = keyValue[1];
                    break;
                case CORRELATION_ID:
                    correlationId = keyValue[1];
                    poNum = keyValue[1];
                    break;

            }
        }
    }
}
