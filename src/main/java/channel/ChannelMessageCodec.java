/*
 * Extends Flutter's standard message codec with three more value kinds, each marked by its own
 * type byte: FilterRequest, IdListRequest and ConsentForm. writeValue writes the type byte and
 * then the fields in a fixed order, and readValueOfType reads them back in that same order. Nested
 * values are decoded by calling readValueOfType again, so a request inside a filter goes through
 * the same switch. Decoding a form depends on register having been called for it.
 */
package channel;

import com.google.android.ump.ConsentForm;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Message codec that adds the filter and id-list requests and tracked objects, referenced by their hash codes. */
public class ChannelMessageCodec extends StandardMessageCodec {

  /**
   * Maps hash code to form. A form must be registered before a value that refers to it is decoded,
   * or decoding yields null.
   */
  private final Map<Integer, ConsentForm> registry = new HashMap<>();

  ChannelMessageCodec() {}

  @SuppressWarnings("unchecked")
  private List<String> toStringList(Object value) {
    if (value == null) {
      return null;
    }
    List<String> list = new ArrayList<>();
    if (value instanceof List<?>) {
      for (Object item : (List) value) {
        if (item instanceof String) {
          list.add((String) item);
        }
      }
    }
    return list;
  }

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case (byte) 131:
        {
          // Reads the nested id with its own type byte, then looks it up; an id with no registered
          // form gives null.
          Integer int_id = (Integer) readValueOfType(buffer.get(), buffer);

          return registry.get(int_id);
        }
      case (byte) 130:
        {
          Object nullableRequestId = readValueOfType(buffer.get(), buffer);
          // Same field order as writeValue: request id first, then tags.
          List<String> nullableTags = toStringList(readValueOfType(buffer.get(), buffer));

          Integer nRequestId = (Integer) nullableRequestId;
          return new IdListRequest(nRequestId, nullableTags);
        }
      case (byte) 129:
        {
          Object nullableEnabled = readValueOfType(buffer.get(), buffer);

          // The nested request is decoded through this same method by its own type byte, or comes
          // back null when it was written as null.
          IdListRequest nullableRequest =
          (IdListRequest) readValueOfType(buffer.get(), buffer);

          Boolean nEnabled = (Boolean) nullableEnabled;
          return new FilterRequest(nEnabled, nullableRequest);
        }
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof ConsentForm) {
      stream.write(131);
      // Only the hash code is written, and the form is not added to the registry here.
      Integer int_id = value.hashCode();
      writeValue(stream, int_id);
    } else if (value instanceof IdListRequest) {
      stream.write(130);
      writeValue(stream, ((IdListRequest) value).getRequestId());
      writeValue(stream, ((IdListRequest) value).getTags());
    } else if (value instanceof FilterRequest) {
      stream.write(129);
      writeValue(stream, ((FilterRequest) value).getEnabled());
      writeValue(stream, ((FilterRequest) value).getRequest());
    } else {
      super.writeValue(stream, value);
    }
  }

  void register(ConsentForm instance) {
    registry.put(instance.hashCode(), instance);
  }

  void unregister(ConsentForm instance) {
    registry.remove(instance.hashCode());
  }
}
