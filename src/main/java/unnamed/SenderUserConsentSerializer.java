/*
 * Serializer for SenderUserConsent covering five elements in fixed order: cmp, three grant sets
 * and tc_string. The static descriptor fixes element names and indexes, and childSerializers
 * supplies each element's serializer in that order. deserialize reads elements by index into
 * locals and records in a bit mask which ones it saw. serialize writes all five elements in index
 * order.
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

public final class SenderUserConsentSerializer implements GeneratedSerializer {
   /**
    * Created before the static block runs, so the descriptor built there can refer to it.
    */
   public static final SenderUserConsentSerializer INSTANCE = new SenderUserConsentSerializer();
   @NotNull
   private static final SerialDescriptor descriptor;

   static {
      // The element count 5 must match the five addElement calls below, and each element's index
      // is its insertion order, 0 to 4; every element is declared non-optional.
      PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("se.synenia.prenly.prenlytics.sender.entity.SenderUserConsent", INSTANCE, 5);
      pluginDescriptor.addElement("cmp", false);
      pluginDescriptor.addElement("prenly_purpose_grants", false);
      pluginDescriptor.addElement("cmp_purpose_grants", false);
      pluginDescriptor.addElement("cmp_vendor_grants", false);
      pluginDescriptor.addElement("tc_string", false);
      descriptor = pluginDescriptor;
   }

   @Override
   public KSerializer[] childSerializers() {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      GrantsSerializer grantsSerializer = GrantsSerializer.INSTANCE;
      // Order follows the element indexes: a non-null string for cmp, nullable grants for indexes
      // 1 to 3, and a nullable string for tc_string.
      return new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(grantsSerializer), BuiltinSerializersKt.getNullable(grantsSerializer), BuiltinSerializersKt.getNullable(grantsSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor serialDescriptor = this.getDescriptor();
      CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
      // Bit i is set when element i is read; for example, reading only cmp and tc_string gives 1 |
      // 16 = 17. The mask goes to the SenderUserConsent constructor together with the values.
      int mask = 0;
      boolean decoding = true;
      String cmp = null;
      Grants prenlyPurposeGrants = null;
      Grants cmpPurposeGrants = null;
      Grants cmpVendorGrants = null;
      String tcString = null;

      while (decoding) {
         // Elements may arrive in any order, and the loop ends at DECODE_DONE; an index outside 0
         // to 4 throws UnknownFieldException.
         int index = composite.decodeElementIndex(serialDescriptor);
         if (index != CompositeDecoder.DECODE_DONE) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     if (index != 3) {
                        if (index != 4) {
                           throw new UnknownFieldException(index);
                        }

                        // Nullable elements pass the value read so far as the previous value, so a
                        // repeated element is decoded against it.
                        tcString = (String)composite.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, tcString);
                        mask |= 16;
                     } else {
                        cmpVendorGrants = (Grants)composite.decodeNullableSerializableElement(serialDescriptor, 3, GrantsSerializer.INSTANCE, cmpVendorGrants);
                        mask |= 8;
                     }
                  } else {
                     cmpPurposeGrants = (Grants)composite.decodeNullableSerializableElement(serialDescriptor, 2, GrantsSerializer.INSTANCE, cmpPurposeGrants);
                     mask |= 4;
                  }
               } else {
                  prenlyPurposeGrants = (Grants)composite.decodeNullableSerializableElement(serialDescriptor, 1, GrantsSerializer.INSTANCE, prenlyPurposeGrants);
                  mask |= 2;
               }
            } else {
               // cmp is read as a plain string and cannot come back null.
               cmp = composite.decodeStringElement(serialDescriptor, 0);
               mask |= 1;
            }
         } else {
            decoding = false;
         }
      }

      // Must follow the loop so that the decoder can close the structure it opened.
      composite.endStructure(serialDescriptor);
      return new SenderUserConsent(mask, cmp, prenlyPurposeGrants, cmpPurposeGrants, cmpVendorGrants, tcString);
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      SenderUserConsent consent = (SenderUserConsent)value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      // Both the encoder and the value must be non-null.
      Intrinsics.checkNotNullParameter(consent, "value");
      SerialDescriptor serialDescriptor = this.getDescriptor();
      CompositeEncoder composite = encoder.beginStructure(serialDescriptor);
      // Writes all five elements every time, nulls included, in the index order of the descriptor.
      composite.encodeStringElement(serialDescriptor, 0, consent.cmp);
      GrantsSerializer grantsSerializer = GrantsSerializer.INSTANCE;
      composite.encodeNullableSerializableElement(serialDescriptor, 1, grantsSerializer, consent.prenlyPurposeGrants);
      composite.encodeNullableSerializableElement(serialDescriptor, 2, grantsSerializer, consent.cmpPurposeGrants);
      composite.encodeNullableSerializableElement(serialDescriptor, 3, grantsSerializer, consent.cmpVendorGrants);
      composite.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, consent.tcString);
      composite.endStructure(serialDescriptor);
   }
}
