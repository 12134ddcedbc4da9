/*
 * Builds, serializes and parses a simple XML element tree, and reads typed values and
 * property-list data from it. Requests build a tree with the constructors and addChild, and
 * rawString or toString then turns it into markup through the recursive nodeString. Parsing runs
 * the other way: parse feeds the text to the platform SAX parser with the inner domSAX handler,
 * which grows the tree under a synthetic node named root and returns that node. The lookup helpers
 * search direct children or slash-separated paths and fall back to null, 0 or false when nothing
 * matches.
 */
package com.network.manager.networking.utils;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * XMLNode represents a Node in a tree.
 */

public class XMLNode {

    /**
     * The element name as written in the output; parsed nodes carry the SAX local name, without
     * any prefix.
     */
    public String name;
    /**
     * Text content. The parser sets it only on leaves, and nodeString writes it only when the node
     * has no children.
     */
    public String value;
    /**
     * Created lazily by addAttribute or by the parser; null means the node has no attributes, and
     * then no attribute text is written.
     */
    public Map<String, String> attributes;

    private static final String LOG_TAG = XMLNode.class.getSimpleName();

    // Changable parameters
    private static final boolean HashedChildren = false;

    // Child management: either use ArrayList or HashMap
    private ArrayList<XMLNode> children;
    /**
     * A second child store. getChildCount, allChildren and firstChild fall back to it when the
     * list is null, while name lookups read only the list.
     */
    private Map<String, XMLNode> childmap;

    /**
     * The trailing z pattern expects a zone written like GMT+01:00, which parseISO8601 builds;
     * both formatters are static and shared by all nodes.
     */
    private static SimpleDateFormat _zformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    /**
     * This pattern has no zone field, so text parsed with it is read in the formatter's default
     * time zone.
     */
    private static SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public XMLNode(String nodeName) {
        name = nodeName;
    }

    public XMLNode(String nodeName, String nodeVal) {
        name = nodeName;
        value = nodeVal;
    }

    /**
     * attr holds flat name/value pairs, so {"xmlns:soap", uri} adds one attribute; a null or
     * odd-length array adds none instead of throwing.
     */
    public XMLNode(String nodeName, String[] attr) {
        name = nodeName;

        if (attr != null && attr.length % 2 == 0)
            for (int i = 0; i < attr.length; i+= 2)
                addAttribute(attr[i], attr[i + 1]);
    }

    /**
     * The pretty form is tab-indented with one element per line and has no XML declaration.
     */
    public String toString() {
        return nodeString(true, 0);
    }

