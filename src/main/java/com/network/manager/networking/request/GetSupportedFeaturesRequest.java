package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.AttributeData;
import com.network.manager.networking.model.purchases.PurchasableFeature;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Lists purchasable features for one target. For example, target "ad" with targetId "7" requests
 * "features/ad" with a targetId=7 parameter.
 */
public class GetSupportedFeaturesRequest extends ClassifiedsApi<ArrayList<PurchasableFeature>> {

	private String target;
	private String locationId;
	private String categoryId;
	private String targetId;

	/**
	 * Retrieve a list of features that are supported for the specified target
	 * 
	 * @param target
	 *            the feature target, appended to the request path
	 * @param locationId
	 *            optional, the location id to use if provided
	 * @param categoryId
	 *            optional, the category id to use if provided
	 * @param targetId
	 *            optional, the id of the target (e.g. the ad id) if known
	 */
	public GetSupportedFeaturesRequest(String target, String locationId,
			String categoryId, String targetId) {
		super();

		this.locationId = locationId;
		this.categoryId = categoryId;
		this.targetId = targetId;

		// The fields are assigned before init(target) because init reads them to decide which
		// parameters to add.
		init(target);
	}

	/**
	 * Each optional id becomes a parameter only when it is not null. An empty string is still
	 * sent.
	 */
	private void init(String target) {
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); // $NON-NLS-1$
		this.target = target;
		url += "features/" + target; //$NON-NLS-1$

		if (locationId != null) {
			httpURLParameters.put("locationId", locationId); //$NON-NLS-1$
		}

		if (categoryId != null) {
			httpURLParameters.put("categoryId", categoryId); //$NON-NLS-1$
		}

		if (targetId != null) {
			httpURLParameters.put("targetId", targetId); //$NON-NLS-1$
		}
	}

	public String getTarget() {
		return target;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setProfessionalStatus(List<AttributeData> attributes) {
	}

	public void setProfessionalStatus(Ad ad) {
	}

	@Override
	public ArrayList<PurchasableFeature> processReply()
			throws ParserConfigurationException, SAXException, IOException {
		ArrayList<PurchasableFeature> result = XMLParser
				.parsePurchasableFeatures(getResultStream());
		getResultStream().close();

		return result;
	}
}
