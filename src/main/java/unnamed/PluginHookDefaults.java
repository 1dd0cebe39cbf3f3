package unnamed;

public final class PluginHookDefaults {
    /**
     * One shared MergedClientHook instance, exposed through this field.
     */
    public static final MergedClientHook DISPATCHER = new MergedClientHook(18);
}
