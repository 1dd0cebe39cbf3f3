/*
 * Defines two shared annotation sets, one for enhanced nullability and one for enhanced
 * mutability. Each is built once, when the class is loaded, from a qualified-name constant.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class JvmAnnotationSettings {
    public static final EnhancedAnnotationSet enhancedMutability;
    public static final EnhancedAnnotationSet enhancedNullability;

    static {
        QualifiedName nullabilityName = JvmAnnotationNameConstants.ENHANCED_NULLABILITY_ANNOTATION;
        // A null constant throws here, which makes class initialization fail rather than leave a
        // field null.
        Intrinsics.checkNotNullExpressionValue(nullabilityName, "ENHANCED_NULLABILITY_ANNOTATION");
        enhancedNullability = new EnhancedAnnotationSet(nullabilityName);
        QualifiedName mutabilityName = JvmAnnotationNameConstants.ENHANCED_MUTABILITY_ANNOTATION;
        Intrinsics.checkNotNullExpressionValue(mutabilityName, "ENHANCED_MUTABILITY_ANNOTATION");
        enhancedMutability = new EnhancedAnnotationSet(mutabilityName);
    }
}
