/*
 * Builds a URL query string from an object's fields by reflection, walking from its class up to
 * Object. Each field holding null, a String, an enum or a boxed primitive becomes an encoded
 * key=value pair; the first pair starts with "?" and later ones with "&". A null object gives an
 * empty string.
 */
package com.teldavel.smartpalm.net;

import android.util.Log;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class HttpUrlCompose {
	private static boolean isPrimitive(final Object o) {
		return Integer.class.isInstance(o) || Long.class.isInstance(o)
				|| Double.class.isInstance(o) || Float.class.isInstance(o)
				|| Short.class.isInstance(o) || Character.class.isInstance(o)
				|| Byte.class.isInstance(o) || String.class.isInstance(o)
				|| Enum.class.isInstance(o) || Boolean.class.isInstance(o);
	}

	public static String compose(Object refObject) {
		StringBuilder sb = new StringBuilder();

		if (refObject != null) {
			Class<?> objectClass = refObject.getClass();
			String spl = "?";
			while (!objectClass.equals(Object.class)) {
				Field[] fields = objectClass.getDeclaredFields();
				if (fields == null) {
					break;
				}
				for (Field field : fields) {
					field.setAccessible(true);
					String key = field.getName();
					try {
						Object value = field.get(refObject);

						if (value == null || isPrimitive(value)) {
							String valuestr = "null";
							if (value != null) {
								valuestr = value.toString();
							}
							// Fields id=5 and name="a b" give "?id=5&name=a+b", and a null field
							// gives key=null. The one-argument encode uses the platform default
							// charset.
							sb.append(spl).append(URLEncoder.encode(key) + "=")
									.append(URLEncoder.encode(valuestr));
							spl = "&";
						} else {
							// Other values, such as lists or nested objects, are left out of the
							// query and only logged.
							if (key.contains("$")) {
								Log.d("coolwater", "ignose tag = " + key
										+ "\tvalue = " + value);
							} else {
								Log.d("coolwater", "tag = " + key + "\tvalue = "
										+ value);
							}

						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// Subclass fields come before superclass fields; static fields are included too,
				// because getDeclaredFields returns them.
				objectClass = objectClass.getSuperclass();
			}
		}
		return sb.toString();
	}

}
