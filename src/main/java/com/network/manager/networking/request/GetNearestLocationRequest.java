/*
 * Asks for the locations at a coordinate with depth 0, sending the user credentials header, and
 * reduces the parsed list to a single location id. The root location is skipped when another
 * result follows it.
 */
package com.network.manager.networking.request;

import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Location;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpRequestBase;
import org.xml.sax.SAXException;

public class GetNearestLocationRequest extends ClassifiedsApi<String>{

	private double longitude;
	private double latitude;

	public GetNearestLocationRequest(double latitude, double longitude) {
		super();

		this.latitude = latitude;
		this.longitude = longitude;

		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$

		// The query is built into url directly rather than through httpURLParameters.
		// String.valueOf(double) gives "52.52" for 52.52, but gives scientific notation such as
		// "1.0E-4" for small values.
		url += "locations?" +
				"longitude="+ String.valueOf(longitude)+
				"&latitude="+ String.valueOf(latitude)+
				"&depth=0";
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public void addHttpHeaders(HttpRequestBase httpRequestBase) throws Exception {
		super.addHttpHeaders(httpRequestBase);
		// Sends the logged-in user's credentials with this request.
		httpRequestBase.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}

	/**
	 * Returns the id of the first location found, or null if none was found.
	 * If the first location is the root location and further results exist,
	 * the second location's id is returned instead.
	 */
	@Override
	public String processReply() throws ParserConfigurationException, SAXException, IOException {
		String locationFound = null;

		// Parse the result stream
		List<Location> result = XMLParser.parseLocations(getResultStream(), false);
		Location nextLocation = null;
		getResultStream().close();

		// An empty result returns null.
		if (result.size() > 0) {
			Location location = result.get(0);
			locationFound = location.getLocationId();
			// For example, ids [root, "42"] give "42", while a list holding only the root id
			// returns the root id.
			if (locationFound.equals(LocationDBWorker.rootLocationId) && result.size() != 1) {

				nextLocation = result.get(1);
				locationFound = nextLocation.getLocationId();
			}

		}

		return locationFound;
	}
}
