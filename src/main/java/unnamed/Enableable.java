/*
 * Capability that reports through isEnabled whether it is currently on.
 */
package unnamed;

public interface Enableable extends Capability {
   boolean isEnabled();
}
