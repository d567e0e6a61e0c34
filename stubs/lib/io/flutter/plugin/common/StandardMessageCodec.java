// Stand-in for the Flutter embedding's StandardMessageCodec (io.flutter, not served): the value encoding that message codecs extend.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes each value as a type byte followed by its content: numbers and sizes as big-endian
 * ints, longs and doubles, strings as UTF-8 bytes after their length, lists and maps as their
 * size followed by their items. Type bytes from 128 up are left to subclasses.
 */
public class StandardMessageCodec {

    /**
     * Flutter's own codec numbers these types differently from DOUBLE on (DOUBLE 6, STRING 7, LIST
     * 12, MAP 13, with arrays between), so the bytes written here do not match Flutter's.
     */
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 5, STRING = 6, LIST = 7, MAP = 8;

    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            // Flutter writes numbers in native byte order, sizes in a variable-length form and
            // doubles padded to 8 bytes, whereas this stub writes fixed big-endian values with no
            // padding.
            stream.write(ByteBuffer.allocate(4).putInt(((Number) value).intValue()).array(), 0, 4);
        } else if (value instanceof Long) {
            stream.write(LONG);
            stream.write(ByteBuffer.allocate(8).putLong((Long) value).array(), 0, 8);
        } else if (value instanceof Double || value instanceof Float) {
            stream.write(DOUBLE);
            stream.write(ByteBuffer.allocate(8).putDouble(((Number) value).doubleValue()).array(), 0, 8);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            stream.write(STRING);
            stream.write(ByteBuffer.allocate(4).putInt(bytes.length).array(), 0, 4);
            stream.write(bytes, 0, bytes.length);
        } else if (value instanceof List) {
            stream.write(LIST);
            stream.write(ByteBuffer.allocate(4).putInt(((List<?>) value).size()).array(), 0, 4);
            for (Object item : (List<?>) value) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            stream.write(MAP);
            stream.write(ByteBuffer.allocate(4).putInt(((Map<?, ?>) value).size()).array(), 0, 4);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            // Flutter's codec encodes byte[] and typed arrays, but this stub throws for them.
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                return buffer.getDouble();
            case STRING: {
                byte[] bytes = new byte[buffer.getInt()];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case LIST: {
                int size = buffer.getInt();
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValueOfType(buffer.get(), buffer));
                }
                return list;
            }
            case MAP: {
                int size = buffer.getInt();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValueOfType(buffer.get(), buffer), readValueOfType(buffer.get(), buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: type " + type);
        }
    }
}
