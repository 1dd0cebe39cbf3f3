package unnamed;

public final class PluginHookDefaults {
    /**
     * One shared PluginHook instance, exposed through this field.
     */
    public static final PluginHook DISPATCHER = new PluginHook(18);
}
