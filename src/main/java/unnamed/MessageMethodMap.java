/*
 * Maps each MethodToInvoke ordinal to a fixed case number from 1 to 7, so a switch on the enum can
 * be done by table lookup.
 */
package unnamed;

import static com.google.protobuf.GeneratedMessageLite.MethodToInvoke.*;

import com.google.protobuf.GeneratedMessageLite;

/** The switch map javac makes for a switch over MethodToInvoke: ordinal to case number. */
public final class MessageMethodMap {
    /**
     * Constants not listed below keep 0.
     */
    public static final int[] ordinals = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        GeneratedMessageLite.MethodToInvoke[] order = {NEW_MUTABLE_INSTANCE, NEW_BUILDER, BUILD_MESSAGE_INFO,
                GET_DEFAULT_INSTANCE, GET_PARSER, GET_MEMOIZED_IS_INITIALIZED, SET_MEMOIZED_IS_INITIALIZED};
        for (int i = 0; i < order.length; i++) {
            // Position i gives i + 1: NEW_MUTABLE_INSTANCE maps to 1 and
            // SET_MEMOIZED_IS_INITIALIZED to 7.
            ordinals[order[i].ordinal()] = i + 1;
        }
    }
}
