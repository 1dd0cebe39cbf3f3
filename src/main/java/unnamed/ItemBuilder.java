package unnamed;

public final class ItemBuilder extends MessageBuilder {
    public ItemBuilder(LiteMessage message) {
        super(message);
    }

    public final void setTimestamp(long timestamp) {
        ensureMutable();
        ItemMessage.setTimestamp((ItemMessage) this.instance, timestamp);
    }

    public final void setName(String name) {
        ensureMutable();
        ItemMessage.setName((ItemMessage) this.instance, name);
    }

    public final void setSource(String source) {
        ensureMutable();
        ItemMessage.setSource((ItemMessage) this.instance, source);
    }
}
