package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/** Libs$$serializer (generated in AboutLibraries): the descriptor of Libs' two fields. */
public final class LibsSerializer {
    public static final LibsSerializer INSTANCE = new LibsSerializer();
    private final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("com.mikepenz.aboutlibraries.Libs", null, 2);

    private LibsSerializer() {
        descriptor.addElement("libraries", false);
        descriptor.addElement("licenses", false);
    }

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
