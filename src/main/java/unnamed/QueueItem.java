/*
 * Serializable queue entry that pairs a queue id with an optional AudioItem, compared and hashed
 * by both values. kotlinx.serialization decodes through the seen-bitmask constructor, which
 * requires both fields. Code elsewhere uses the two-argument constructor.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;
import org.jetbrains.annotations.NotNull;

@Serializable
public final class QueueItem {

    @NotNull
    public static final QueueItemCompanion Companion = new QueueItemCompanion();
    /**
     * The id is a primitive and needs no child serializer, so its slot is null. Only audioItem
     * gets a lazily created serializer.
     */
    public static final Lazy[] childSerializers = {null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new QueueSerializerLambda(23))};

    public final long queueId;
    public final AudioItem audioItem;

    public /* synthetic */ QueueItem(int seen, long queueId, AudioItem audioItem) {
        // Both fields must have been present when decoding; the two low bits of seen mark them, so
        // seen & 3 must equal 3.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, QueueItemSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.queueId = queueId;
        this.audioItem = audioItem;
    }

    /**
     * The argument order (audioItem, queueId) differs from the field order. audioItem may be null
     * here.
     */
    public QueueItem(AudioItem audioItem, long queueId) {
        this.queueId = queueId;
        this.audioItem = audioItem;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QueueItem)) {
            return false;
        }
        QueueItem queueItem = (QueueItem) other;
        // Ids are compared first, which is a cheap check before the AudioItem equality test.
        if (this.queueId != queueItem.queueId) {
            return false;
        }
        return Intrinsics.areEqual(this.audioItem, queueItem.audioItem);
    }

    public int hashCode() {
        // Example: queueId 7 hashes to 7, and 7 * 31 = 217. A null audioItem adds 0, so the hash
        // is 217.
        int result = Long.hashCode(this.queueId) * 31;
        return result + (this.audioItem == null ? 0 : this.audioItem.hashCode());
    }

    @NotNull
    public String toString() {
        return "QueueItem(queueId=" + this.queueId + ", audioItem=" + this.audioItem + ")";
    }
}
