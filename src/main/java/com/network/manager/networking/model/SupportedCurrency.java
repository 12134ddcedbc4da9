/*
 * Maps the app's configured locale to a default currency code and display symbol, and maps
 * currency codes to symbols, using the constants declared below. getDefaultCurrencySymbol,
 * getDefaultCurrencyCode and getDollarSymbol each read the locale from NetworkConfig on every call
 * and keep their own locale lists, so a new locale has to be added to all three. Instances are
 * plain symbol-and-code pairs that can be passed in a Parcel.
 */
package com.network.manager.networking.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.network.manager.networking.config.NetworkAPIConstants;
import com.network.manager.networking.config.NetworkConfig;

/**
 * Currency data model based on ISO currency codes. The US dollar symbol depends on
 * the app locale: several Latin American and Spanish locales use the alternate "U$S" symbol.
 */
public class SupportedCurrency implements Parcelable {

	public static final String ARGENTINA_PESO_CODE = "ARS";
	public static final String AUSTRALIA_DOLLAR_CODE = "AUD";
	public static final String BRAZIL_REAL_CODE = "BRL";
	public static final String BRAZIL_REAL_SYMBOL = "R$";
	public static final String CANADA_DOLLAR_CODE = "CAD";
	public static final String CHILE_PESO_CODE = "CLP";
	public static final String COLUMBIA_PESO_CODE = "COP";
	public static final String COSTA_RICA_COLON_SYMBOL = "₡";
	public static final String COSTA_RICA_COLON_CODE = "CRC";
	public static final String PERU_NUEVO_SOL_SYMBOL = "s/.";
	public static final String PERU_NUEVO_SOL_CODE = "PEN";
	public static final String EURO_SYMBOL = "€";
	public static final String EURO_CODE = "EUR";
    /**
     * The Mexican peso symbol is the same text as its code, so MXN amounts display as "MXN".
     */
    public static final String MEXICO_PESO_SYMBOL = "MXN";
    public static final String MEXICO_PESO_CODE = "MXN";
	public static final String US_DOLLAR_SYMBOL = "$";
	public static final String US_DOLLAR_ALT_SYMBOL = "U$S";
	public static final String US_DOLLAR_CODE = "USD";
    public static final String POLAND_ZLOTY_SYMBOL = "Zł";
    public static final String POLAND_ZLOTY_CODE = "PLN";
    public static final String SOUTH_AFRICA_RAND_SYMBOL = "R";
    public static final String SOUTH_AFRICA_CODE = "ZAR";
    public static final String TAIWAN_DOLLAR_SYMBOL = "NT$";
    public static final String TAIWAN_DOLLAR_CODE = "TWD";
    public static final String URUGUAY_PESO_CODE = "UYU";

	/**
	 * Filled only by the constructors and not checked against the constants above.
	 */
	public String localizedSymbol;
	public String currencyCode;

	public SupportedCurrency(String symbol, String code){
		this.localizedSymbol= symbol;
		this.currencyCode=  code;
	}

