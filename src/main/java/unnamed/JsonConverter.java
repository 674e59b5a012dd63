package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps objects to Json and back by their fields: every non-static field of the class and its
 * superclasses, whatever its access, under the key the naming strategy gives (IDENTITY: the field
 * name). Null fields are left out; keys missing from the Json leave the field as it is.
 */
public class JsonConverter {
    private NamingStrategy naming = FieldNamingCase.IDENTITY;

    public JsonConverter() {
    }

    public <T> T fromJson(String json, Class<T> clazz) throws JsonException {
        try {
            return clazz.cast(fromValue(new JSONTokener(json).nextValue(), clazz));
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            throw new JsonException(e);
        }
    }

    public String toJson(Object object) {
        try {
            return String.valueOf(toValue(object));
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Non-static fields of the class and its superclasses, made accessible.
     */
    static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    String keyOf(Field field) {
        return naming.translateName(field);
    }

    private Object toValue(Object object) throws JSONException, IllegalAccessException {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof String || object instanceof Number || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Character) {
            return object.toString();
        }
        if (object.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(object); i++) {
                array.put(toValue(Array.get(object, i)));
            }
            return array;
        }
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(toValue(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return json;
        }
        for (Field field : fieldsOf(object.getClass())) {
            Object value = field.get(object);
            if (value != null) {
                json.put(keyOf(field), toValue(value));
            }
        }
        return json;
    }

    private Object fromValue(Object json, Type type) throws JSONException, ReflectiveOperationException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == String.class || raw == CharSequence.class) {
            return json.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            return toNumber(json).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return toNumber(json).longValue();
        }
        if (raw == float.class || raw == Float.class) {
            return toNumber(json).floatValue();
        }
        if (raw == double.class || raw == Double.class) {
            return toNumber(json).doubleValue();
        }
        if (raw == short.class || raw == Short.class) {
            return toNumber(json).shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            return toNumber(json).byteValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        }
        if (raw == char.class || raw == Character.class) {
            return json.toString().charAt(0);
        }
        if (raw.isArray()) {
            JSONArray array = (JSONArray) json;
            Type component = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            Object result = Array.newInstance(raw.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = fromValue(array.get(i), component);
                if (item != null) {
                    Array.set(result, i, item);
                }
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            JSONArray array = (JSONArray) json;
            Collection<Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? new ArrayList<>() : (Collection<Object>) newInstance(raw);
            Type item = typeArgument(type, 0);
            for (int i = 0; i < array.length(); i++) {
                result.add(fromValue(array.get(i), item));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? new LinkedHashMap<String, Object>() : (Map<String, Object>) newInstance(raw);
            Type value = typeArgument(type, 1);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, fromValue(object.get(key), value));
            }
            return result;
        }
        if (raw == Object.class) {
            return json;
        }
        JSONObject object = (JSONObject) json;
        Object result = newInstance(raw);
        for (Field field : fieldsOf(raw)) {
            String key = keyOf(field);
            if (!object.has(key)) {
                continue;
            }
            Object value = fromValue(object.get(key), field.getGenericType());
            if (value != null || !field.getType().isPrimitive()) {
                field.set(result, value);
            }
        }
        return result;
    }

    private static Number toNumber(Object json) {
        return json instanceof Number ? (Number) json : new BigDecimal(json.toString().trim());
    }

    private static Object newInstance(Class<?> clazz) throws ReflectiveOperationException {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = rawClass(((GenericArrayType) type).getGenericComponentType());
            return Array.newInstance(component, 0).getClass();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }
}
