/*
 * Builds AudioCommParam objects that hold audio communication settings for the device running the
 * code, keyed by Build.MODEL. A caller gets either a default object carrying only the model or one
 * parsed from an XML map, read from a classpath resource or from a file path. Parsing runs through
 * XMLContentHandler, which writes into the static modelCommParameterMap. After the parse, the
 * lookup scans that map for the current model. The map is never cleared, so entries from earlier
 * parses stay and a later parse overwrites entries with the same model.
 */
package com.pelteria.robert.comm.setting;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommParameterUtil {
	
	private static final String DEBUG_TAG = "CommParameterUtil";
	/**
	 * Filled by the handler during parsing and read by the lookup methods once parse returns; keys
	 * are model strings from the XML and values are the parameter objects built for them.
	 */
	private static Map<String, AudioCommParam> modelCommParameterMap = new HashMap<String, AudioCommParam>();
	private static final String TYPE_INT = "int";
	private static final String TYPE_SHORT = "short";
	private static final String TYPE_FLOAT = "float";
	
	/**
	 * Returns a fresh object with only the model set; no XML is read.
	 */
	public static AudioCommParam getDefaultParameter(){
		AudioCommParam commParameter = new AudioCommParam();
		String model = CommParameterUtil.getPhoneModel();
		commParameter.XCP_setModel(model);
		return commParameter;
	}
	
	/**
	 * Returns null when the resource is missing or holds no entry whose model equals Build.MODEL.
	 * Reflection errors inside the handler are printed rather than thrown, but parser setup, parse
	 * and I/O errors propagate to the caller.
	 */
	public static AudioCommParam getCommParameter() throws Exception {
		InputStream inStream = CommParameterUtil.class.getClassLoader()
				.getResourceAsStream("Setting/model_algorithm_map.xml");

		if (inStream != null) {
			String model = CommParameterUtil.getPhoneModel();
			Log.d(DEBUG_TAG, "Model:" + model);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches on localName, which only a namespace-aware parser fills in.
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			XMLContentHandler handler = new XMLContentHandler();
			saxParser.parse(inStream, handler);
			inStream.close();
			// The scan runs only after parsing so that the map already holds this resource's
			// entries; HashMap keys are unique, so at most one key can match.
			Iterator<String> iter = modelCommParameterMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.equals(model)) {
					return modelCommParameterMap.get(key);
				}
			}
		} else
			Log.e(DEBUG_TAG, "inStream is null");
		return null;
	}

	/**
	 * Works like getCommParameter but reads from a filesystem path, and returns null without
	 * logging when the file does not exist.
	 */
	public static AudioCommParam getCommParameterForPath(final String path) throws Exception {
		File file = new File(path);
		if (file.exists()) {
			String model = CommParameterUtil.getPhoneModel();
			Log.d(DEBUG_TAG, "Model:" + model);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches on localName, which only a namespace-aware parser fills in.
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			XMLContentHandler handler = new XMLContentHandler();
			saxParser.parse(file, handler);
			Iterator<String> iter = modelCommParameterMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.equals(model)) {
					return modelCommParameterMap.get(key);
				}
			}
		}
		return null;
	}

	/**
	 * Handler state: model holds the text of the latest model element, commParameter the object
	 * created for the latest parameter element, and attrType and attrName the pending value
	 * element until its text arrives. For example, a model with text M1 followed by a parameter
	 * with class C and a child Y of type int with text 5 ends as map entry M1 to a C instance on
	 * which XCP_setY(5) was called.
	 */
	private static class XMLContentHandler extends DefaultHandler {
		private String model = null;
		private String attrType = null;
		private String attrName = null;
		private String preTag = null;
		private AudioCommParam commParameter;

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// container elements carry no parameter values
			if ("phones".equals(localName) || "phone".equals(localName)
					|| "model".equals(localName)) {
			} else if ("parameter".equals(localName)) {
				// The class attribute must name an AudioCommParam type with an accessible
				// no-argument constructor; if loading, creating or casting fails, the exception is
				// printed and commParameter keeps its previous object.
				String className = attributes.getValue("class");
				try {
					@SuppressWarnings("rawtypes")
					Class clazz = Class.forName(className);
					commParameter = (AudioCommParam) clazz.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other element is treated as a value element, and characters applies its
				// text.
				this.attrType = attributes.getValue("type");
				this.attrName = localName;
			}
			// preTag lets characters tell model text apart from other text.
			preTag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String data = new String(ch, start, length);
			if ("model".equals(preTag)) {
				this.model = data;
			}

			// Each value element puts the current model and object into the map, so the entry
			// exists as soon as its first value is set. Clearing the pending fields stops the
			// whitespace before the next element from being applied again.
			if (null != attrType && null != attrName) {
				try {
					setParameter(commParameter, attrType, attrName, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				CommParameterUtil.modelCommParameterMap.put(model, commParameter);
				attrName = null;
				attrType = null;
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Clearing preTag stops the whitespace after a closing model tag from overwriting
			// model.
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

	}

	private static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Type int, short or float calls a public setter "XCP_set" plus the element name with that
	 * primitive, as AudioCommParam names them. For example, element X with type short and text 12
	 * calls XCP_setX((short) 12). Any other type is ignored, and a malformed number throws
	 * NumberFormatException.
	 */
	private static void setParameter(Object obj, String type, String parameterName,
			String value) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Method method;
		if (TYPE_INT.equals(type)) {
			Integer parameter = Integer.parseInt(value);
			String methodName = "XCP_set" + parameterName;
			method = obj.getClass()
					.getMethod(methodName, new Class[] { int.class });
			// invoke unboxes the Integer to match the int parameter, and an exception thrown by
			// the setter arrives wrapped in InvocationTargetException.
			method.invoke(obj, new Object[] { parameter });

		} else if (TYPE_SHORT.equals(type)) {
			Short parameter = Short.parseShort(value);
			String methodName = "XCP_set" + parameterName;
			method = obj.getClass().getMethod(methodName,
					new Class[] { short.class });
			method.invoke(obj, new Object[] { parameter });

		} else if (TYPE_FLOAT.equals(type)) {
			Float parameter = Float.parseFloat(value);
			String methodName = "XCP_set" + parameterName;
			method = obj.getClass().getMethod(methodName,
					new Class[] { float.class });
			method.invoke(obj, new Object[] { parameter });

		}

	}

}
