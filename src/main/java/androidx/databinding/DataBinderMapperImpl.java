package androidx.databinding;

/** The mapper the data-binding compiler makes for the app, which has no data-binding layouts here. */
public class DataBinderMapperImpl {
}
