/*
 * Deserializes Libs from a structured decoder. It reads the two elements by index, each with the
 * child serializer at that index, then passes the elements that appeared to Libs' constructor.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/** Libs$$serializer (generated in AboutLibraries): Libs' two fields, each read by its child serializer. */
public final class LibsSerializer implements DeserializationStrategy<Libs> {
    public static final LibsSerializer INSTANCE = new LibsSerializer();
    private final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("com.mikepenz.aboutlibraries.Libs", null, 2);

    private LibsSerializer() {
        // Indices 0 and 1 here must match values[0], values[1] and Libs.childSerializers; false
        // marks each element as not optional.
        descriptor.addElement("libraries", false);
        descriptor.addElement("licenses", false);
    }

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @SuppressWarnings("unchecked")
    public Libs deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        Object[] values = new Object[2];
        int seen = 0;
        // Each decoded index sets its bit after the loop body runs: reading both elements gives
        // seen 0b11 = 3, and reading only licenses gives 2.
        for (int index; (index = input.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; seen |= 1 << index) {
            DeserializationStrategy child = (DeserializationStrategy) Libs.childSerializers[index].getValue();
            // The previous value is passed in, so an element met twice is decoded with the first
            // result as its old value.
            values[index] = input.decodeSerializableElement(descriptor, index, child, values[index]);
        }
        input.endStructure(descriptor);
        // An element that was never read stays null here.
        return new Libs(seen, (List<LicenseEntry>) values[0], (Set<String>) values[1]);
    }
}
