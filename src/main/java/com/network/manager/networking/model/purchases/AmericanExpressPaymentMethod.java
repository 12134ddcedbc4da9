/*
 * Supplies card-number rules for this card type as static helpers that hide the same-named ones in
 * CreditCardPaymentMethod, while instances keep all of the parent's card fields and XML output.
 */
package com.network.manager.networking.model.purchases;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmericanExpressPaymentMethod extends CreditCardPaymentMethod {
    /**
     * 17 covers the 15 digits plus the two spaces that getCardNumberDisplayString inserts.
     */
    private static final int AMEX_NUMBER_MAX_LENGTH = 17;
    private static final int AMEX_SECURITY_CODE_LENGTH = 4;

    public AmericanExpressPaymentMethod() {
        super();
    }

    public AmericanExpressPaymentMethod(PaymentMethodBase item) {
        super(item);
    }

    public static int getMaxCardNumberLength() {
        return AMEX_NUMBER_MAX_LENGTH;
    }

    public static int getSecurityCodeLength() {
        return AMEX_SECURITY_CODE_LENGTH;
    }

    public static int getSecurityCodeMaxLength() {
        return AMEX_SECURITY_CODE_LENGTH;
    }

    public static boolean isCardValid(String cardNumber) {
        // Accepts only 15 bare digits starting with 34 or 37; spaces or dashes make it fail, so
        // they must be stripped first.
        Pattern mastercardPattern = Pattern.compile("^3[47][0-9]{13}$");
        Matcher matcher = mastercardPattern.matcher(cardNumber);
        return matcher.matches();
    }

    public static String getCardNumberPattern() {
        // Matches partial input as it is typed: up to 4 digits, an optional space or dash, up to 6
        // digits, another optional separator, then up to 5 digits.
        return "[0-9]{1,4}([-\\s]?([0-9]{1,6})?[-\\s]?([0-9]{1,5})?)?";
    }

    public static String getCardNumberDisplayString(String cardNumber) {
        String realCardNumber = cardNumber.replace(" ","");
        StringBuilder numberString = new StringBuilder();
        for (int i=0; i<realCardNumber.length(); i++) {
            // Spaces go before the 5th and 11th digits, so 378282246310005 becomes 3782 822463
            // 10005.
            if (i == 4 || i == 10) {
                numberString.append(" ");
            }
            numberString.append(realCardNumber.charAt(i));
        }
        return numberString.toString();
    }
}
