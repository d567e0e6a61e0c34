/*
 * Writes values with ChannelMessageCodec and reads them back. roundTrip writes the value, treats
 * the first byte as the type code and reads the rest as that type. Request objects must come back
 * equal. A ConsentForm travels as an id that the same codec instance resolves only while the form
 * is registered with it. That is why register, write, read and unregister all go through the one
 * codec field.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.ump.ConsentForm;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/** Values written by the codec and read back as the other end of the channel reads them. */
public class ChannelMessageCodecTest {

    private final ChannelMessageCodec codec = new ChannelMessageCodec();

    private Object roundTrip(Object value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        codec.writeValue(stream, value);
        ByteBuffer buffer = ByteBuffer.wrap(stream.toByteArray());
        // get() takes the type byte and advances the buffer, so the read starts at the payload.
        return codec.readValueOfType(buffer.get(), buffer);
    }

    @Test
    public void requestsCrossTheChannelAsValues() {
        FilterRequest request = new FilterRequest(true, new IdListRequest(1, Arrays.asList("a1", "b2")));
        assertEquals(request, roundTrip(request));
        // Both fields null must also survive the round trip.
        assertEquals(new FilterRequest(null, null), roundTrip(new FilterRequest(null, null)));
        // tags that are not strings are dropped on reading
        @SuppressWarnings({"rawtypes", "unchecked"})
        List<String> mixed = (List) Arrays.asList("a1", 7, "b2");
        // Only the two strings are left, in their original order.
        assertEquals(Arrays.asList("a1", "b2"), ((IdListRequest) roundTrip(new IdListRequest(2, mixed))).getTags());
    }

    @Test
    public void formsCrossAsIdsResolvedWhileRegistered() {
        ConsentForm form = new ConsentForm() {};
        codec.register(form);
        assertSame(form, roundTrip(form));
        codec.unregister(form);
        // After unregister the form's id no longer resolves, so reading gives null.
        assertNull(roundTrip(form));
    }
}
