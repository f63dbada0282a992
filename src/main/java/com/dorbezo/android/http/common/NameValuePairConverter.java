/*
 * Flattens an object graph into HTTP form parameters, walking it recursively from the constructor.
 * Scalars, dates and enums become single pairs named by the dotted path built so far. Maps and
 * bean fields extend that path with ".key" or ".field", and arrays either add "[i]" or repeat the
 * same name. Field lists are found reflectively and cached per class in a static map that all
 * instances share.
 */
package com.dorbezo.android.http.common;

import android.util.Log;

import com.dorbezo.android.http.annotation.Name;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValuePairConverter {

	private List<NameValuePair> results;
	private final static String TAG = "NameValuePairConverter";

	public NameValuePairConverter(Object obj) {
		this(obj, null);
	}

	public NameValuePairConverter(Object obj, String prefix) {
		results = new ArrayList<NameValuePair>();
		parse(obj, prefix);
	}

	/**
	 * Holds the filtered field list for each class, keyed by System.identityHashCode of the class,
	 * for the life of the process.
	 */
	private static Map<Integer, Field[]> fieldInfos = new HashMap<Integer, Field[]>();

	@SuppressWarnings("rawtypes")
	private void parse(Object obj, String prefix) {
		if (obj == null)
			return;
		if ((obj instanceof String) || (obj instanceof Number)
				|| (obj instanceof Boolean)) {
			// A scalar with no name has nothing to pair with, so it is dropped; dates, collections
			// and enums below follow the same rule.
			if (prefix == null || prefix.equals(""))
				return;
			results.add(new BasicNameValuePair(prefix, String.valueOf(obj)));
		} else if (obj instanceof Date) {
			if (prefix == null || prefix.equals(""))
				return;
			results.add(new BasicNameValuePair(prefix, String
					.valueOf(((Date) obj).getTime())));
		} else if (obj instanceof Collection) {
			if (prefix == null || prefix.equals(""))
				return;
			// When toArray gives an Object[], its component type is in java.lang, so items are
			// indexed: tags [a, b] yields tags[0]=a and tags[1]=b.
			parseArray(((Collection) obj).toArray(), prefix);
		} else if (obj.getClass().isArray()) {
			Object[] array;
			if (obj instanceof Object[]) {
				array = (Object[]) obj;
			} else {
				// A primitive array is boxed, so its items are indexed like those of java.lang types.
				array = new Object[Array.getLength(obj)];
				for (int i = 0; i < array.length; i++) {
					array[i] = Array.get(obj, i);
				}
			}
			parseArray(array, prefix);
		} else if (obj instanceof Map) {
			parseMap((Map) obj, prefix);
		} else if (obj instanceof Enum) {
			if (prefix == null || prefix.equals(""))
				return;
			results.add(new BasicNameValuePair(prefix, obj.toString()));
		} else {
			parseDeclaredObj(obj, prefix);
		}
	}

	private void parseDeclaredObj(Object obj, String prefix) {
		Field[] fields = getFields(obj.getClass());

		String curPrefix = "";

		if (prefix != null && !prefix.equals("")) {
			curPrefix = prefix + ".";
		}
		for (Field field : fields) {
			try {
				Object fieldValue = field.get(obj);
				Name name = field.getAnnotation(Name.class);
				String fieldName = null;
				if (name != null) {
					// The @Name value replaces the Java field name, so prefix user and
					// @Name("uid") give the key user.uid.
					fieldName = curPrefix + name.value();
				} else {
					fieldName = curPrefix + field.getName();
				}
				if (fieldValue != null)
					parse(fieldValue, fieldName);
			} catch (IllegalAccessException e) {
				Log.e("NameValuePairConverter",
						"Convert field to NameAndValuePair failed", e);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private Field[] getFields(Class clz) {
		final int hashCode = System.identityHashCode(clz);
		Field[] fields = fieldInfos.get(hashCode);
		if (fields != null) {
			return fields;
		}

		// Only fields with a getter declared in this same class are kept; for example, field age
		// is kept only if getAge() exists. Inherited fields are ignored, and a field without a
		// getter is skipped after its stack trace is printed.
		fields = clz.getDeclaredFields();
		List<Field> result = new ArrayList<Field>();
		for (Field field : fields) {
			try {
				Method method = clz.getDeclaredMethod("get"
						+ upFirst(field.getName()));
				if (method!=null) {
					// Lets field.get read private fields directly; the getter itself is never
					// called.
					field.setAccessible(true);
					result.add(field);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		fields = result.toArray(new Field[0]);
		fieldInfos.put(hashCode, fields);
		return fields;
	}

	@SuppressWarnings("rawtypes")
	private void parseMap(Map map, String prefix) {
		String curPrefix = "";
		if (prefix != null && !prefix.equals(""))
			curPrefix = prefix + ".";
		Set keys = map.keySet();
		for (Object key : keys) {
			// Each key becomes a path segment through string concatenation, so prefix q and key 1
			// give q.1.
			parse(map.get(key), curPrefix + key);
		}
	}

	@SuppressWarnings("rawtypes")
	private void parseArray(Object[] array, String prefix) {
		// Arrays of primitive, java.lang or java.util elements get "[i]" suffixes. Arrays of other
		// types repeat the bare prefix, so the fields of every element are named prefix.field
		// again.
		boolean indexed = false;
		if (array != null) {
			Class componentType = array.getClass().getComponentType();
			if (componentType.isPrimitive()) {
				indexed = true;
			} else if (componentType.getPackage().getName().equals("java.lang")) {
				indexed = true;
			} else if (componentType.getPackage().getName().equals("java.util")) {
				indexed = true;
			}
			for (int i = 0; i < array.length; i++) {
				if (indexed) {
					parse(array[i], prefix + "[" + i + "]");
				} else {
					parse(array[i], prefix);
				}
			}
		}
	}

	public List<NameValuePair> getValues() {
		return results;
	}

	private String upFirst(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
}
