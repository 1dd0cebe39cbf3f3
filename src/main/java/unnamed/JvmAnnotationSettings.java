package unnamed;

public abstract class JvmAnnotationSettings {
    public static final EnhancedAnnotationSet enhancedMutability;
    public static final EnhancedAnnotationSet enhancedNullability;

    static {
        QualifiedName nullabilityName = JvmAnnotationNameConstants.ENHANCED_NULLABILITY_ANNOTATION;
        Checks.checkExpressionNotNull(nullabilityName, "ENHANCED_NULLABILITY_ANNOTATION");
        enhancedNullability = new EnhancedAnnotationSet(nullabilityName);
        QualifiedName mutabilityName = JvmAnnotationNameConstants.ENHANCED_MUTABILITY_ANNOTATION;
        Checks.checkExpressionNotNull(mutabilityName, "ENHANCED_MUTABILITY_ANNOTATION");
        enhancedMutability = new EnhancedAnnotationSet(mutabilityName);
    }
}
