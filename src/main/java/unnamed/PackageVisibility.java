/*
 * Package-level visibility singleton. It ranks above every visibility except the two private ones,
 * displays as public with a package marker, and normalizes to protected.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PackageVisibility extends VisibilityBase {
   public static final PackageVisibility PACKAGE = new PackageVisibility("package", false);

   public PackageVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   public Integer compareTo(VisibilityBase visibility) {
      Intrinsics.checkNotNullParameter(visibility, "visibility");
      if (this == visibility) {
         return 0;
      } else {
         // Only the private visibilities rank below package visibility
         return visibility != PrivateVisibility.INSTANCE && visibility != PrivateToThisVisibility.INSTANCE ? -1 : 1;
      }
   }

   @Override
   public String getDisplayName() {
      return "public/*package*/";
   }

   @Override
   public VisibilityBase normalize() {
      return ProtectedVisibility.INSTANCE;
   }
}
