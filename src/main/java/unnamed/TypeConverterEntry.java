/*
 * Immutable record holding a TypeConverter with the source and target classes it is registered
 * for.
 */
package unnamed;

public final class TypeConverterEntry {
    public final TypeConverter converter;
    public final Class sourceType;
    public final Class targetType;

    public TypeConverterEntry(Class sourceType, Class targetType, TypeConverter converter) {
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.converter = converter;
    }
}