	/**
	 * Returns an empty string for a locale that is not listed, including a null locale. The symbol
	 * is chosen per locale on its own and is not derived from getDefaultCurrencyCode. Example:
	 * LocaleCL gives "U$S", LocaleAR gives "$" and LocaleDE gives the euro sign.
	 */
	public static String getDefaultCurrencySymbol() {
		String defaultCurrency = "";
		NetworkAPIConstants.AppLocale l = NetworkConfig.getInstance().getAppLocale();

		if (l == NetworkAPIConstants.AppLocale.LocaleAR) {
			defaultCurrency = US_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleAU) {
			defaultCurrency = US_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleBR) {
			defaultCurrency = BRAZIL_REAL_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCA) {
			defaultCurrency = US_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCL) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCO) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCR) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleDE) {
			defaultCurrency = EURO_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleEC) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleES) {
			defaultCurrency = EURO_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleIT) {
			defaultCurrency = EURO_SYMBOL;
        } else if (l == NetworkAPIConstants.AppLocale.LocaleMX) {
            defaultCurrency = MEXICO_PESO_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocalePE) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
        } else if (l == NetworkAPIConstants.AppLocale.LocalePL) {
            defaultCurrency = POLAND_ZLOTY_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleSG) {
			defaultCurrency = US_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleTW) {
			defaultCurrency = TAIWAN_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleUS) {
			defaultCurrency = US_DOLLAR_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleUY) {
			defaultCurrency = US_DOLLAR_ALT_SYMBOL;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleZA) {
			defaultCurrency = SOUTH_AFRICA_RAND_SYMBOL;
		}

		return defaultCurrency;
	}

	/**
	 * Returns an empty string for a locale that is not listed. The CL, CO, CR, EC, PE and UY
	 * locales get USD rather than a local currency, while AR gets ARS and DE, ES and IT share EUR.
	 */
	public static String getDefaultCurrencyCode() {
		String defaultCurrencyCode = "";
		NetworkAPIConstants.AppLocale l = NetworkConfig.getInstance().getAppLocale();

		if (l == NetworkAPIConstants.AppLocale.LocaleAR) {
			defaultCurrencyCode = SupportedCurrency.ARGENTINA_PESO_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleAU) {
			defaultCurrencyCode = SupportedCurrency.AUSTRALIA_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleBR) {
			defaultCurrencyCode = SupportedCurrency.BRAZIL_REAL_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCA) {
			defaultCurrencyCode = SupportedCurrency.CANADA_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCL) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCO) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleCR) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleDE
				|| l == NetworkAPIConstants.AppLocale.LocaleES
				|| l == NetworkAPIConstants.AppLocale.LocaleIT) {
			defaultCurrencyCode = SupportedCurrency.EURO_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleEC) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
        } else if (l == NetworkAPIConstants.AppLocale.LocaleMX) {
            defaultCurrencyCode = SupportedCurrency.MEXICO_PESO_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocalePE) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
        } else if (l == NetworkAPIConstants.AppLocale.LocalePL) {
            defaultCurrencyCode = SupportedCurrency.POLAND_ZLOTY_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleSG) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleTW) {
			defaultCurrencyCode = SupportedCurrency.TAIWAN_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleUS) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleUY) {
			defaultCurrencyCode = SupportedCurrency.US_DOLLAR_CODE;
		} else if (l == NetworkAPIConstants.AppLocale.LocaleZA) {
			defaultCurrencyCode = SupportedCurrency.SOUTH_AFRICA_CODE;
		}

		return defaultCurrencyCode;
	}

	/**
	 * Returns an empty string for an unknown code. Matching is exact and case-sensitive, so "usd"
	 * also gives an empty string.
	 */
	public static String convertCurrencyCodeToSymbol(String currencyCode)
	{

		// A null code falls back to the locale's default code. For an unlisted locale that default
		// is an empty string, which matches nothing, so the result is an empty string too.
		if (currencyCode == null) {
			// no currency code given: use the default for the app locale
			currencyCode = SupportedCurrency.getDefaultCurrencyCode();
		}

		// Only USD depends on the locale: under LocaleES it gives "U$S" and under LocaleUS "$".
		// ARS, AUD, CAD, CLP, COP and UYU all map to the plain "$" whatever the locale.
		if (currencyCode.equals(SupportedCurrency.US_DOLLAR_CODE)) {
			return getDollarSymbol();
		} else if (currencyCode.equals(SupportedCurrency.ARGENTINA_PESO_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.AUSTRALIA_DOLLAR_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.BRAZIL_REAL_CODE)) {
			return SupportedCurrency.BRAZIL_REAL_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.CANADA_DOLLAR_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.CHILE_PESO_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.COLUMBIA_PESO_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.COSTA_RICA_COLON_CODE)) {
			return SupportedCurrency.COSTA_RICA_COLON_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.PERU_NUEVO_SOL_CODE)) {
			return SupportedCurrency.PERU_NUEVO_SOL_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.URUGUAY_PESO_CODE)) {
			return SupportedCurrency.US_DOLLAR_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.EURO_CODE)) {
			return SupportedCurrency.EURO_SYMBOL;
		} else if (currencyCode.equals(SupportedCurrency.MEXICO_PESO_CODE)) {
            return SupportedCurrency.MEXICO_PESO_SYMBOL;
        } else if (currencyCode.equals(SupportedCurrency.POLAND_ZLOTY_CODE)) {
            return SupportedCurrency.POLAND_ZLOTY_SYMBOL;
        } else if (currencyCode.equals(SupportedCurrency.SOUTH_AFRICA_CODE)) {
            return SupportedCurrency.SOUTH_AFRICA_RAND_SYMBOL;
        } else if (currencyCode.equals(SupportedCurrency.TAIWAN_DOLLAR_CODE)) {
            return SupportedCurrency.TAIWAN_DOLLAR_SYMBOL;
        }


        return "";
	}

	/**
	 * Picks "U$S" for the listed locales and "$" for every other one, LocaleMX included. The
	 * locale must not be null, because a switch on a null enum value throws NullPointerException.
	 */
	private static String getDollarSymbol(){

		String localizedSymbol = SupportedCurrency.US_DOLLAR_SYMBOL;
		NetworkAPIConstants.AppLocale l = NetworkConfig.getInstance().getAppLocale();

		switch (l)
		{
		case LocaleAR:
		case LocaleBR:
		case LocaleCL:
		case LocaleCO:
		case LocaleCR:
		case LocaleEC:
		case LocaleES:
		case LocalePE:
		case LocaleUY:
			localizedSymbol = US_DOLLAR_ALT_SYMBOL;
			break;
        case LocaleMX:
			localizedSymbol = US_DOLLAR_SYMBOL;
		default:
		}

		return localizedSymbol;
	}

	/**
	 * Android finds this factory by the field name CREATOR when rebuilding instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<SupportedCurrency> CREATOR = new Parcelable.Creator<SupportedCurrency>()
	{
		@Override
		public SupportedCurrency createFromParcel(Parcel source) {
			return new SupportedCurrency(source);
		}

		@Override
		public SupportedCurrency[] newArray(int size) {
			return new SupportedCurrency[size];
		}
	};

	/**
	 * Reads the symbol and then the code, the same order writeToParcel writes them.
	 */
	public SupportedCurrency(Parcel in) {
		localizedSymbol = in.readString();
		currencyCode = in.readString();
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(localizedSymbol);
		out.writeString(currencyCode);
	}
}
