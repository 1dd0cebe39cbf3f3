package unnamed;

import java.io.IOException;

public final class CustomAttributeEncoder implements ValueEncoder {
    public static final CustomAttributeEncoder INSTANCE = new CustomAttributeEncoder();
    public static final FieldName KEY_DESCRIPTOR = FieldName.of("key");
    public static final FieldName VALUE_DESCRIPTOR = FieldName.of("value");

    @Override
    public void encode(Object value, Object target) throws IOException {
        AttributeEntry attribute = (AttributeEntry) value;
        EncoderContext context = (EncoderContext) target;
        KeyValueEntry entry = (KeyValueEntry) attribute;
        context.add(KEY_DESCRIPTOR, entry.key);
        context.add(VALUE_DESCRIPTOR, entry.value);
    }
}