    /**
     * The compact form has no whitespace between tags and starts with a UTF-8 declaration;
     * XMLRequest sends this string.
     */
    public String rawString() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ nodeString(false, 0);
    }

    /**
     * Recursive serializer: indent is the depth of the node, and each child is rendered one level
     * deeper than its parent.
     */
    private String nodeString(boolean pretty, int indent) {
        String istr = (pretty ? indentStr(indent) : "");
        String astr = (attributes == null ? null : attrString());
        String vstr;

        // A node is a leaf when neither child store exists; a leaf with a null or empty value
        // becomes a self-closing tag, and any value is escaped with xmlEncode.
        if (children == null && childmap == null) {
            if (value == null || value.length() == 0)
                if (pretty)
                    vstr = (astr != null ? String.format("%s<%s %s/>\n", istr, name, astr) : String.format("%s<%s/>\n", istr, name));
                else
                    vstr = (astr != null ? String.format("<%s %s/>", name, astr) : String.format("<%s/>", name));
            else
                if (pretty)
                    vstr = (astr != null ? String.format("%s<%s %s>%s</%s>\n", istr, name, astr, xmlEncode(value), name) : String.format("%s<%s>%s</%s>\n", istr, name, xmlEncode(value), name));
                else
                    vstr = (astr != null ? String.format("<%s %s>%s</%s>", name, astr, xmlEncode(value), name) : String.format("<%s>%s</%s>", name, xmlEncode(value), name));
        } else {
            // Pretty output starts the inner content on a new line and puts the closing tag at the
            // parent's indent, so a node at depth 1 with one empty child b gives
            // "\t<a>\n\t\t<b/>\n\t</a>\n".
            vstr = (pretty ? "\n" : "");
            for (XMLNode c : allChildren()) {
                vstr += c.nodeString(pretty, indent + 1);
            }

            if (pretty)
                vstr = (astr != null ? String.format("%s<%s %s>%s%s</%s>\n", istr, name, astr, vstr, istr, name) : String.format("%s<%s>%s%s</%s>\n", istr, name, vstr, istr, name));
            else
                vstr = (astr != null ? String.format("<%s %s>%s%s</%s>", name, astr, vstr, istr, name) : String.format("<%s>%s%s</%s>", name, vstr, istr, name));
        }

        return vstr;
    }

    /**
     * Each pair is written as key="value" followed by a space, so addAttribute("id", "1") on an
     * empty leaf n gives <n id="1" />. Values are escaped but keys are not, and the order follows
     * HashMap iteration.
     */
    private String attrString() {
        String str = "";
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            str += entry.getKey() + "=\"" + (entry.getValue() != null ? xmlEncode(entry.getValue()) : null) + "\" ";
        }
        return str;
    }

    /**
     * One tab per level; zero or a negative count gives an empty string.
     */
    private String indentStr(int tcount) {
        String str;
        if (tcount > 0) {
            str = "";
            for (int i = 0; i < tcount; ++i)
                str += "\t";
        } else {
            str = "";
        }
        return str;
    }

    public int getChildCount() {
        int n = 0;
        if (children != null)
            n = children.size();
        else if (childmap != null)
            n = childmap.size();
        return n;
    }

    /**
     * For a list-backed node this returns the node's own list, so callers that change it change
     * the node; a map-backed node gives a copy, and a node with no children gives a new empty
     * list.
     */
    public ArrayList<XMLNode> allChildren() {
        ArrayList<XMLNode> list;
        if (children != null)
            list = children;
        else if (childmap != null)
            list = new ArrayList<XMLNode>(childmap.values());
        else
            list = new ArrayList<XMLNode>();

        return list;
    }

    /**
     * Always appends to the list store, creating it on the first call. It returns the child rather
     * than this node, so SOAPRequest can keep handles to Header and Body.
     */
    public XMLNode addChild(XMLNode n) {
        if (children == null) {
            children = new ArrayList<XMLNode>(1);
        }

        children.add(n);

        return n;
    }

    public XMLNode addChild(String name) {
        return addChild(new XMLNode(name));
    }

    public XMLNode addChild(String name, String val) {
        return addChild(new XMLNode(name, val));
    }

    /**
     * An existing value under the same id is replaced; returning this node lets several attributes
     * be chained onto one element.
     */
    public XMLNode addAttribute(String id, String val) {
        if (attributes == null)
            attributes = new HashMap<String, String>();
        attributes.put(id, val);
        return this;
    }

    /**
     * Linear scan with exact key matching; null when the key is absent or the node has no
     * attributes.
     */
    public String getAttribute(String attrName) {
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet())
                if(entry.getKey().equals(attrName))
                    return entry.getValue();
        }
        return null;
    }

    /**
     * Returns null for a node without children; XMLResponse uses this to step from the synthetic
     * root to the document element.
     */
    public XMLNode firstChild() {
        XMLNode n = null;
        if (children != null) {
            if (children.size() > 0)
                n = children.get(0);
        }
        else if (childmap != null && childmap.size() > 0)
            n = (XMLNode) childmap.values().toArray()[0];
        return n;
    }

    /**
     * Returns the first direct child whose name matches exactly; id must not be null, since equals
     * is called on it.
     */
    public XMLNode getChild(String id) {
        if (children != null) {
            for (XMLNode n : children) {
                if (id.equals(n.name))
                    return n;
            }
        }
        return null;
    }

    /**
     * Walks a slash path one level at a time and follows only the first child that matches each
     * step, so "plist/dict" finds the first plist and then its first dict. If that first match
     * lacks the rest of the path, the result is null even when a later sibling has it.
     */
    public XMLNode getChildDeep(String id) {
        String name, rest;

        if (children != null) {
            String[] tokens = id.split("/");

            if (tokens.length > 0) {
                name = tokens[0];

                for (XMLNode n : children) {
                    if (n.name.equals(name)) {
                        if (tokens.length == 1)
                            return n;
                        else {
                            // Drops the first segment and its slash, so "plist/dict" continues
                            // with "dict".
                            rest = id.substring(tokens[0].length() + 1);
                            return n.getChildDeep(rest);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * All direct children with that name, in insertion order; the result is never null.
     */
    public ArrayList<XMLNode> getChildren(String id) {
        ArrayList<XMLNode> list;

        if (children != null) {
            list = new ArrayList<XMLNode>();
            for (XMLNode n : children) {
                if (id.equals(n.name))
                    list.add(n);
            }
        }
        else
            list = new ArrayList<XMLNode>();

        return list;
    }

    /**
     * Follows the first match for every segment except the last, then collects all matches at the
     * last level, so "a/b" returns every b under the first a.
     */
    public ArrayList<XMLNode> getChildrenDeep(String id) {

        if (children != null) {
            ArrayList<XMLNode> list;
            String[] tokens = id.split("/");

            if (tokens.length > 0) {
                if (tokens.length == 1) {
                    list = new ArrayList<XMLNode>();
                    for (XMLNode n : children) {
                        if (n.name.equals(tokens[0]))
                            list.add(n);
                    }

                    return list;
                } else {
                    for (XMLNode n : children) {
                        if (n.name.equals(tokens[0])) {
                            String rest = id.substring(tokens[0].length() + 1);
                            return n.getChildrenDeep(rest);
                        }
                    }
                }
            }
        }
        // no children or no match.
        return new ArrayList<XMLNode>();
    }

    /**
     * Null when the child is missing; after parsing, a child that has children of its own also has
     * a null value, because only leaves receive text.
     */
    public String getChildText(String id) {
        XMLNode child = getChild(id);
        return (child != null ? child.value : null);
    }

    public String getChildTextDeep(String id) {
        XMLNode child = getChildDeep(id);
        return (child != null ? child.value : null);
    }

    /**
     * One entry per matching child, with a null entry for any child that has no value.
     */
    public ArrayList<String> getChildrenText(String id) {
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<XMLNode> clist = getChildren(id);
        if (clist != null) {
            for (XMLNode n : clist) {
                result.add(n.value);
            }
        }

        return result;
    }

    /**
     * A missing child gives null; unparsable text is logged and also gives null.
     */
    public Date getChildDate(String id) {
        Date dt = null;
        try {
            dt = parseISO8601(getChildText(id));
        } catch (ParseException e) {
            Log.e(LOG_TAG, "getChildDate", e);
        }
        return dt;
    }

    /**
     * Accepts two forms: text ending in Z, or text ending in a six-character numeric offset.
     */
    private Date parseISO8601(String dstr) throws ParseException {

        if (dstr == null)
            return null;

        // The last six characters are taken as an offset such as +01:00 and moved after GMT, so
        // "...T10:00:00+01:00" becomes "...T10:00:00GMT+01:00" for the z pattern.
        if (!dstr.endsWith("Z")) {
            // Text shorter than six characters cannot hold an offset; throwing ParseException here
            // lets getChildDate log it and return null.
            if (dstr.length() < 6)
                throw new ParseException(dstr, 0);
            String nstr = dstr.substring(0, dstr.length() - 6);
            nstr += "GMT";
            nstr += dstr.substring(dstr.length() - 6, dstr.length());

            return _zformatter.parse(nstr);
        }
        else {
            // The Z is stripped and the rest is parsed without a zone.
            dstr = dstr.substring(0, dstr.length() - 1);
            return _formatter.parse(dstr);
        }
    }

    /**
     * Splits the child's text on colons, so "a:b:c" gives [a, b, c] in a modifiable list; null
     * when the child is missing.
     */
    public ArrayList<String> getChildPath(String id) {
        String path = getChildText(id);

        if (path != null)
            return new ArrayList<String>(Arrays.asList(path.split(":")));
        else
            return null;
    }

    /**
     * Gives 0 both for a missing child and for text Integer.parseInt rejects, such as "12.5" or "
     * 7", so a 0 result cannot be told apart from an absent value.
     */
    public int getInt(String id) {
        int val = 0;
        String contents = getChildText(id);
        if (contents != null) {
            try {
                val = Integer.parseInt(contents);
            }
            catch (NumberFormatException e) {
            }
        }
        return val;
    }

    /**
     * The same rule as getInt, with the long range.
     */
    public long getLong(String id) {
        long val = 0;
        String contents = getChildText(id);
        if (contents != null) {
            try {
                val = Long.parseLong(contents);
            }
            catch (NumberFormatException e) {
            }
        }
        return val;
    }

    /**
     * True only when the text equals "true", ignoring case; a missing child gives false.
     */
    public boolean getBool(String id) {
        boolean val = false;
        String contents = getChildText(id);
        if (contents != null) {
            try {
                val = Boolean.parseBoolean(contents);
            }
            catch (NumberFormatException e) {
                try {
                    val = Integer.parseInt(contents) != 0;
                }
                catch (NumberFormatException e1) {
                }
            }
        }

        return val;
    }

    /**
     * The same rule as getBool, but the child is found through a slash path by getChildTextDeep.
     */
    public boolean getBoolDeep(String id) {
        boolean val = false;
        String contents = getChildTextDeep(id);
        if (contents != null) {
            try {
                val = Boolean.parseBoolean(contents);
            }
            catch (NumberFormatException e) {
                try {
                    val = Integer.parseInt(contents) != 0;
                }
                catch (NumberFormatException e1) {
                }
            }
        }

        return val;
    }

    /**
     * 0 for a missing child or text that Float.parseFloat rejects.
     */
    public float getFloat(String id) {
        float val = 0;
        String contents = getChildText(id);
        if (contents != null) {
            try {
                val = Float.parseFloat(contents);
            }
            catch (NumberFormatException e) {
            }
        }
        return val;
    }

    /**
     * 0 for a missing child or text that Double.parseDouble rejects.
     */
    public double getDouble(String id) {
        double val;
        String contents = getChildText(id);
        val = 0;
        if (contents != null) {
            try {
                val = Double.parseDouble(contents);
            }
            catch (NumberFormatException e) {

            }
        }
        return val;
    }

    /**
     * Concatenates this node's value and then each child's text, depth first, with no separators;
     * on a parsed tree only leaves have values, so the result is the leaf texts in document order.
     */
    public String getTextWithHTMLTagConversion() {
        String ret = (value != null && value.length() > 0 ? value : "");

        for (XMLNode child : allChildren()) {
            ret += child.getTextWithHTMLTagConversion();
        }

        return ret;
    }

    // Encodes XML strings so that they can be placed into a node value.
    public static String xmlEncode(String instr) {
        // & is escaped first so the entities produced by the later replacements are not escaped
        // again: "<" stays "&lt;", not "&amp;lt;".
        String outstr = instr.replace("&", "&amp;");
        outstr = outstr.replace("<", "&lt;");
        outstr = outstr.replace(">", "&gt;");
        outstr = outstr.replace("\"", "&quot;");
        outstr = outstr.replace("'", "&apos;");
        return outstr;
    }

    /**
     * Builds the tree from SAX events. The stack holds the open elements with the synthetic root
     * at the bottom, and stackTop always mirrors stack.peek().
     */
    private class domSAX extends DefaultHandler2 {

        /**
         * Text buffer for the current element, cleared at every start tag.
         */
        private final StringBuilder cstr;
        private final Stack<XMLNode> stack;
        private XMLNode stackTop;

        public domSAX(XMLNode root) {
            cstr = new StringBuilder();
            stack = new Stack<XMLNode>();
            stackTop = null;

            stack.push(root);
            stackTop = root;
        }

        @Override
        public void startElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
            // The new element is appended to the currently open element and becomes the top; it is
            // stored under the SAX local name, which SOAPResponse relies on when it looks up
            // Header and Body without a prefix.
            stackTop = stackTop.addChild(localName);
            stack.push(stackTop);

            int attLen = attributes.getLength();
            if (attLen > 0) {
                // Attributes are also keyed by local name, and the map is created only when there
                // are attributes, so a node without them keeps a null map.
                stackTop.attributes = new HashMap<String, String>();
                for (int i = 0; i < attLen; ++i) {
                    stackTop.attributes.put(attributes.getLocalName(i), attributes.getValue(i));
                }
            }

            // Clearing here drops any text the parent gathered before its first child, so the
            // buffer holds only this element's own text.
            cstr.setLength(0);
        }

        /**
         * cstr now holds the text collected since this element's start tag; popping and then
         * peeking makes the parent current again, and the root at the bottom keeps peek valid
         * after the outermost end tag.
         */
        public void endElement(String namespace, String localName, String qName) throws SAXException {
            // only set the value if there are no children
            if (stackTop.children == null && stackTop.childmap == null)
                stackTop.value = cstr.toString();
            stack.pop();
            stackTop = stack.peek();
        }

        /**
         * One text run can arrive in several calls, so the pieces are appended rather than
         * replaced.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            // only append if there are no children.
            if (stackTop.children == null && stackTop.childmap == null) {
                cstr.append(ch, start, length);
            }
        }

    }

    //--------------------------------------------------------------------------------
    // Plist parsing
    //--------------------------------------------------------------------------------

    public static Map<String, Object> plistDict(InputStream istr) {
        // Expects a plist element at the top level with a dict directly under it; returns null for
        // unparsable input or any other shape.
        XMLNode root = parse(istr);
        XMLNode dictNode = (root != null ? root.getChildDeep("plist/dict") : null);
        return (dictNode != null ? plistDict(dictNode) : null);
    }

    public static ArrayList<Object> plistArray(InputStream istr) {
        XMLNode root = parse(istr);
        XMLNode arrayNode = (root != null ? root.getChildDeep("plist/array") : null);
        return (arrayNode != null ? plistArray(arrayNode) : null);
    }

    /**
     * Reads the children as key/value pairs. A string becomes a String, an integer becomes an
     * Integer, true and false become 1 and 0, and dict and array are converted recursively; other
     * value types, and integers that fail to parse, add nothing.
     */
    private static Map<String, Object> plistDict(XMLNode dictNode) {
        Map<String, Object> dict = new HashMap<String, Object>();
        ArrayList<XMLNode> children = dictNode.allChildren();
        XMLNode key, elem;
        int nchildren = children.size();

        for (int i = 0; i < nchildren; ++i) {
            key = children.get(i);
            if ("key".equals(key.name)) {
                Object val;
                // The pre-increment consumes the value element, so the loop resumes at the next
                // key: for key, string, key, integer it handles i = 0 and i = 2.
                elem = children.get(++i);
                if ("string".equals(elem.name))
                    dict.put(key.value, elem.value);
                else if ("integer".equals(elem.name)) {
                    try {
                        val = Integer.valueOf(elem.value);
                        dict.put(key.value, val);
                    } catch (NumberFormatException e) { }
                }
                else if ("dict".equals(elem.name)) {
                    val = plistDict(elem);
                    if (val != null)
                        dict.put(key.value, val);
                }
                else if ("array".equals(elem.name)) {
                    val = plistArray(elem);
                    if (val != null)
                        dict.put(key.value, val);
                }
                else if ("true".equals(elem.name))
                    dict.put(key.value, 1);
                else if ("false".equals(elem.name))
                    dict.put(key.value, 0);
            }
        }

        return dict;
    }

    /**
     * Applies the same type mapping as plistDict to each element in order, without keys; unknown
     * element types are skipped.
     */
    private static ArrayList<Object> plistArray(XMLNode arrayNode) {
        ArrayList<Object> array = new ArrayList<Object>();
        ArrayList<XMLNode> children = arrayNode.allChildren();
        XMLNode elem;
        int nchildren = children.size();

        for (int i = 0; i < nchildren; ++i) {
            elem = children.get(i);
            Object val;
            if ("string".equals(elem.name))
                array.add(elem.value);
            else if ("integer".equals(elem.name)) {
                try {
                    val = Integer.valueOf(elem.value);
                    array.add(val);
                } catch (NumberFormatException e) { }
            }
            else if ("dict".equals(elem.name)) {
                val = plistDict(elem);
                if (val != null)
                    array.add(val);
            }
            else if ("array".equals(elem.name)) {
                val = plistArray(elem);
                if (val != null)
                    array.add(val);
            }
            else if ("true".equals(elem.name))
                array.add(1);
            else if ("false".equals(elem.name))
                array.add(0);
        }

        return array;
    }

    //--------------------------------------------------------------------------------
    // Create XMLNodes from stream or bytes
    //--------------------------------------------------------------------------------

    public static XMLNode parse(InputStream is) {
        XMLNode root;

        try {
            // The whole stream is read into memory in 4096-byte chunks before parsing, and new
            // String decodes the bytes with the platform default charset.
            byte[] buf = new byte[4096];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int n;

            while ((n = is.read(buf)) != -1) {
                output.write(buf, 0, n);
            }

            // The synthetic root wraps the document, so the top-level element becomes its child;
            // callers use firstChild or paths that start with the document element's name, such as
            // "plist/dict".
            root = new XMLNode("root");
            XMLNode.domSAX handler = root.new domSAX(root);
            Xml.parse(new String(output.toByteArray()), handler);
        }
        catch (Exception e) {
            // Any read or parse error is logged and null is returned, so callers must check for
            // null.
            Log.e(LOG_TAG, "parse", e);
            root = null;
        }

        return root;
    }

    /**
     * The same as the stream version, but the bytes are already in memory; any failure likewise
     * gives null.
     */
    public static XMLNode parse(byte[] data) {
        XMLNode root;

        try {
            root = new XMLNode("root");
            XMLNode.domSAX handler = root.new domSAX(root);
            Xml.parse(new String(data), handler);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "parse", e);
            root = null;
        }

        return root;
    }

}
