/*
 * Geocodes through the public geocoding JSON endpoint, in one of two directions. It looks up an
 * address limited to British Columbia, Canada, or reverses a latitude/longitude pair. Each
 * instance gets a random UUID request id and an optional RequestType set by the caller, so replies
 * can be matched to requests. processReply parses the results into GeocodeInfo entries, keeps the
 * first as geocodeInfo and returns null. Callers read the outcome through the getters, and parse
 * failures are logged and stored with setException instead of being thrown.
 */
package com.network.manager.networking.request;

import android.util.Log;

import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.model.AddressComponents;
import com.network.manager.networking.model.GeocodeInfo;
import com.network.manager.networking.model.LocationData;
import com.network.manager.networking.utils.JSONRequest;
import com.network.manager.networking.utils.JSONResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.SAXException;

public class GoogleMapsRequest extends JSONRequest {

  /**
   * Holds the first entry of geocodesInfoList after a parse. It stays unset when the status is not
   * OK, when no result is parsed, or when a "Canada" result ends parsing.
   */
  private GeocodeInfo geocodeInfo;
  
  private ArrayList<GeocodeInfo> geocodesInfoList;
  
  private String requestId;
  
  /**
   * Only stored and returned here; its meaning is whatever the caller gives it through
   * setRequestType.
   */
  public enum RequestType {
    ASSIGN,
    SEARCH,
    LOCATE
  }
  
  private RequestType requestType;

  public GoogleMapsRequest(String address) {
    url = "http://maps.googleapis.com/maps/api/geocode/json";
    try {
      // Both values are URL-encoded before they go into the map. If encoding fails, the trace is
      // printed and neither parameter is added, since the first put never runs.
      httpURLParameters.put("address", URLEncoder.encode(address,"utf-8"));
      httpURLParameters.put("components", URLEncoder.encode("country:CA|administrative_area:British Columbia","utf8"));
    }
    catch (UnsupportedEncodingException e) {
    	e.printStackTrace();
    }

    httpURLParameters.put("sensor", "true");
    httpURLParameters.put("region", "ca");
    
    requestId = UUID.randomUUID().toString();
  }

  public GoogleMapsRequest(double latitude, double longitude) {
    url = "http://maps.googleapis.com/maps/api/geocode/json";
    // The reverse lookup joins the decimal strings of the doubles, so 49.28 and -123.12 give
    // "49.28,-123.12". No region or component filter is added here.
    httpURLParameters.put("latlng", String.valueOf(latitude) + "," + String.valueOf(longitude));

    httpURLParameters.put("sensor", "true");
    
    requestId = UUID.randomUUID().toString();

  }

  public GeocodeInfo getGeocodeInfo() {
    return geocodeInfo;
  }
  
  public ArrayList<GeocodeInfo> getGeocodesInfoList() {
    return geocodesInfoList;
  }

  
  /**
   * A 404 resets the error code to NoError instead of reporting a failure.
   */
  public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream is) // virtual
  {
    setErrorCode(ApiErrorCode.NoError);

    return false;
  }

  @Override
  public JSONResponse processReply() throws ParserConfigurationException, SAXException, IOException, JSONException {
    // A fresh list is made for each reply, so results from an earlier parse on the same object are
    // dropped.
    geocodesInfoList = new ArrayList<GeocodeInfo>();
    try
    {
      String bytes = NetworkUtils.streamToString(getResultStream());
      
      JSONObject jsonObject = (JSONObject)new JSONTokener(bytes).nextValue();
      
      // Any status other than OK leaves the list empty and geocodeInfo as it was.
      if ( jsonObject.getString("status").equals("OK") ) {
       
        for( int i = 0; i < jsonObject.getJSONArray("results").length(); i++) {
          JSONObject results = jsonObject.getJSONArray("results").getJSONObject(i);
          String formattedAddres = results.getString("formatted_address");
          
          // A result whose formatted address is just "Canada" ends parsing at once. Entries
          // already added stay in the list, but geocodeInfo is not set.
          if ( formattedAddres.equalsIgnoreCase("Canada") ) {
            return null;
          }
          
          GeocodeInfo localGeocodeInfo = new GeocodeInfo();
          
          JSONArray addressComponentsArray = results.getJSONArray("address_components");
          
          // Components are attached only when the array is non-empty. A missing key makes
          // getJSONArray throw, which lands in the catch below.
          if (addressComponentsArray != null && addressComponentsArray.length() > 0) {
          ArrayList<AddressComponents> addressComponents = new ArrayList<AddressComponents>();
          
            for( int j = 0; j < addressComponentsArray.length() ; j++) {
              JSONObject objectTemp = addressComponentsArray.getJSONObject(j);
              addressComponents.add(new AddressComponents(objectTemp.getString("long_name"), objectTemp.getString("short_name"), getTypes(objectTemp.getJSONArray("types"))));
            }
            localGeocodeInfo.setAddressComponentses(addressComponents);
          }
      
          localGeocodeInfo.setFormattedAddress(formattedAddres);
          
          JSONObject geometryObject = results.getJSONObject("geometry");
          JSONObject locationObject = geometryObject.getJSONObject("location");
          
          localGeocodeInfo.setLocation(new LocationData(locationObject.getDouble("lat"), locationObject.getDouble("lng")));
          geocodesInfoList.add(localGeocodeInfo);
        }
        
        // The first result becomes the primary answer; for example, three results leave
        // geocodeInfo pointing at index 0.
        if (geocodesInfoList.size() > 0) {
          geocodeInfo = geocodesInfoList.get(0);
        }
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "unable to parse JSON response from geocoder", e);
      setException(e);
    }
    return null;
  }
  
  /**
   * Copies a JSON string array into a list; null or empty input gives an empty list.
   */
  private ArrayList<String> getTypes(JSONArray array) throws JSONException {
    ArrayList<String> resp = new ArrayList<String>();
    if (array != null && array.length() > 0) {
      for( int i =0; i < array.length() ; i++ ) {
        String string = array.getString(i);
        resp.add(string);
      }
    }
    return resp;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestType(RequestType requestType) {
    this.requestType = requestType;
  }

  public RequestType getRequestType() {
    return requestType;
  }
}
