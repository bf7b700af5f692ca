/*
 * Static helpers shared by the framework: empty checks, HTML and JSON error bodies, the web root
 * directory, typed reads of request parameters, filling a bean from parameters, MD5 hex, date
 * formatting, and splitting file names. The typed parameter readers all go through getParam, which
 * trims the value, and they fall back to a default when a value is missing or cannot be parsed.
 * The overloads without a default use the type's MIN_VALUE. getParamPojo uses parseValue and
 * DWPHelper.nameOfSetter to set each field through its public setter. Nothing is cached, so every
 * method can be called from any thread.
 */
package com.gardatia.dynamicweb;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 通用工具
 * 
 *
 */
public class GlobalUtils {

	/**
	 * @param str 字符串
	 * @return 是否为null或空串
	 */
	public static boolean isEmpty(String str) {
		// Only null and a length of zero count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	/**
	 * @param coll 集合
	 * @return 是否为null或没有元素
	 */
	public static boolean isEmpty(Collection<?> coll) {
		return coll == null || coll.isEmpty();
	}

	/**
	 * Replaces the five characters that are special in HTML with entities, so an error code or
	 * message cannot open a tag or close a quoted attribute. For example, a<b becomes a&lt;b. All
	 * other characters are copied unchanged.
	 */
	private static String escapeHtml(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 生成错误HTML
	 * 
	 * @param errorCode 错误代码, can be NULL
	 * @param e Exception, can be NULL
	 * @return HTML String
	 */
	public static String errorHTML(String errorCode, Exception e) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Error</title></head><body><h3>Error</h3>");
		if (errorCode != null) {
			sb.append("<p>code: ").append(escapeHtml(errorCode)).append("</p>");
		}
		if (e != null) {
			sb.append("<p>exception: ").append(escapeHtml(e.getClass().getName())).append("</p>");
			// String.valueOf turns a null message into the text "null" instead of failing.
			sb.append("<p>message: ").append(escapeHtml(String.valueOf(e.getMessage()))).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	/**
	 * 生成错误JSON
	 * 
	 * @param errorCode 错误代码, can be NULL
	 * @param e Exception, can be NULL
	 * @return json String
	 */
	public static String errorJSON(String errorCode, Exception e) {
		JSONObject json = new JSONObject();
		// Keys are added only for arguments that are present, so errorJSON(null, null) gives {}
		// and errorJSON("not_found", null) gives {"errorCode":"not_found"}.
		if (errorCode != null) {
			json.put("errorCode", errorCode);
		}
		if (e != null) {
			json.put("exception", e.getClass().getName());
			json.put("message", String.valueOf(e.getMessage()));
		}
		return json.toString();
	}

	/**
	 * web应用的根目录(含WEB-INF的目录), 由类路径根(WEB-INF/classes)上溯两级
	 * @return web根目录
	 */
	public static File getWebRoot() {
		try {
			// getResource("/") is the root of the class path. Going up two levels from
			// WEB-INF/classes reaches the directory that contains WEB-INF.
			return new File(GlobalUtils.class.getResource("/").toURI()).getParentFile().getParentFile();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 从参数中获取字符串，trim
	 * 
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return 字符串, 无此参数时为null
	 */
	public static String getParam(HttpServletRequest request, String paramName) {
		String value = request.getParameter(paramName);
		// The value is trimmed, so a value of spaces becomes "", while a missing parameter stays
		// null.
		return value == null ? null : value.trim();
	}

	/**
	 * 从参数中获取int，无此参数或无法解析时为 defaultValue
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return int
	 */
	public static int getParamInt(HttpServletRequest request, String paramName, int defaultValue) {
		try {
			// parseInt throws on null as well as on bad text, so a missing parameter and a value
			// such as "12a" both give defaultValue. Because the value is trimmed first, " 7 "
			// gives 7.
			return Integer.parseInt(getParam(request, paramName));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 从参数中获取int，默认为Integer.MIN_VALUE
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return int
	 */
	public static int getParamInt(HttpServletRequest request, String paramName) {
		// Integer.MIN_VALUE stands for absent, so callers can compare against it when they have no
		// natural default.
		return getParamInt(request, paramName, Integer.MIN_VALUE);
	}

	/**
	 * 从参数中获取long，无此参数或无法解析时为 defaultValue
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return long
	 */
	public static long getParamLong(HttpServletRequest request, String paramName, long defaultValue) {
		try {
			return Long.parseLong(getParam(request, paramName));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 从参数中获取long，默认为Long.MIN_VALUE
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return long
	 */
	public static long getParamLong(HttpServletRequest request, String paramName) {
		return getParamLong(request, paramName, Long.MIN_VALUE);
	}

	/**
	 * 从参数中获取boolean(true/false)，无此参数或无法解析时为 defaultValue
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return boolean
	 */
	public static boolean getParamBoolean(HttpServletRequest request, String paramName, boolean defaultValue) {
		String value = getParam(request, paramName);
		// The match ignores case, so TRUE and False are accepted, while values such as yes or 1
		// give the default.
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * 从参数中获取boolean，默认为false
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return boolean
	 */
	public static boolean getParamBoolean(HttpServletRequest request, String paramName) {
		return getParamBoolean(request, paramName, false);
	}

	/**
	 * 从参数中获取double，无此参数或无法解析时为 defaultValue
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return double
	 */
	public static double getParamDouble(HttpServletRequest request, String paramName, double defaultValue) {
		try {
			return Double.parseDouble(getParam(request, paramName));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 从参数中获取double，默认为Double.MIN_VALUE
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return double
	 */
	public static double getParamDouble(HttpServletRequest request, String paramName) {
		return getParamDouble(request, paramName, Double.MIN_VALUE);
	}

	/**
	 * 从参数中获取float，无此参数或无法解析时为 defaultValue
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @param defaultValue 默认值
	 * @return float
	 */
	public static float getParamFloat(HttpServletRequest request, String paramName, float defaultValue) {
		try {
			return Float.parseFloat(getParam(request, paramName));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 从参数中获取float，默认为Float.MIN_VALUE
	 * @param request HttpServletRequest
	 * @param paramName 参数名
	 * @return float
	 */
	public static float getParamFloat(HttpServletRequest request, String paramName) {
		return getParamFloat(request, paramName, Float.MIN_VALUE);
	}

	/**
	 * Converts one parameter string into a boxed type or a big number. A primitive field type,
	 * such as int, matches no branch and reaches the throw, so getParamPojo skips that field.
	 */
	private static Object parseValue(String value, Class<?> type) {
		String v = value.trim();
		if (type == String.class) {
			// String keeps the untrimmed value; every other type parses the trimmed text.
			return value;
		} else if (type == Character.class) {
			// Blank input gives null; longer text keeps only its first character.
			return v.isEmpty() ? null : v.charAt(0);
		} else if (type == Byte.class) {
			return Byte.valueOf(v);
		} else if (type == Short.class) {
			return Short.valueOf(v);
		} else if (type == Integer.class) {
			return Integer.valueOf(v);
		} else if (type == Long.class) {
			return Long.valueOf(v);
		} else if (type == Boolean.class) {
			// Anything other than "true", in any case, becomes false rather than an error.
			return Boolean.valueOf(v);
		} else if (type == Float.class) {
			return Float.valueOf(v);
		} else if (type == Double.class) {
			return Double.valueOf(v);
		} else if (type == BigInteger.class) {
			return new BigInteger(v);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(v);
		}
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * 由参数生成对象: 每个属性经其public set函数, 取参数 className.propName 或 propName 的值,
	 * 属性类型见 {@link TaskProcessor#getParamPojo(Class)}, 不支持嵌套
	 * 
	 * @param request HttpServletRequest
	 * @param cls 类
	 * @return 由参数生成类的对象, 无法实例化时为null
	 */
	public static <T> T getParamPojo(HttpServletRequest request, Class<T> cls) {
		T obj;
		try {
			// newInstance needs an accessible constructor with no arguments; if there is none, the
			// method returns null before reading any parameter.
			obj = cls.newInstance();
		} catch (Exception e) {
			return null;
		}
		for (Field fd : cls.getDeclaredFields()) {
			// The class-qualified name, such as Account.name, is tried first so that a form can
			// address one class; the bare field name is the fallback. Only fields declared by cls
			// are filled, not inherited ones.
			String[] values = request.getParameterValues(new StringBuilder(cls.getSimpleName()).append(".").append(fd.getName()).toString());
			if (values == null) {
				values = request.getParameterValues(fd.getName());
			}
			if (values == null) {
				continue;
			}
			Class<?> type = fd.getType();
			try {
				Object value;
				if (type.isArray()) {
					// Arrays are sized to the number of values, each value is parsed into the
					// component type, and all repeated parameters are kept.
					value = Array.newInstance(type.getComponentType(), values.length);
					for (int i = 0; i < values.length; i++) {
						Array.set(value, i, parseValue(values[i], type.getComponentType()));
					}
				} else if (type == List.class) {
					// A List field needs a concrete type argument; a raw List fails the cast and
					// is skipped through the catch below.
					Class<?> elemType = (Class<?>) ((ParameterizedType) fd.getGenericType()).getActualTypeArguments()[0];
					List<Object> list = new ArrayList<>();
					for (String v : values) {
						list.add(parseValue(v, elemType));
					}
					value = list;
				} else {
					// A single-valued field takes the first value when the parameter is repeated.
					value = parseValue(values[0], type);
				}
				// The setter is looked up with the field's exact type, so a setter whose parameter
				// type differs is not found and the field is skipped.
				Method setter = cls.getMethod(DWPHelper.nameOfSetter(fd.getName()), type);
				setter.invoke(obj, value);
			} catch (Exception e) {
				// 类型不支持、无法解析或无public set函数的属性被略过
			}
		}
		return obj;
	}

	/**
	 * MD5
	 * @param str 字符串
	 * @return 字符串UTF-8字节的MD5, 32位小写十六进制
	 */
	public static String md5Encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x always writes two digits;
				// 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 时间转为日期字符串
	 * @param millis 毫秒时间
	 * @param pattern 格式, 如 yyyyMMddHHmmss
	 * @return 日期字符串
	 */
	public static String timeToDateString(long millis, String pattern) {
		// A new formatter is made on every call because SimpleDateFormat instances are not
		// thread-safe. The JVM's default time zone applies.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 由浏览器提交的文件路径获取文件名及扩展名
	 * @param path 文件路径
	 * @return {文件名, 扩展名}, 无扩展名时为""
	 */
	public static String[] getFileNameAndExt(String path) {
		// Cuts after the last / or \, so both C:\a\b.txt and /a/b.txt give b.txt. When neither
		// character is present, -1 + 1 starts the cut at 0 and keeps the whole path.
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return new String[]{name, ""};
		}
		// Splits at the last dot: a.tar.gz gives {a.tar, gz}, .htaccess gives {"", htaccess}, and
		// "a." gives {a, ""}.
		return new String[]{name.substring(0, dot), name.substring(dot + 1)};
	}
}
