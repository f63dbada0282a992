/*
 * Turns an HTTP response entity into the object a caller asked for, choosing the conversion by
 * comparing the requested Type against a fixed set of classes. Entity, stream, bitmap drawable,
 * string, byte array and void are handled directly; any other type is read as JSON by one shared
 * Gson. The same Gson backs ConvertToJson, so outgoing JSON and parsed responses agree on dates.
 * Read failures are logged and yield null instead of an exception.
 */
package com.dorbezo.android.http.common;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * @category 提供来自将http返回的结果按返回类型转换为具体类型
 * 
 */
public class DefaultHttpResultResolver implements HttpResultResolver {

	@Override
	public Object dispose(Type returnType, HttpEntity result) {
		// These are identity checks on the Type, so a generic type such as List<String> matches
		// none of them and is parsed by Gson.
		if(returnType == HttpEntity.class) {
			return result;
		}
		else if(returnType == InputStream.class) {
			try {
				// This branch does not close the returned stream.
				return result.getContent();
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
				return null;
			}
		}
		else if(returnType == BitmapDrawable.class) {
			InputStream in = null;
			try {
				in = result.getContent();
				BitmapDrawable r = new BitmapDrawable(in);
				in.close();
				return r;
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
				return null;
			}
		}
		else if(returnType == String.class){
			try {
				// Uses the charset named in the entity's Content-Type; when none is declared,
				// getContentCharSet returns null and toString uses its own default.
				return EntityUtils.toString(result,EntityUtils.getContentCharSet(result));
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
				return null;
			}
		}
		else if(returnType == byte[].class){
			try {
				return EntityUtils.toByteArray(result);
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
				return null;
			}
		}
		else if(returnType == void.class) {
			// For void methods the body is discarded unread, which frees its connection.
			try {
				EntityUtils.consume(result);
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
			}
			return null;
		}
		else{
			// The try-with-resources block closes the reader, and with it the content stream, once
			// Gson has read the body.
			try (InputStreamReader inputStreamReader = new InputStreamReader(result.getContent())) {
				return gson.fromJson(inputStreamReader, returnType);
			} catch (IOException e) {
				Log.e("HttpResultResolver", "IOException",e);
				return null;
			}
		}
	}
	
	/**
	 * The Date adapters decide how Date values are written and read, so a Date 1000 ms after the
	 * epoch becomes the JSON number 1000 and is read back from it.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateSerializer())
			.registerTypeAdapter(Date.class, new DateDeSerializer())
			.setDateFormat(DateFormat.LONG).create();
	
	public static String ConvertToJson(Object obj) {
		return gson.toJson(obj);
	}
	
	private static final class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(date.getTime());
        }
    }
	
	private static final class DateDeSerializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return new Date(json.getAsLong());
        }
    }
	
}
