/*
 * Serializable container holding a list of LicenseEntry libraries and a set of license strings,
 * with value-based equals, hashCode and toString. kotlinx.serialization decodes through the
 * bitmask constructor, which rejects input that is missing either field. Callers build instances
 * through the two-argument constructor.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class Libs {

    @NotNull
    public static final LibsCompanion Companion = new LibsCompanion();
    /**
     * One lazy child serializer per field, in declaration order. PUBLICATION mode allows
     * concurrent first calls but publishes a single result.
     */
    public static final Lazy[] childSerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LibsSerializerLambda(11)), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LibsSerializerLambda(12))};
    public final List<LicenseEntry> libraries;
    public final Set<String> licenses;

    /**
     * Bit 0 marks libraries and bit 1 marks licenses as decoded. For example, i = 1 gives 1 & 3 =
     * 1 ≠ 3, so the missing-field exception is thrown for licenses.
     */
    public /* synthetic */ Libs(int i, List<LicenseEntry> libraries, Set<String> licenses) {
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, LibsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.libraries = libraries;
        this.licenses = licenses;
    }

    public Libs(List<LicenseEntry> libraries, Set<String> licenses) {
        // Only libraries is checked for null. licenses is stored as given.
        Intrinsics.checkNotNullParameter(libraries, "libraries");
        this.libraries = libraries;
        this.licenses = licenses;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Libs)) {
            return false;
        }
        Libs libs = (Libs) other;
        if (!Intrinsics.areEqual(this.libraries, libs.libraries)) {
            return false;
        }
        return Intrinsics.areEqual(this.licenses, libs.licenses);
    }

    public int hashCode() {
        // Example: library hash 10 and license hash 5 give 10 * 31 + 5 = 315.
        int i = this.libraries.hashCode() * 31;
        return this.licenses.hashCode() + i;
    }

    @NotNull
    public String toString() {
        return "Libs(libraries=" + this.libraries + ", licenses=" + this.licenses + ")";
    }
}
