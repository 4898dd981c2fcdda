/*
 * Saves a parameter object to XML and rebuilds one from XML, using reflection on its XCP_get and
 * XCP_set methods. The document has a params root holding an element named by mCommName, whose
 * class attribute names the object's type. Inside that element are phone elements keyed by
 * manufacturer and model, each holding one child per parameter, with a type attribute of int,
 * short or float and the value as text. Loading instantiates the named class, picks the first
 * phone element that matches this device, and sets each child through its setter; failures are
 * printed and logged and give false, null, or a partly filled object.
 */
package com.pelteria.robert.comm.setting;

import android.util.Xml;

import com.pelteria.robert.comm.control.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CommParamLoader<T> {

	private static final String LOG_FILENAME = "I-CommParamLoader.txt";
	protected static final String TAG_PARAMS_STRING = "params";
	protected static final String TAG_AUDIO_STRING = "audio";
	protected static final String TAG_PHONE_STRING = "phone";
	protected static final String ATTR_CLASS_STRING = "class";
	protected static final String ATTR_MANUFACTURER_STRING = "manufacturer";
	protected static final String ATTR_MODEL_STRING = "model";
	protected static final String ATTR_TYPE_STRING = "type";
	protected static final String PREFIX_METHOD_SET_STRING = "XCP_set";
	protected static final String PREFIX_METHOD_GET_STRING = "XCP_get";

	private static final String TYPE_INT = "int";
	private static final String TYPE_SHORT = "short";
	private static final String TYPE_FLOAT = "float";

	/**
	 * Manufacturer may be null. In that case a phone element that has a manufacturer attribute can
	 * never match, because equalsIgnoreCase(null) is false, so only entries without that attribute
	 * apply.
	 */
	private String mManufacturer = null;
	private String mModel = null;
	private String mCommName = null;

	public CommParamLoader(String manufacturer, String model, String commName) {
		super();
		this.mManufacturer = manufacturer;
		this.mModel = model;
		this.mCommName = commName;

		// Model and commName are required because parsing compares against both.
		if ((this.mModel != null) && (this.mCommName != null))
			return;
		throw new IllegalArgumentException(
                "CommParamLoader : Invalid Arguments,model = " + model + ",commName = " + commName);
	}

	/**
	 * FileOutputStream creates or truncates the file, and an open failure gives false. A close
	 * failure is only printed, so the result is whatever buildXMLStream returned.
	 */
	public boolean SaveToFileSystem(String path, T param) {
		if (path == null)
			return false;

		File file = new File(path);

		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (os == null) {
			return false;
		}
		boolean res = buildXMLStream(os, param, this.mManufacturer, this.mModel);
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns null for a null path or a file that cannot be opened; otherwise returns whatever
	 * parseXMLStream gives.
	 */
	public T LoadFromFileSystem(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);

		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (is == null) {
			return null;
		}
		T res = parseXMLStream(is, this.mManufacturer, this.mModel);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public T LoadFromResource(String filename) {
		if (filename == null)
			return null;

		Class<?> clss = CommParamLoader.class;
		// The name is resolved from the classpath root of this class's loader, for example
		// Setting/CommParams.xml; a missing resource gives null.
		InputStream is = clss.getClassLoader().getResourceAsStream(filename);
		if (is == null)
			return null;

		T res = parseXMLStream(is, this.mManufacturer, this.mModel);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	protected boolean buildXMLStream(OutputStream os, T commParam,
			String manufacturer, String model) {
		XmlSerializer xs = Xml.newSerializer();
		boolean res = false;
		try {
			xs.setOutput(os, "UTF-8");
			xs.startDocument("UTF-8", Boolean.valueOf(true));
			xs.startTag(null, TAG_PARAMS_STRING);
			xs.startTag(null, this.mCommName);
			String className = commParam.getClass().getName();
			xs.attribute(null, ATTR_CLASS_STRING, className);
			xs.startTag(null, TAG_PHONE_STRING);
			xs.attribute(null, ATTR_MANUFACTURER_STRING, manufacturer);
			xs.attribute(null, ATTR_MODEL_STRING, model);
			boolean saved = saveParams(xs, commParam);
			xs.endTag(null, TAG_PHONE_STRING);
			xs.endTag(null, this.mCommName);
			xs.endTag(null, TAG_PARAMS_STRING);
			xs.endDocument();
			xs.flush();
			res = saved;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
					"buildXMLStream : IllegalArgumentException " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
					"buildXMLStream : IllegalStateException " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "buildXMLStream : IOException " + e.getMessage());
		}
		// Errors are logged; the result is true only if the whole document and every parameter were
		// written.
		return res;
	}

	protected T parseXMLStream(InputStream is, String manufacturer, String model) {
		T result = null;

		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(is, "utf-8");
			// Events are scanned in document order. The first mCommName element decides the
			// result, because reaching its end tag returns at once.
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equals(this.mCommName)) {
						String className = xpp.getAttributeValue(null,
								ATTR_CLASS_STRING);
						try {
							// The named class needs a public no-arg constructor; if it cannot be
							// found or built, the method returns without reading further.
							Class<?> clz = Class.forName(className);

							result = (T) clz.newInstance();
						} catch (Exception e2) {
							e2.printStackTrace();
							Logger.shareInstance().writeLog(
									LOG_FILENAME,
									"parseXMLStream : Class.forName(" + className
											+ ") Exception = " + e2.getMessage());
							return result;
						}
					} else if (tag.equals(TAG_PHONE_STRING)) {
						String manuf = xpp.getAttributeValue(null,
								ATTR_MANUFACTURER_STRING);
						String mdl = xpp.getAttributeValue(null, ATTR_MODEL_STRING);
						boolean bPass = false;
						// A phone entry matches when its model equals this device's model,
						// ignoring case, and its manufacturer either equals ours, ignoring case,
						// or is absent. If the model attribute is missing, the entry never
						// matches.
						if (model.equalsIgnoreCase(mdl)) {
							if (manuf != null) {
								if (manuf.equalsIgnoreCase(manufacturer)) {
									bPass = true;
								}
							}
							else {
								bPass = true;
							}
						}
						if (bPass) {
							// loadParams reads up to this phone's end tag and the object is then
							// returned, so the first matching entry wins and later entries are
							// never read. A phone entry seen before any mCommName element finds
							// result null and returns null.
							loadParams(xpp, result);
							return result;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xpp.getName();
					if (tag.equals(this.mCommName)) {
						return result;
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "parseXMLStream XmlPullParserException : " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "parseXMLStream IOException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "parseXMLStream exception : " + e.getMessage());
		}
		// After a parse error the result may be null, or an object with only some values set.
		return result;
	}

	private boolean saveParams(XmlSerializer xs, T commParam) {
		boolean result = false;
		try {
			// getMethods lists public methods, inherited ones included, in no fixed order, so the
			// element order in the written file can vary.
			Method[] methods = commParam.getClass().getMethods();

			for (Method method : methods) {
				String methodName = method.getName();

				// These filters keep only public no-argument methods that return a primitive and
				// are named XCP_get followed by at least one more character.
				if (methodName.length() <= PREFIX_METHOD_GET_STRING.length())
					continue;
				if (method.getParameterTypes().length != 0) {
					continue;
				}
				if (!method.getReturnType().isPrimitive()) {
					continue;
				}
				if (!methodName.substring(0,
						PREFIX_METHOD_GET_STRING.length()).equals(
                        PREFIX_METHOD_GET_STRING))
					continue;
				@SuppressWarnings("rawtypes")
				Class clss = method.getReturnType();
				// The element takes the rest of the method name, so XCP_getSendBaud with value
				// 3675 is written as a SendBaud element with type short and text 3675.
				String parameterName = method.getName().substring(
						PREFIX_METHOD_GET_STRING.length());
				if (clss == Integer.TYPE) {
					xs.startTag(null, parameterName);
					xs.attribute(null, ATTR_TYPE_STRING, TYPE_INT);
					xs.text("" + method.invoke(commParam, new Object[0]));
					xs.endTag(null, parameterName);
				} else if (clss == Short.TYPE) {
					xs.startTag(null, parameterName);
					xs.attribute(null, ATTR_TYPE_STRING, TYPE_SHORT);
					xs.text("" + method.invoke(commParam, new Object[0]));
					xs.endTag(null, parameterName);
				} else if (clss == Float.TYPE) {
					xs.startTag(null, parameterName);
					xs.attribute(null, ATTR_TYPE_STRING, TYPE_FLOAT);
					xs.text("" + method.invoke(commParam, new Object[0]));
					xs.endTag(null, parameterName);
				} else {
					// Other primitive return types, such as long, double or boolean, are logged
					// and left out without failing the save.
					Logger.shareInstance().writeLog(LOG_FILENAME,
                            "saveParams method return type unknow :" + clss);
				}

			}

			// Reached only if no invoke or serializer call threw. An exception part way through
			// leaves the earlier elements written and gives false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "saveParams exception:" + e.getMessage());
		}
		return result;
	}

	private void loadParams(XmlPullParser xpp, T commParam)
			throws XmlPullParserException, IOException {
		// The parser must sit on a phone start tag; otherwise nothing is read and the parser
		// position is unchanged.
		if ((commParam == null) || (xpp == null))
			return;
		if (xpp.getEventType() != XmlPullParser.START_TAG)
			return;

		String nodeName = xpp.getName();
		if ((nodeName == null) || (!nodeName.equals(TAG_PHONE_STRING)))
			return;

		int type = xpp.next();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				nodeName = xpp.getName();
				String parameterType = xpp.getAttributeValue(null, ATTR_TYPE_STRING);
				// nextText reads the text and moves to this child's end tag. A child that holds
				// nested elements makes it throw XmlPullParserException, which parseXMLStream
				// catches and logs.
				String value = xpp.nextText();
				setParams(commParam, parameterType, nodeName, value);
				break;
			case XmlPullParser.END_TAG:
				// Other end tags are passed over; the phone end tag stops the load and leaves the
				// parser there.
				if (xpp.getName().equals(TAG_PHONE_STRING)) {
					return;
				}
				break;
			}

			type = xpp.next();
		}
	}

	private void setParams(Object obj, String parameterType,
			String parameterName, String value) {
		try {
			// The type attribute picks both the parse and the setter signature, so it must match
			// the setter's parameter exactly. For example, FrameLength marked int looks for
			// XCP_setFrameLength(int), which AudioCommParam lacks. A missing or unknown type skips
			// the value silently.
			if (TYPE_INT.equals(parameterType)) {
				Integer parameter = Integer.parseInt(value);
				String methodName = PREFIX_METHOD_SET_STRING + parameterName;
				@SuppressWarnings("unchecked")
				Method method = obj.getClass().getMethod(methodName,
						new Class[] { Integer.TYPE });
				method.invoke(obj, new Object[] { parameter });
			} else if (TYPE_SHORT.equals(parameterType)) {
				Short parameter = Short.parseShort(value);
				String methodName = PREFIX_METHOD_SET_STRING + parameterName;
				@SuppressWarnings("unchecked")
				Method method = obj.getClass().getMethod(methodName,
						new Class[] { Short.TYPE });
				method.invoke(obj, new Object[] { parameter });
			} else if (TYPE_FLOAT.equals(parameterType)) {
				Float parameter = Float.parseFloat(value);
				String methodName = PREFIX_METHOD_SET_STRING + parameterName;
				@SuppressWarnings("unchecked")
				Method method = obj.getClass().getMethod(methodName,
						new Class[] { Float.TYPE });
				method.invoke(obj, new Object[] { parameter });
			}
		} catch (Exception e) {
			// A failure, such as 40000 given as short, which parseShort rejects, is logged for
			// that one value, and loading goes on with the next child.
			e.printStackTrace();
			Logger.shareInstance().writeLog(LOG_FILENAME,
                    "setParams exception:" + e.getMessage());
		}
	}
}
