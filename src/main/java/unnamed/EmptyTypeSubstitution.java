/*
 * Substitution that maps nothing: substitute returns null for every type key.
 */
package unnamed;

public final class EmptyTypeSubstitution extends TypeSubstitutionBase {
   @Override
   public ProjectedType substitute(TypeKey key) {
      return null;
   }

   @Override
   public String toString() {
      return "Empty TypeSubstitution";
   }
}
