/*
 * Flattens a nested category tree from SAX events into a list, using a stack of open categories to
 * link each one to its parent. Child elements (name, parent id, id-name) write onto the category
 * on top of the stack. A category is appended when it closes, so children appear before their
 * parents. Configuration can seed a root category at document start, drop blacklisted ids, and add
 * a free category at document end.
 */
package com.network.manager.util.handlers;

import android.util.Log;

import com.network.manager.R;
import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {

	private static final String TAG = CategoryHandler.class.getSimpleName();
	private static final String ID = "id";
	private static final String ID_NAME = "id-name";
	private static final String PARENT_ID = "parent-id";
	private List<Category> categoryList = null;
	private Stack<Category> stack;
	private StringBuilder charBuffer;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		categoryList = new ArrayList<>();
		stack = new Stack<>();
		
		// The seeded root is added and pushed but never popped, so top-level categories get its id
		// as their parent and its name as their parent name.
		if (NetworkConfig.getInstance().CREATE_ROOT_CATEGORY) {
			Category cat = new Category();
			cat.setCategoryId(CategoryDBWorker.rootCategoryId);
			cat.setCategoryName(NetworkConfig.getAppContext().getString(R.string.AllAds));
			cat.setParentCategoryName("");
			categoryList.add(cat);
			stack.push(cat);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		if (NetworkConfig.getInstance().SUPPORTS_FREE_CATEGORY && !categoryList.isEmpty()) {
			Category category = new Category();
			category.setCategoryId("55555");
			category.setCategoryName(NetworkConfig.getAppContext().getString(R.string.freebie));
			category.setParentId(CategoryDBWorker.rootCategoryId);
			category.setParentCategoryName("");
			// Inserted just before the last entry: with 10 entries it lands at index 9. An empty
			// list gets none, so an empty reply stays empty.
			categoryList.add(categoryList.size() - 1, category);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		charBuffer = new StringBuilder();

		if (localName.equals("category")) {
			if (!stack.empty()) {
				// Counts the new category as a child of the one currently open, before the new one
				// is pushed.
				stack.peek().incrementChildCount();
			}

			Category category = new Category();
			category.setCategoryId(atts.getValue(ID));
			stack.push(category);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qname) throws SAXException {
		if (localName.equals("category")) {
			// A blacklisted category is popped without being added; its children, which closed
			// earlier, stay in the list with their parent id pointing at it.
			boolean skip = false;
			if (NetworkConfig.getInstance().categoryBlacklist != null) {
				for (String cat : NetworkConfig.getInstance().categoryBlacklist) {
					if (cat.equals(stack.peek().getCategoryId())) {
						skip = true;
						break;
					}
				}
			}
			if (skip) {
				Log.e(TAG, "skipping category id " + stack.peek().getCategoryId() + " '" + stack.peek().getCategoryName() + "'");
				stack.pop();
			}
			else {
				// the category with id "0" is named as the all-ads category
				if (stack.peek().getCategoryId().equals("0")) {
					stack.peek().setCategoryName(NetworkConfig.getAppContext().getString(R.string.AllAds));
				}

				Category currentCat = stack.pop();
	
				// A parent-id element inside the category wins, since it closes before the
				// category does; otherwise the enclosing category's id is used.
				if (!stack.empty() && currentCat.getParentId() == null) {
					currentCat.setParentId(stack.peek().getCategoryId());
				}
				if (!stack.empty()) {
					currentCat.setParentCategoryName(stack.peek().getCategoryName());
				}
				else {
					currentCat.setParentCategoryName("");
				}
	
				categoryList.add(currentCat);
			}
		}
		else if (localName.equals("localized-name")) {
			// These child elements write onto the innermost open category, so they must appear
			// inside a category element.
			stack.peek().setCategoryName(charBuffer.toString());
		} 
		else if (localName.equals(PARENT_ID)) {
			stack.peek().setParentId(charBuffer.toString());
		} 
		else if (localName.equals(ID_NAME)) {
			stack.peek().setIdName(charBuffer.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (charBuffer != null) {
			charBuffer.append(ch, start, length);
		}
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}
}
