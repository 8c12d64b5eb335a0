package com.android.foundation.util;

import android.util.LongSparseArray;

import com.android.foundation.logger.FNExceptionUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks and value conversions.
 */
public final class FNObjectUtil {

	private FNObjectUtil() {
	}

	public static boolean isEmptyStr(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNonEmptyStr(String str) {
		return !isEmptyStr(str);
	}

	/**
	 * Null, a blank string, an empty collection, map, array or sparse array count as empty.
	 */
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof CharSequence) {
			return isEmptyStr(object.toString());
		}
		if (object instanceof Collection) {
			return ((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).isEmpty();
		}
		if (object instanceof LongSparseArray) {
			return ((LongSparseArray<?>) object).size() == 0;
		}
		if (object.getClass().isArray()) {
			return Array.getLength(object) == 0;
		}
		return false;
	}

	public static boolean isNonEmpty(Object object) {
		return !isEmpty(object);
	}

	/**
	 * A Boolean as is, a number other than 0, or the text "true", "yes" or "1"; anything else is false.
	 */
	public static boolean boolValue(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			return "true".equalsIgnoreCase(str) || "yes".equalsIgnoreCase(str) || "1".equals(str);
		}
		return false;
	}

	/**
	 * A number or numeric text as int; null or anything unreadable gives 0.
	 */
	public static int intValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static long longValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return (long) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0L;
			}
		}
		return 0L;
	}

	/**
	 * Joins the non-null values with the separator, e.g. join('~', "org", "schema") gives "org~schema".
	 */
	public static String join(char separator, Object... values) {
		return join(String.valueOf(separator), values);
	}

	public static String join(String separator, Object... values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps each element by the long value of its field or no-argument method called key.
	 */
	public static <T> LongSparseArray<T> arrayToLongSparseArray(List<T> list, String key) {
		LongSparseArray<T> result = new LongSparseArray<>();
		if (list == null) {
			return result;
		}
		for (T item : list) {
			if (item != null) {
				result.put(longValue(valueForKey(item, key)), item);
			}
		}
		return result;
	}

	/**
	 * Reads a no-argument method or else a field (public or declared anywhere up the class chain):
	 * a key that names a method gives what it computes, as a lazily filled field may not hold it yet.
	 */
	public static Object valueForKey(Object object, String key) {
		if (object == null || key == null) {
			return null;
		}
		try {
			for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Method method = type.getDeclaredMethod(key);
					method.setAccessible(true);
					return method.invoke(object);
				} catch (NoSuchMethodException ignored) {
					// try the superclass
				}
			}
			for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(key);
					field.setAccessible(true);
					return field.get(object);
				} catch (NoSuchFieldException ignored) {
					// try the superclass
				}
			}
		} catch (Exception e) {
			FNExceptionUtil.logException(e);
		}
		return null;
	}

	/**
	 * Creates an instance of the named class through its no-argument constructor; null when the
	 * class is missing or is not a T.
	 */
	public static <T> T objectForClass(String className, Class<T> type) {
		if (isEmptyStr(className)) {
			return null;
		}
		try {
			Object object = Class.forName(className).getDeclaredConstructor().newInstance();
			return type.isInstance(object) ? type.cast(object) : null;
		} catch (Exception e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}

	/**
	 * The value as text; null stays null.
	 */
	public static String stringValue(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/** value times factor with two decimals, e.g. 12.345 and 1 give "12.35". */
	public static String to2Decimal(double value, double factor) {
		return String.format(java.util.Locale.US, "%.2f", value * factor);
	}

	/**
	 * Maps each element by the long value of its field or no-argument method called key.
	 */
	public static <T> java.util.Map<Long, T> arrayToKeyValue(List<T> list, String key) {
		java.util.Map<Long, T> result = new java.util.LinkedHashMap<>();
		if (list != null) {
			for (T item : list) {
				if (item != null) {
					result.put(longValue(valueForKey(item, key)), item);
				}
			}
		}
		return result;
	}
}
