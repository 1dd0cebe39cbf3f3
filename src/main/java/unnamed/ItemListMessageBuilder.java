/*
 * Builds ItemListMessage values, starting from the default instance handed to the protobuf-lite
 * Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/** The protobuf-lite builder of ItemListMessage. */
public final class ItemListMessageBuilder extends GeneratedMessageLite.Builder {
    public ItemListMessageBuilder(ItemListMessage defaultInstance) {
        super(defaultInstance);
    }
}
