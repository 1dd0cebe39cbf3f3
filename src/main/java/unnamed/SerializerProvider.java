/*
 * serializer returns the shared CompanionSerializer.INSTANCE on every call, never a new one.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import org.jetbrains.annotations.NotNull;

public final class SerializerProvider {
   @NotNull
   public final KSerializer serializer() {
      return CompanionSerializer.INSTANCE;
   }
}
