/*
 * Supplies card-number rules for this card type as static helpers that hide the parent's.
 * getSecurityCodeMaxLength is not redeclared, so calling it through this class returns the
 * parent's 3.
 */
package com.network.manager.networking.model.purchases;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MasterCardPaymentMethod extends CreditCardPaymentMethod {
    /**
     * 19 is the 16 digits plus the three spaces from getCardNumberDisplayString.
     */
    private static final int MC_CARD_NUMBER_MAX_LENGTH = 19;
    private static final int MC_SECURITY_CODE_LENGTH = 3;

    public MasterCardPaymentMethod() {
        super();
    }

    public MasterCardPaymentMethod(PaymentMethodBase item) {
        super(item);
    }

    public static int getMaxCardNumberLength() {
        return MC_CARD_NUMBER_MAX_LENGTH;
    }

    public static int getSecurityCodeLength() {
        return MC_SECURITY_CODE_LENGTH;
    }

    public static boolean isCardValid(String cardNumber) {
        // Accepts only 16 bare digits starting with 51 to 55; separators make it fail.
        Pattern mastercardPattern = Pattern.compile("^5[1-5][0-9]{14}$");
        Matcher matcher = mastercardPattern.matcher(cardNumber);
        return matcher.matches();
    }

    public static String getCardNumberPattern() {
        // Allows partial input while typing: 1 to 4 digits, then up to three groups of an optional
        // space or dash followed by up to 4 digits.
        return "[0-9]{1,4}+(([-\\s]?[0-9]{0,4}){0,3})";
    }

    public static String getCardNumberDisplayString(String cardNumber) {
        String realCardNumber = cardNumber.replace(" ","");
        StringBuilder numberString = new StringBuilder();
        for (int i=0; i<realCardNumber.length(); i++) {
            // 5555555555554444 becomes 5555 5555 5555 4444.
            if (i == 4 || i == 8 || i == 12) {
                numberString.append(" ");
            }
            numberString.append(realCardNumber.charAt(i));
        }
        return numberString.toString();
    }
}
