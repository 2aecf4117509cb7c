package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a bean's fields by reflection, the superclasses' fields included.
 */
public final class BeanRefUtil {

    /**
     * Every field of the class and its superclasses, static ones included, by name.
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isSynthetic() || fields.containsKey(field.getName())) continue;
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    /**
     * Name and value of each instance field of the bean.
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (Exception e) {
                LogUtil.e("BeanRefUtil", LogUtil.getStackTrace(e));
            }
        }
        return values;
    }

    /**
     * Sets each instance field named in the map. A null value leaves a primitive field as it is;
     * numbers are converted to the field's number type.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        Map<String, Field> fields = getFields(bean.getClass());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Field field = fields.get(entry.getKey());
            if (field == null || Modifier.isStatic(field.getModifiers())) continue;
            Class<?> type = field.getType();
            Object value = entry.getValue();
            try {
                field.setAccessible(true);
                if (value == null) {
                    if (!type.isPrimitive()) field.set(bean, null);
                } else if (value instanceof Number && type != value.getClass()) {
                    Number number = (Number) value;
                    if (type == int.class || type == Integer.class) field.set(bean, number.intValue());
                    else if (type == long.class || type == Long.class) field.set(bean, number.longValue());
                    else if (type == float.class || type == Float.class) field.set(bean, number.floatValue());
                    else if (type == double.class || type == Double.class) field.set(bean, number.doubleValue());
                    else if (type == String.class) field.set(bean, String.valueOf(value));
                    else field.set(bean, value);
                } else if (type == String.class && !(value instanceof String)) {
                    field.set(bean, String.valueOf(value));
                } else {
                    field.set(bean, value);
                }
            } catch (Exception e) {
                LogUtil.e("BeanRefUtil", "Set field " + entry.getKey() + " failed: " + e);
            }
        }
    }
}
