package unnamed;

import org.jetbrains.annotations.NotNull;

public final class SenderUserDataSerializer implements PluginSerializer {
    public static final SenderUserDataSerializer INSTANCE = new SenderUserDataSerializer();
    @NotNull
    private static final TypeDescriptor descriptor;

    static {
        GeneratedTypeDescriptor generatedDescriptor = new GeneratedTypeDescriptor("se.synenia.prenly.prenlytics.sender.entity.SenderUserData", INSTANCE, 4);
        generatedDescriptor.addElement("visit_id", false);
        generatedDescriptor.addElement("user_id", true);
        generatedDescriptor.addElement("customer_number", true);
        generatedDescriptor.addElement("client_id", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final ValueSerializer[] childSerializers() {
        StringValueSerializer stringSerializer = StringValueSerializer.INSTANCE;
        return new ValueSerializer[]{VisitIdentifierSerializer.INSTANCE, SerializerUtils.nullable(stringSerializer), SerializerUtils.nullable(stringSerializer), SerializerUtils.nullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        TypeDescriptor typeDescriptor = descriptor;
        StructureDecoder structure = decoder.beginStructure(typeDescriptor);
        VisitIdentifier visitId = null;
        boolean reading = true;
        int presentFields = 0;
        String userId = null;
        String customerNumber = null;
        String clientId = null;
        while (reading) {
            int index = structure.decodeElementIndex(typeDescriptor);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                throw new UnknownFieldIndexException(index);
                            }
                            clientId = (String) structure.decodeNullableElement(typeDescriptor, 3, StringValueSerializer.INSTANCE, clientId);
                            presentFields |= 8;
                        } else {
                            customerNumber = (String) structure.decodeNullableElement(typeDescriptor, 2, StringValueSerializer.INSTANCE, customerNumber);
                            presentFields |= 4;
                        }
                    } else {
                        userId = (String) structure.decodeNullableElement(typeDescriptor, 1, StringValueSerializer.INSTANCE, userId);
                        presentFields |= 2;
                    }
                } else {
                    visitId = (VisitIdentifier) structure.decodeElement(typeDescriptor, 0, VisitIdentifierSerializer.INSTANCE, visitId);
                    presentFields |= 1;
                }
            } else {
                reading = false;
            }
        }
        structure.endStructure(typeDescriptor);
        return new SenderUserData(presentFields, visitId, userId, customerNumber, clientId);
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        SenderUserData value = (SenderUserData) obj;
        Checks.checkParameterNotNull(encoder, "encoder");
        Checks.checkParameterNotNull(value, "value");
        TypeDescriptor typeDescriptor = descriptor;
        StructureEncoder structure = encoder.beginStructure(typeDescriptor);
        structure.encodeElement(typeDescriptor, 0, VisitIdentifierSerializer.INSTANCE, value.visitId);
        if (structure.shouldEncodeDefaults(typeDescriptor) || value.userId != null) {
            structure.encodeNullableElement(typeDescriptor, 1, StringValueSerializer.INSTANCE, value.userId);
        }
        if (structure.shouldEncodeDefaults(typeDescriptor) || value.customerNumber != null) {
            structure.encodeNullableElement(typeDescriptor, 2, StringValueSerializer.INSTANCE, value.customerNumber);
        }
        if (structure.shouldEncodeDefaults(typeDescriptor) || value.clientId != null) {
            structure.encodeNullableElement(typeDescriptor, 3, StringValueSerializer.INSTANCE, value.clientId);
        }
        structure.endStructure(typeDescriptor);
    }
}
