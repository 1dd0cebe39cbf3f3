/*
 * Reads and writes SenderUserData as a structure of four named elements through
 * kotlinx.serialization. The static descriptor lists the elements in index order, and
 * childSerializers follows that same order. deserialize reads elements in any order until the
 * decoder reports it is done. It records which indices were seen and passes that record, with the
 * values, to the SenderUserData constructor. serialize always writes visit_id and skips null
 * optional fields unless the format asks for defaults.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import org.jetbrains.annotations.NotNull;

public final class SenderUserDataSerializer implements GeneratedSerializer {
    public static final SenderUserDataSerializer INSTANCE = new SenderUserDataSerializer();
    @NotNull
    private static final SerialDescriptor descriptor;

    static {
        // The 4 declares the element count. Indices 0 to 3 below must match the index branches in
        // deserialize and serialize.
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("se.synenia.prenly.prenlytics.sender.entity.SenderUserData", INSTANCE, 4);
        // visit_id is the only element added with optional set to false; the other three are
        // optional.
        generatedDescriptor.addElement("visit_id", false);
        generatedDescriptor.addElement("user_id", true);
        generatedDescriptor.addElement("customer_number", true);
        generatedDescriptor.addElement("client_id", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // One serializer per index: index 0 uses VisitIdentifierSerializer, and indices 1 to 3 use
        // nullable string serializers.
        return new KSerializer[]{VisitIdentifierSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor typeDescriptor = descriptor;
        CompositeDecoder structure = decoder.beginStructure(typeDescriptor);
        VisitIdentifier visitId = null;
        boolean reading = true;
        // Each element sets bit 1 << index. For example, input holding only visit_id and client_id
        // gives 1 | 8 = 9.
        int presentFields = 0;
        String userId = null;
        String customerNumber = null;
        String clientId = null;
        while (reading) {
            // The loop ends only when DECODE_DONE arrives. An element that appears twice is
            // decoded again, with its previous value passed in.
            int index = structure.decodeElementIndex(typeDescriptor);
            if (index != CompositeDecoder.DECODE_DONE) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                // Any index outside 0 to 3 aborts decoding with this exception.
                                throw new UnknownFieldException(index);
                            }
                            clientId = (String) structure.decodeNullableSerializableElement(typeDescriptor, 3, StringSerializer.INSTANCE, clientId);
                            presentFields |= 8;
                        } else {
                            customerNumber = (String) structure.decodeNullableSerializableElement(typeDescriptor, 2, StringSerializer.INSTANCE, customerNumber);
                            presentFields |= 4;
                        }
                    } else {
                        userId = (String) structure.decodeNullableSerializableElement(typeDescriptor, 1, StringSerializer.INSTANCE, userId);
                        presentFields |= 2;
                    }
                } else {
                    visitId = (VisitIdentifier) structure.decodeSerializableElement(typeDescriptor, 0, VisitIdentifierSerializer.INSTANCE, visitId);
                    presentFields |= 1;
                }
            } else {
                reading = false;
            }
        }
        // endStructure is called only after the loop has finished, closing the beginStructure call
        // above.
        structure.endStructure(typeDescriptor);
        return new SenderUserData(presentFields, visitId, userId, customerNumber, clientId);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        SenderUserData value = (SenderUserData) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        SerialDescriptor typeDescriptor = descriptor;
        CompositeEncoder structure = encoder.beginStructure(typeDescriptor);
        // visitId is written with no condition, which matches its descriptor entry as a required
        // element.
        structure.encodeSerializableElement(typeDescriptor, 0, VisitIdentifierSerializer.INSTANCE, value.visitId);
        // A null userId is omitted unless the encoder wants default values written. The same rule
        // applies to elements 2 and 3.
        if (structure.shouldEncodeElementDefault(typeDescriptor, 1) || value.userId != null) {
            structure.encodeNullableSerializableElement(typeDescriptor, 1, StringSerializer.INSTANCE, value.userId);
        }
        if (structure.shouldEncodeElementDefault(typeDescriptor, 2) || value.customerNumber != null) {
            structure.encodeNullableSerializableElement(typeDescriptor, 2, StringSerializer.INSTANCE, value.customerNumber);
        }
        if (structure.shouldEncodeElementDefault(typeDescriptor, 3) || value.clientId != null) {
            structure.encodeNullableSerializableElement(typeDescriptor, 3, StringSerializer.INSTANCE, value.clientId);
        }
        structure.endStructure(typeDescriptor);
    }
}
