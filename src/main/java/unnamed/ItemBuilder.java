/*
 * Builder for ItemMessage that sets its timestamp, name and source.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class ItemBuilder extends GeneratedMessageLite.Builder {
    public ItemBuilder(GeneratedMessageLite message) {
        super(message);
    }

    public final void setTimestamp(long timestamp) {
        // copyOnWrite gives this builder its own message instance before any change, so messages
        // built earlier are not altered.
        copyOnWrite();
        ItemMessage.setTimestamp((ItemMessage) this.instance, timestamp);
    }

    public final void setName(String name) {
        copyOnWrite();
        ItemMessage.setName((ItemMessage) this.instance, name);
    }

    public final void setSource(String source) {
        copyOnWrite();
        ItemMessage.setSource((ItemMessage) this.instance, source);
    }
}
