/*
 * Requests the list of purchasable feature targets with a GET to features, and parses the XML
 * reply into PurchasableFeatureTarget objects through the feature-group parser. The stream is
 * closed after parsing.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.purchases.PurchasableFeatureTarget;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class GetSupportedFeatureTargetsRequest extends
		ClassifiedsApi<ArrayList<PurchasableFeatureTarget>> {

	public GetSupportedFeatureTargetsRequest() {
		super();

		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); // $NON-NLS-1$
		url += "features"; //$NON-NLS-1$
	}

	@Override
	public ArrayList<PurchasableFeatureTarget> processReply()
			throws ParserConfigurationException, SAXException, IOException {
		ArrayList<PurchasableFeatureTarget> result = XMLParser
				.parsePurchasableFeatureGroups(getResultStream());
		getResultStream().close();

		return result;
	}
}
