/*
 * Immutable holder for two boolean flags, both set once in the constructor.
 */
package unnamed;

public final class BooleanPair {
   public final boolean a;
   public final boolean b;

   public BooleanPair(boolean a, boolean b) {
      this.a = a;
      this.b = b;
   }
}
