/*
 * Converts the backup records held in the static ContactData, MessageData and CallogData stores to
 * and from XML files. Each create method reads one store's parallel field lists and its count, and
 * writes a root element (contact, message or callog) with one "list" child per record, holding one
 * text element per field. Each parse method reads such a file back and passes every list element's
 * trimmed field texts, in document order, to the matching store's setData. Parsing sends external
 * entities through NO_EXTERNAL_ENTITIES. File output and parse failures are caught inside each
 * method and at most logged, so no failure reaches the caller by exception or return value.
 */
package com.mobile.chopstick.databackup.util;

import android.util.Log;

import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.data.MessageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
	// resolves every external entity to empty content so parsed files can't pull in local files or URLs
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Returning an empty source instead of null matters here: with null, the SAX parser would
		// fall back to opening the systemId itself.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	// contact data
	public static void createContactXmlFile(String filePath) {
		// The lists are read by index from 0 to count - 1, so each must hold at least count
		// entries. A shorter list throws IndexOutOfBoundsException from get(i), and that call sits
		// outside the try below.
		List<String> name = ContactData.getName();
		List<String> mobile = ContactData.getMobileNumber();
		List<String> work = ContactData.getWorkNumber();
		List<String> home = ContactData.getHomeNumber();
		int count = ContactData.getCount();

		Element root = new Element("contact");
		Document Doc = new Document(root);

		// With count 2 the document becomes a contact root holding two list elements, each with
		// name, mobile, work and home children carrying the i-th value of each list, in that
		// order.
		for (int i = 0; i < count; i++) {
			Element elements = new Element("list");

			elements.addContent(new Element("name").setText(name.get(i)));
			elements.addContent(new Element("mobile").setText(mobile.get(i)));
			elements.addContent(new Element("work").setText(work.get(i)));
			elements.addContent(new Element("home").setText(home.get(i)));

			root.addContent(elements);
		}

		XMLOutputter XMLOut = new XMLOutputter();

		try {
			// FileOutputStream creates the file or truncates an existing one at filePath. A path
			// that cannot be opened throws FileNotFoundException, which is caught below.
			XMLOut.output(Doc, new FileOutputStream(filePath));
		} catch (Exception e) {
			Log.e("safeContact", "XmlUtil:create file" + filePath + "is failed");
		}
		Log.i("safeContact", "XmlUtil:create file" + filePath + "is success");
	}
	
	/**
	 * Same layout as the contact file, with type, address, body and date under a message root. A
	 * failed write is caught without any log entry.
	 */
	public static void createMessageXmlFile(String filePath){
		ArrayList<String> type = MessageData.getType();
        ArrayList<String> address = MessageData.getAddress();
        ArrayList<String> body = MessageData.getBody();
        ArrayList<String> date = MessageData.getDate();
        int count = MessageData.getCount();
		
		Element root = new Element("message");
		Document Doc = new Document(root);

		for (int i = 0; i < count; i++) {
			Element elements = new Element("list");

			elements.addContent(new Element("type").setText(type.get(i)));
			elements.addContent(new Element("address").setText(address.get(i)));
			elements.addContent(new Element("body").setText(body.get(i)));		
			elements.addContent(new Element("date").setText(date.get(i)));

			root.addContent(elements);
		}

		XMLOutputter XMLOut = new XMLOutputter();

		try {
			XMLOut.output(Doc, new FileOutputStream(filePath));
		} catch (Exception e) {
		}
	}

	/**
	 * Same layout with three fields, type, number and date, under a callog root. Write failures
	 * are caught silently, as in the message variant.
	 */
	public static void createCallogXmlFile(String filePath){
		List<String> type = CallogData.getType();
		List<String> number = CallogData.getNumber();
		List<String> date = CallogData.getDate();	
        int count = CallogData.getCount();

		Element root = new Element("callog");
		Document Doc = new Document(root);

		for (int i = 0; i < count; i++) {
			Element elements = new Element("list");
		
			elements.addContent(new Element("type").setText(type.get(i)));
			elements.addContent(new Element("number").setText(number.get(i)));
			elements.addContent(new Element("date").setText(date.get(i)));

			root.addContent(elements);
		}

		XMLOutputter XMLOut = new XMLOutputter();

		try {
			XMLOut.output(Doc, new FileOutputStream(filePath));
		} catch (Exception e) {
		}
	}
	

	/**
	 * Only direct "list" children of the root are read, whatever the root is named. For a missing
	 * field, getChildTextTrim returns null, and that null is passed to setData unchanged.
	 */
	public static void parseContactXmlFile(String filePath) {
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

		try {
			// build parses the whole document before any record is handed on, so a missing or
			// malformed file fails here and no record reaches ContactData.
			Document doc = builder.build(new File(filePath));

			@SuppressWarnings("unchecked")
			List<?> contactlist = doc.getRootElement().getChildren("list");

			Iterator<?> iter = contactlist.iterator();

			while (iter.hasNext()) {
				// getChildren returns Element children only, so this cast holds.
				Element list = (Element) iter.next();

				String name = list.getChildTextTrim("name");
				String mobile = list.getChildTextTrim("mobile");
				String work = list.getChildTextTrim("work");
				String home = list.getChildTextTrim("home");

				ContactData.setData(name, mobile, work, home);
			}
			Log.i("safeContact", "XmlUtil:parse file" + filePath + " is success");

		} catch (Exception e) {
			Log.e("safeContact", "XmlUtil:parse file" + filePath + " is failed");

		}
	}

	/**
	 * Mirrors parseContactXmlFile, reading the four message fields into MessageData.setData.
	 */
	public static void parseMessageXmlFile(String filePath) {
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(NO_EXTERNAL_ENTITIES);

		try {
			Document doc = builder.build(new File(filePath));

			@SuppressWarnings("unchecked")
			List<?> contactlist = doc.getRootElement().getChildren("list");

			Iterator<?> iter = contactlist.iterator();

			while (iter.hasNext()) {
				Element list = (Element) iter.next();

				String type = list.getChildTextTrim("type");
				String address = list.getChildTextTrim("address");
				String body = list.getChildTextTrim("body");
				String date = list.getChildTextTrim("date");
				
				MessageData.setData(type, address, body, date);
			}
			Log.i("safeContact", "XmlUtil:parse file" + filePath + " is success");

		} catch (Exception e) {
			Log.e("safeContact", "XmlUtil:parse file" + filePath + " is failed");

		}
	}

	/**
	 * Mirrors parseContactXmlFile, reading the three call-log fields into CallogData.setData.
	 */
	public static void parseCallogXmlFile(String filePath) {
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
	
		try {
			Document doc = builder.build(new File(filePath));
			@SuppressWarnings("unchecked")
			List<?> contactlist = doc.getRootElement().getChildren("list");

			Iterator<?> iter = contactlist.iterator();

			while (iter.hasNext()) {
				Element list = (Element) iter.next();

				String type = list.getChildTextTrim("type");
				String number = list.getChildTextTrim("number");
				String date = list.getChildTextTrim("date");
				
				CallogData.setData(type, number, date);
			}
			Log.i("safeContact", "XmlUtil:parse file" + filePath + " is success");

		} catch (Exception e) {
			Log.e("safeContact", "XmlUtil:parse file" + filePath + " is failed");

		}
	}

}
