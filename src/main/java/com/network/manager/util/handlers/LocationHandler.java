/*
 * Turns a SAX parse of nested location XML into a flat list of Location objects for the caller.
 * Open location elements sit on a stack, so child tags write into the top one and a closing
 * location links itself to the one beneath. Names found inside a regions block create synthetic
 * region locations, which are shared by name and counted. Those regions are appended after all
 * real locations in endDocument. Parsing needs startDocument to run first, because it creates the
 * stack, list and map that every other callback uses.
 */
package com.network.manager.util.handlers;

import com.network.manager.R;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationHandler extends DefaultHandler {

    private static final int CHILD_COUNT = 7;
    private static final String CHILD_COUNT_TAG = "children-count";
    private static final int ID_NAME = 8;
    private static final String ID_NAME_TAG = "id-name";
    private static final String ID_TAG = "id";
    private static final int LATITUDE = 3;
    private static final String LATITUDE_TAG = "latitude";
    private static final int LOCALIZED_NAME = 1;
    private static final String LOCALIZED_NAME_TAG = "localized-name";
    private static final int LOCATION = 0;
    private static final String LOCATION_TAG = "location";
    private static final int LONGITUDE = 2;
    private static final String LONGITUDE_TAG = "longitude";
    private static final int PARENT_ID = 6;
    private static final String PARENT_ID_TAG = "parent-id";
    private static final int REGION = 5;
    private static final int REGIONS = 4;
    private static final String REGIONS_TAG = "regions";
    private static final String REGION_TAG = "region";

    /**
     * Only mapped tags reset the text buffer in startElement or are acted on in endElement.
     */
    private static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(8);

    static {
        tagMap.put(LOCATION_TAG, LOCATION);
        tagMap.put(LOCALIZED_NAME_TAG, LOCALIZED_NAME);
        tagMap.put(LONGITUDE_TAG, LONGITUDE);
        tagMap.put(LATITUDE_TAG, LATITUDE);
        tagMap.put(REGIONS_TAG, REGIONS);
        tagMap.put(REGION_TAG, REGION);
        tagMap.put(PARENT_ID_TAG, PARENT_ID);
        tagMap.put(CHILD_COUNT_TAG, CHILD_COUNT);
        tagMap.put(ID_NAME_TAG, ID_NAME);
    }

    /**
     * True between the opening and closing regions tags; it makes localized-name set a region
     * instead of the location's own name.
     */
    private boolean region;
    /**
     * Regions keyed by name after any override, so several locations naming one region share a
     * single entry.
     */
    private HashMap<String, Location> regionMap;
    private boolean regionIgnore;
    /**
     * Set true in startDocument; while true, each region name is compared with the name of the
     * bottom stack entry.
     */
    private boolean regionCheck;

    private StringBuilder charBuffer;
    private ArrayList<Location> locationList;
    /**
     * The bottom entry is the root when one is created; the top entry is the location whose child
     * tags are being read.
     */
    private Stack<Location> locationStack;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        locationStack = new Stack<Location>();
        locationList = new ArrayList<Location>();
        regionMap = new HashMap<String, Location>();
        regionIgnore = false;
        regionCheck = true;

        // The root is pushed first, so the outermost real locations receive its id as their parent
        // id when they close.
        if (NetworkConfig.getInstance().CREATE_ROOT_LOCATION) {
            Location root = new Location();
            root.setLocationId(LocationDBWorker.rootLocationId);
            root.setLocationName(NetworkConfig.getAppContext().getString(
                    R.string.CountryName));
            root.setParentName("");
            root.setIdName("");
            locationList.add(root);
            locationStack.push(root);
        }

    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        // Regions are added last, in the map's iteration order, after every real location.
        for (Location reg : regionMap.values()) {
            locationList.add(reg);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case LOCATION: {
                    Location nl = new Location();
                    // The id comes from the element's id attribute, and children fill in the other
                    // fields as their tags close.
                    nl.setLocationId(attributes.getValue(ID_TAG));
                    locationStack.push(nl);
                    break;
                }
                case REGIONS:
                    region = true;
                    break;
            }
            // Each mapped start tag clears the buffer, and text inside unmapped tags keeps adding
            // to it.
            charBuffer = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (tagMap.containsKey(localName)) {
            switch (tagMap.get(localName)) {
                case LOCATION: {
                    Location l = locationStack.pop();

                    if (!locationStack.empty()) {
                        if (l.getParentId() == null) {
                            // A parent id already set by a parent-id tag or a region is kept;
                            // otherwise the enclosing location's id is used.
                            l.addParentId(locationStack.peek().getLocationId());
                        }
                        // The parent is counted before the blacklist check, so a skipped child
                        // still adds one to its parent's count.
                        locationStack.peek().setChildCount(
                                locationStack.peek().getChildCount() + 1);
                    }

                    if (l.getIdName() == null) {
                        // A location without an id-name tag falls back to its localized name.
                        l.setIdName(l.getLocationName());
                    }

                    boolean skipLocation = false;

                    // The blacklist is scanned by location id, and a match only keeps this
                    // location out of the list.
                    if (NetworkConfig.getInstance().locationBlacklist != null) {
                        for (String locationId : NetworkConfig.getInstance().locationBlacklist) {
                            if (l.getLocationId().equals(locationId)) {
                                skipLocation = true;
                            }
                        }
                    }

                    if (!skipLocation) {
                        locationList.add(l);
                    }
                    break;
                }
                case LOCALIZED_NAME:
                    if (!region) {
                        locationStack.peek().setLocationName(
                                charBuffer.toString());
                    } else {
                        String regionName = charBuffer.toString();

                        if (NetworkConfig.getInstance().REGION_OVERRIDE != null) {
                            if (NetworkConfig.getInstance().REGION_OVERRIDE.containsKey(regionName)) {
                                regionName = NetworkConfig.getInstance().REGION_OVERRIDE.get(regionName);
                            }
                        }

                        // regionIgnore becomes true when the region has the same name as the
                        // bottom stack entry, for example a region named like the root country.
                        if (regionCheck) {
                            regionIgnore = locationStack.get(0).getLocationName().equals(regionName);
                        }

                        // Regions are only kept for locations whose parent is the configured root
                        regionIgnore = !regionIgnore && locationStack.size() >= 2 ?
                                !locationStack.get(locationStack.size() - 2).getLocationId().
                                        equals(NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT) : true;

                        if (!regionIgnore) {
                            if (!regionMap.containsKey(regionName)) {
                                // A region's first sighting creates a location whose id and names
                                // equal the region name, with empty coordinates and a child count
                                // of 1.
                                Location reg = new Location();
                                reg.setLocationId(regionName);
                                reg.addParentId(NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT);
                                reg.setLocationName(regionName);
                                reg.setIdName(regionName);
                                reg.setLatitude("");
                                reg.setLongitude("");
                                reg.setChildCount(1);
                                regionMap.put(regionName, reg);
                            } else {
                                Location reg = regionMap.get(regionName);
                                reg.setChildCount(reg.getChildCount() + 1);
                            }
                            // The location becomes a child of the region, and setting the region
                            // as parent name lets a later parent-id tag find it.
                            locationStack.peek().addParentId(regionName);
                            locationStack.peek().setParentName(regionName);
                        }
                    }
                    break;
                case LONGITUDE:
                    locationStack.peek().setLongitude(charBuffer.toString());
                    break;
                case LATITUDE:
                    locationStack.peek().setLatitude(charBuffer.toString());
                    break;
                case REGIONS:
                    region = false;
                    break;
                case PARENT_ID: {
                    locationStack.peek().setParentId(charBuffer.toString());
                    // If the location's parent name is a known region, that region's id is
                    // replaced by this parent-id text. So a region named North followed by
                    // parent-id 42 ends with id 42.
                    if (regionMap.containsKey(locationStack.peek().getParentName())) {
                        regionMap.get(locationStack.peek().getParentName()).setLocationId(charBuffer.toString());
                    }
                }
                break;
                case CHILD_COUNT:
                    // This replaces any count built up from children that have already closed.
                    locationStack.peek().setChildCount(
                            Integer.parseInt(charBuffer.toString()));
                    break;
                case ID_NAME:
                    locationStack.peek().setIdName(charBuffer.toString());
                    break;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (charBuffer != null) {
            charBuffer.append(ch, start, length);
        }
    }

    public ArrayList<Location> getLocationData() {
        return locationList;
    }
}
