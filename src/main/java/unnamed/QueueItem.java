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
     * Slot 0 (queueId) has no entry. Only audioItem gets a lazily built serializer.
     */
    public static final Lazy[] childSerializers = {null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new QueueSerializerLambda(23))};

    public final long queueId;
    public final AudioItem audioItem;

    public /* synthetic */ QueueItem(int i, long queueId, AudioItem audioItem) {
        // Both fields must have been present when decoding; the two low bits of i mark them, so i
        // & 3 must equal 3.
        if (3 != (i & 3)) {
            PluginExceptionsKt.throwMissingFieldException(i, 3, QueueItemSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.queueId = queueId;
        this.audioItem = audioItem;
    }

    /**
     * The argument order (audioItem, queueId) is the reverse of the decoding constructor's
     * (queueId, audioItem).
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
        if (this.queueId != queueItem.queueId) {
            return false;
        }
        return Intrinsics.areEqual(this.audioItem, queueItem.audioItem);
    }

    public int hashCode() {
        int hashCodeQ = Long.hashCode(this.queueId) * 31;
        AudioItem item = this.audioItem;
        // audioItem may be null, and then it adds 0 to the hash.
        return hashCodeQ + (item == null ? 0 : item.hashCode());
    }

    @NotNull
    public String toString() {
        return "QueueItem(queueId=" + this.queueId + ", audioItem=" + this.audioItem + ")";
    }
}
