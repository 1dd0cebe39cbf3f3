/*
 * Serializes an AttributeEntry for the Firebase encoders library as an object with two fields,
 * "key" and "value". A single shared INSTANCE and two field descriptors are reused for every
 * encode call.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

public final class CustomAttributeEncoder implements ObjectEncoder {
    public static final CustomAttributeEncoder INSTANCE = new CustomAttributeEncoder();
    public static final FieldDescriptor KEY_DESCRIPTOR = FieldDescriptor.of("key");
    public static final FieldDescriptor VALUE_DESCRIPTOR = FieldDescriptor.of("value");

    @Override
    public void encode(Object value, Object target) throws IOException {
        // The value is cast twice, first to AttributeEntry and then to KeyValueEntry. Anything
        // that is not a KeyValueEntry fails with ClassCastException before any field is written.
        AttributeEntry attribute = (AttributeEntry) value;
        ObjectEncoderContext context = (ObjectEncoderContext) target;
        KeyValueEntry entry = (KeyValueEntry) attribute;
        // The key is added before the value, so encoded output lists the fields in that order.
        context.add(KEY_DESCRIPTOR, entry.key);
        context.add(VALUE_DESCRIPTOR, entry.value);
    }
}
