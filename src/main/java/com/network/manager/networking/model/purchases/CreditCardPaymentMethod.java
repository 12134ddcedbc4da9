/*
 * Extends PaymentMethod with the card holder's entry (name, number, expiry, verification code and
 * a save flag) and turns it into an XML fragment that the parent's getXML receives. Static helpers
 * give neutral defaults that card-type subclasses hide with their own rules. Because statics bind
 * to the class named in the call, callers must name the subclass to get its rules. The expiry
 * getters split the stored text on a slash, dash or dot. The Parcel pair writes the parent's
 * fields first, then this class's.
 */
package com.network.manager.networking.model.purchases;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang.StringEscapeUtils;

public class CreditCardPaymentMethod extends PaymentMethod implements Parcelable {

    private String nameOnCard;
    private String cardNumber;
    private String expirationDate;
    private String verificationCode;
    private boolean saveCard;

    public CreditCardPaymentMethod() {
        super();
    }

    public CreditCardPaymentMethod(int id, String type, String name) {
        super(id, type, name);
    }


    public CreditCardPaymentMethod(PaymentMethodBase item) {
        super(item);
    }

    /**
     * These defaults belong to no particular card type: length 0, code length 3, never valid, no
     * pattern, and the number shown unchanged.
     */
    public static int getMaxCardNumberLength() {
        return 0;
    }

    public static int getSecurityCodeMaxLength() {
        return 3;
    }

    public static boolean isCardValid(String cardNumber) {
        return false;
    }

    public static String getCardNumberPattern() {
        return null;
    }

    public static String getCardNumberDisplayString(String cardNumber) {
        return cardNumber;
    }

    public void setCardInfo(String nameCard, String numberCard, String date, String code) {
        nameOnCard = nameCard;
        cardNumber = numberCard;
        expirationDate = date;
        verificationCode = code;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }

    public boolean getSaveCard() {
        return saveCard;
    }

    /**
     * Strips spaces and dashes, then the pattern \d? also matches the empty string at the end, so
     * n digits become n+1 x's. Cutting five leaves n-4 x's before the last four characters of the
     * raw number, so 4111 1111 1111 1234 gives xxxxxxxxxxxx1234.
     */
    public String getMaskedCardNumber() {
        String mask = cardNumber.replaceAll(" ", "");
        mask = mask.replaceAll("-", "");
        mask = mask.replaceAll("\\d?", "x");
        return mask.substring(0, mask.length() - 5) + cardNumber.substring(cardNumber.length() - 4);
    }

    public String getFormattedExpirationDate() {
        // The month is zero-padded and the year text kept as it is, so 3/25 gives 0325 and 03-2025
        // gives 032025. A non-numeric month throws NumberFormatException, and a value with no
        // separator throws ArrayIndexOutOfBoundsException.
        String[] split = expirationDate.split("/|-|\\.");
        Integer month = Integer.parseInt(split[0]);
        String year = split[1];

        return String.format("%02d%s", month, year);
    }

    public String getExpirationMonth() {
        String[] split = expirationDate.split("/|-|\\.");
        Integer month = Integer.parseInt(split[0]);
        return String.format("%02d", month);
    }

    public String getExpirationYear() {
        String[] split = expirationDate.split("/|-|\\.");
        // Parsing drops leading zeros, so 07/05 returns 5.
        Integer year = Integer.parseInt(split[1]);
        return year.toString();
    }

    @Override
    public String getXML(String redirect) {
        StringBuilder xml = new StringBuilder();

        // With no redirect, the card details go into a credit-card element; with one, only a
        // redirect-url element is built. The name and the redirect are XML-escaped, and the number
        // has spaces and dashes removed.
        if (redirect == null) {
            xml.append("<payment:credit-card save-for-future=\"" + saveCard + "\">")

                    .append("<payment:name>")
                    .append(StringEscapeUtils.escapeXml(nameOnCard))
                    .append("</payment:name>")

                    .append("<payment:number>")
                    .append(cardNumber.replaceAll(" ", "").replaceAll("-", ""))
                    .append("</payment:number>")

                    .append("<payment:expired>")
                    .append(getFormattedExpirationDate())
                    .append("</payment:expired>")

                    .append("<payment:verification-number>")
                    .append(verificationCode)
                    .append("</payment:verification-number>")

                    .append("</payment:credit-card>");
        } else {
            xml.append("<payment:redirect-url>")
                    .append(StringEscapeUtils.escapeXml(redirect))
                    .append("</payment:redirect-url>");
        }

        // The built fragment, not the redirect, is passed to PaymentMethod.getXML as its argument.
        return super.getXML(xml.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CreditCardPaymentMethod(Parcel in) {
        // super(in) must come first to match writeToParcel, which writes the parent's fields
        // before these five.
        super(in);
        nameOnCard = in.readString();
        cardNumber = in.readString();
        expirationDate = in.readString();
        verificationCode = in.readString();
        // saveCard travels as the text true or false; parseBoolean turns anything else, including
        // null, into false.
        saveCard = Boolean.parseBoolean(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(nameOnCard);
        dest.writeString(cardNumber);
        dest.writeString(expirationDate);
        dest.writeString(verificationCode);
        dest.writeString(Boolean.toString(saveCard));
    }

    /**
     * Always builds a CreditCardPaymentMethod, whatever subclass was written.
     */
    public static final Parcelable.Creator<CreditCardPaymentMethod> CREATOR = new Creator<CreditCardPaymentMethod>() {
        @Override
        public CreditCardPaymentMethod createFromParcel(Parcel source) {
            return new CreditCardPaymentMethod(source);
        }

        @Override
        public CreditCardPaymentMethod[] newArray(int size) {
            return new CreditCardPaymentMethod[size];
        }
    };
}
