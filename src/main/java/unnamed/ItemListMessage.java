package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;
import java.util.List;

public final class ItemListMessage extends GeneratedMessageLite {
    private static final ItemListMessage DEFAULT_INSTANCE;
    private Internal.ProtobufList items = emptyProtobufList();
    private static volatile Parser PARSER;

    static {
        ItemListMessage itemListMessage = new ItemListMessage();
        DEFAULT_INSTANCE = itemListMessage;
        GeneratedMessageLite.registerDefaultInstance(ItemListMessage.class, itemListMessage);
    }

    public static ItemListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (MessageMethodMap.ordinals[method.ordinal()]) {
            case 1:
                return new ItemListMessage();
            case 2:
                return new ItemListMessageBuilder(DEFAULT_INSTANCE);
            case 3: {
                Object[] objects = {"items", ItemMessage.class};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
            }
            case 4:
                return DEFAULT_INSTANCE;
            case 5: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ItemListMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    public final List getItemsList() {
        return this.items;
    }
}
