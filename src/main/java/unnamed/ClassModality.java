/*
 * Four class modalities; Companion holds one shared companion instance.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public enum ClassModality {
    FINAL, SEALED, OPEN, ABSTRACT;

    @NotNull
    public static final ClassModalityCompanion Companion = new ClassModalityCompanion();
}
