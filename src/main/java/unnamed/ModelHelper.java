/*
 * Gathers many unrelated single-method callbacks into one class whose instances differ only by the
 * int kind they are built with. Static helpers turn JVM type descriptor strings into
 * TypeDescriptor trees and back, and map ModalityKind to ClassModality. The instance methods cover
 * HTTP client pipeline hooks, turning media-session playback state into a PlayerState, deleting,
 * moving and writing files, a Compose outline and mutation policy, WebView boundary accessors that
 * always throw, an executor-backed dispatcher factory and mappers from API transfer objects to
 * domain models. Only attach, toString and the one-argument apply read kind; every other method
 * behaves the same for every instance.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.WebView;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import io.ktor.client.HttpClient;
import io.ktor.client.request.HttpRequestPipeline;
import io.ktor.client.statement.HttpReceivePipeline;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Function3;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.ExecutorsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.joda.time.LocalDate;

import se.synenia.media.reader.base.generic.extension.LongExtKt;
import se.synenia.prenly.domain.configuration.model.HomePageConfiguration;
import se.synenia.prenly.domain.model.Audio;
import se.synenia.prenly.domain.model.FavoriteTransferList;
import se.synenia.prenly.domain.model.PodcastEpisodeAudio;
import se.synenia.prenly.domain.model.PodcastStartPageEpisode;
import se.synenia.prenly.domain.model.net.ApiEmptyResponse;
import se.synenia.prenly.domain.response.EmptyResponse;
import se.synenia.prenlyapi.api.model.AudioTO;
import se.synenia.prenlyapi.api.model.IssueListTO;
import se.synenia.prenlyapi.api.model.IssueTO;
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO;
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO;
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeTO;
import se.synenia.prenlyapi.api.model.TitleTransferListTO;

/**
 * Every instance implements all of these interfaces at once, so an entry handed to the wrong role
 * still compiles; attach and apply then fall to their default branches and fail on a cast.
 */
public final class ModelHelper implements PipelineHook, Function, DeclarationFilter, Function3, SnapshotMutationPolicy, StoreCleaner, WebViewCreator, DensitySource, DropDataProviderSource, StaticsSource, OutlineFactory, FlexibleTypeCreator, ValueConverter, ComponentCreator {
    /**
     * Shared instances keyed by kind; the numbers skip 15, 18 and 28, and a kind with no dedicated
     * branch acts like every other unlisted kind.
     */
    public static final ModelHelper ENTRY_1 = new ModelHelper(1);
    public static final ModelHelper ENTRY_2 = new ModelHelper(2);
    public static final ModelHelper ENTRY_3 = new ModelHelper(3);
    public static final ModelHelper ENTRY_4 = new ModelHelper(4);
    public static final ModelHelper ENTRY_5 = new ModelHelper(5);
    public static final ModelHelper ENTRY_6 = new ModelHelper(6);
    public static final ModelHelper ENTRY_7 = new ModelHelper(7);
    public static final ModelHelper ENTRY_8 = new ModelHelper(8);
    public static final ModelHelper ENTRY_9 = new ModelHelper(9);
    public static final ModelHelper ENTRY_10 = new ModelHelper(10);
    public static final ModelHelper ENTRY_11 = new ModelHelper(11);
    public static final ModelHelper ENTRY_12 = new ModelHelper(12);
    public static final ModelHelper ENTRY_13 = new ModelHelper(13);
    public static final ModelHelper ENTRY_14 = new ModelHelper(14);
    /**
     * Zero-length array returned by names(); one shared instance is enough because an empty array
     * has no elements that could be overwritten.
     */
    public static final String[] EMPTY_STRINGS = {};
    public static final ModelHelper ENTRY_16 = new ModelHelper(16);
    public static final ModelHelper ENTRY_17 = new ModelHelper(17);
    public static final ModelHelper ENTRY_19 = new ModelHelper(19);
    public static final ModelHelper ENTRY_20 = new ModelHelper(20);
    public static final ModelHelper ENTRY_21 = new ModelHelper(21);
    public static final ModelHelper ENTRY_22 = new ModelHelper(22);
    public static final ModelHelper ENTRY_23 = new ModelHelper(23);
    public static final ModelHelper ENTRY_24 = new ModelHelper(24);
    public static final ModelHelper ENTRY_25 = new ModelHelper(25);
    public static final ModelHelper ENTRY_26 = new ModelHelper(26);
    public static final ModelHelper ENTRY_27 = new ModelHelper(27);
    public static final ModelHelper ENTRY_29 = new ModelHelper(29);
    /**
     * Chooses the branch in attach, toString and apply(Object). It is fixed at construction and
     * never checked, so any int is accepted, and unmatched values take each switch's default.
     */
    public final int kind;

    public ModelHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Reads a JVM type descriptor by its first character. A PrimitiveType whose desc starts with
     * that character wins first; then 'V' gives a PrimitiveTypeDescriptor with no primitive, '['
     * recurses on the rest to build an ArrayTypeDescriptor, and anything else becomes an
     * ObjectTypeDescriptor. An empty string fails at charAt(0).
     */
    public static TypeDescriptor parseDescriptor(String str) {
        Intrinsics.checkNotNullParameter(str, "representation");
        char charAt = str.charAt(0);
        PrimitiveType[] values = PrimitiveType.values();
        int length = values.length;
        PrimitiveType primitive = null;
        // Linear scan over PrimitiveType.values(); the first entry whose descriptor begins with
        // charAt is kept, and the loop stops there.
        for (int i = 0; i < length; i++) {
            if (values[i].getDesc().charAt(0) == charAt) {
                primitive = values[i];
                break;
            }
        }
        if (primitive != null) {
            return new PrimitiveTypeDescriptor(primitive);
        }
        // Checked only after the primitive scan finds nothing. A null primitive is how void is
        // represented, and toDescriptor turns it back into "V".
        if (charAt == 'V') {
            return new PrimitiveTypeDescriptor(null);
        }
        if (charAt == '[') {
            // Each nesting level strips one '[' and recurses, so "[[Ljava/lang/String;" yields two
            // ArrayTypeDescriptors around one ObjectTypeDescriptor.
            String substring = str.substring(1);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String).substring(startIndex)");
            return new ArrayTypeDescriptor(parseDescriptor(substring));
        }
        if (charAt == 'L') {
            // the result is not used
            StringsKt.endsWith(str, ';', false);
        }
        // Every first character not handled above, 'L' included, ends here; the internal name is
        // whatever StringHelpers.innerSubstring returns for this string with the arguments 1 and
        // 1.
        String internalName = StringHelpers.innerSubstring(str, 1, 1, "this as java.lang.String…ing(startIndex, endIndex)");
        return new ObjectTypeDescriptor(internalName);
    }

    /**
     * Wraps an internal name as given; because toDescriptor adds the "L" and ";" itself, the
     * argument is expected without them.
     */
    public static ObjectTypeDescriptor objectType(String str) {
        Intrinsics.checkNotNullParameter(str, "internalName");
        return new ObjectTypeDescriptor(str);
    }

    /**
     * Looks the ordinal up in the ModalityMappings table and branches on the table value, not on
     * the ordinal itself. Value 2 gives OPEN, 3 ABSTRACT and 4 SEALED, while 1, a null modality
     * (mapped to -1) and any other value give FINAL.
     */
    public static ClassModality toModality(ModalityKind modality) {
        int i;
        if (modality == null) {
            i = -1;
        } else {
            i = ModalityMappings.$SwitchMap$unnamed$ModalityKind[modality.ordinal()];
        }
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        return ClassModality.FINAL;
                    }
                    return ClassModality.SEALED;
                }
                return ClassModality.ABSTRACT;
            }
            return ClassModality.OPEN;
        }
        return ClassModality.FINAL;
    }

    /**
     * Inverse of parseDescriptor, built recursively: arrays add one '[' per level, primitives use
     * their desc, and a null primitive or null desc gives "V". Objects are wrapped as "L" +
     * internal name + ";", so Array(Object("java/lang/String")) gives "[Ljava/lang/String;". A
     * TypeDescriptor of any other subclass throws NoWhenBranchMatchedException.
     */
    public static String toDescriptor(TypeDescriptor type) {
        Intrinsics.checkNotNullParameter(type, "type");
        if (type instanceof ArrayTypeDescriptor) {
            return "[" + toDescriptor(((ArrayTypeDescriptor) type).elementType);
        }
        if (type instanceof PrimitiveTypeDescriptor) {
            PrimitiveType primitive = ((PrimitiveTypeDescriptor) type).primitiveType;
            if (primitive != null) {
                String desc = primitive.getDesc();
                if (desc != null) {
                    return desc;
                }
            }
            return "V";
        } else if (type instanceof ObjectTypeDescriptor) {
            return "L" + ((ObjectTypeDescriptor) type).internalName + ';';
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Kind 1 installs a PrimaryEventHandler in the request pipeline's Before phase, so it runs on
     * outgoing requests. Every other kind installs a SecondaryEventHandler in the receive
     * pipeline's After phase, on incoming responses. The component is cast before the client null
     * check, so a component of the wrong type fails with ClassCastException even when client is
     * null.
     */
    @Override
    public void attach(HttpClient client, ClientComponent component) {
        switch (this.kind) {
            case 1: {
                PrimaryComponent primary = (PrimaryComponent) component;
                Intrinsics.checkNotNullParameter(client, "client");
                client.getRequestPipeline().intercept(HttpRequestPipeline.Phases.getBefore(), new PrimaryEventHandler(primary, null, 0));
                return;
            }
            default: {
                SecondaryComponent secondary = (SecondaryComponent) component;
                Intrinsics.checkNotNullParameter(client, "client");
                client.getReceivePipeline().intercept(HttpReceivePipeline.Phases.getAfter(), new SecondaryEventHandler(secondary, null, 1));
                return;
            }
        }
    }

    /**
     * Accepts every function of every class; only the class argument is null-checked, so a null
     * function still passes.
     */
    @Override
    public boolean accept(ClassDeclaration classDescriptor, FunctionDeclaration function) {
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
        return true;
    }

    /**
     * Combines the three latest media-session values into one PlayerState. The state code becomes
     * a PlaybackStatus, the action bitmask tells whether skipping to next or previous is offered,
     * queue items become QueueEntry objects and the metadata is read as the current item.
     * Position, speed and last update time are copied unchanged.
     */
    @Override
    public Object apply(Object stateObj, Object queueObj, Object metadataObj) {
        PlaybackStatus status;
        PlaybackStateCompat playbackStateCompat = (PlaybackStateCompat) stateObj;
        List list = (List) queueObj;
        MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat) metadataObj;
        Intrinsics.checkNotNullParameter(playbackStateCompat, "state");
        Intrinsics.checkNotNullParameter(list, "queue");
        Intrinsics.checkNotNullParameter(mediaMetadataCompat, "metadata");
        // This first value is replaced on both paths of the queue check below.
        ArrayList arrayList = PlaybackDefaults.EMPTY_QUEUE;
        long actions = playbackStateCompat.getActions();
        // Both flags come from LongExtKt.has against one action constant each. PlaybackInfo
        // receives them in next, previous order, the reverse of the order they are computed in.
        boolean hasPreviousAction = LongExtKt.has(actions, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        boolean hasNextAction = LongExtKt.has(actions, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        // Any other state gives Stopped.
        switch (playbackStateCompat.getState()) {
            case PlaybackStateCompat.STATE_STOPPED: {
                BaseBundle bundle = playbackStateCompat.getExtras();
                // A missing bundle, or a "state.CLOSED" that is absent or false, keeps STATE_STOPPED as
                // Stopped. Only an explicit true gives Closed.
                Boolean valueOf = bundle != null ? Boolean.valueOf(bundle.getBoolean("state.CLOSED")) : null;
                status = Intrinsics.areEqual(valueOf, Boolean.TRUE) ? PlaybackStatus.Closed : PlaybackStatus.Stopped;
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED:
                status = PlaybackStatus.Paused;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                status = PlaybackStatus.Playing;
                break;
            // The moving, buffering and skipping states all give Loading; only STATE_ERROR gives Error.
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
            case PlaybackStateCompat.STATE_REWINDING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                status = PlaybackStatus.Loading;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                status = PlaybackStatus.Error;
                break;
            default:
                status = PlaybackStatus.Stopped;
                break;
        }
        PlaybackInfo playbackInfo = new PlaybackInfo(status, hasNextAction, hasPreviousAction);
        long position = playbackStateCompat.getPosition();
        float speed = playbackStateCompat.getPlaybackSpeed();
        long updateTime = playbackStateCompat.getLastPositionUpdateTime();
        // Identity comparison with the shared EmptyList singleton: only that exact object reuses
        // PlaybackDefaults.EMPTY_QUEUE, while any other empty list still allocates a new
        // ArrayList.
        if (list == EmptyList.INSTANCE) {
            arrayList = PlaybackDefaults.EMPTY_QUEUE;
        } else {
            arrayList = new ArrayList();
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    QueueItem queueItem = (QueueItem) it.next();
                    MediaDescriptionCompat description = queueItem.getDescription();
                    Intrinsics.checkNotNullExpressionValue(description, "getDescription(...)");
                    Bundle extras = description.getExtras();
                    // An item with no extras, or whose extras MediaBundles.readItem turns into
                    // null, is dropped. The result can be shorter than the queue but keeps its
                    // order, each entry paired with its queue id.
                    AudioItem item = extras != null ? MediaBundles.readItem(extras) : null;
                    QueueEntry entry = item != null ? new QueueEntry(item, queueItem.getQueueId()) : null;
                    if (entry != null) {
                        arrayList.add(entry);
                    }
                } else {
                    break;
                }
            }
        }
        Bundle metadataBundle = mediaMetadataCompat.getBundle();
        // readItem gets a copy made with the Bundle copy constructor rather than the metadata
        // object's own bundle.
        return new PlayerState(playbackInfo, arrayList, MediaBundles.readItem(new Bundle(metadataBundle)), position, speed, updateTime);
    }

    @Override
    public void clear(ClearableStore store) {
        store.clear();
    }

    /**
     * Only a cast: the same object comes back typed as ResponsePayload, anything else throws
     * ClassCastException, and null passes through.
     */
    @Override
    public Object convert(Object obj) {
        return (ResponsePayload) obj;
    }

    /**
     * This and the other two WebView boundary accessors below throw on every call, whatever the
     * kind; nothing in this class returns a boundary object.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public float getDensity(Context context) {
        // Reads the display-metrics scale factor on each call, e.g. 2.0 on a 320 dpi screen, where
        // 160 dpi is 1.0.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Never reports two values as equivalent, even one object compared with itself, so as a
     * snapshot mutation policy every write counts as a change.
     */
    @Override
    public boolean equivalent(Object first, Object second) {
        return false;
    }

    /**
     * Builds a rounded rectangle covering the whole size, with all four corners set to half of
     * SizeMath.minDimension(size). For example, if that returns 60, each corner radius is 30f.
     */
    @Override
    public ShapeOutline createOutline(long size, LayoutDirection direction, Density density) {
        float radius = SizeMath.minDimension(size) / 2.0f;
        // the same radius packed into both 32-bit halves
        long cornerRadius = (Float.floatToRawIntBits(radius) & 4294967295L) | (((long) Float.floatToRawIntBits(radius)) << 32);
        // Offset 0L places the bounds at the origin, so left and top are 0 and right and bottom
        // come from size.
        Rect bounds = RectMath.fromOffsetAndSize(0L, size);
        return new RoundedShapeOutline(new RoundedBounds(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), cornerRadius, cornerRadius, cornerRadius, cornerRadius));
    }

    @Override
    public DropDataContentProviderBoundaryInterface getDropDataProvider() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public String[] names() {
        return EMPTY_STRINGS;
    }

    /**
     * Looks up the Executor registered under the BackgroundExecutorMarker qualifier and adapts it
     * with ExecutorsKt.from into a coroutine dispatcher that runs work on that executor. A null
     * lookup result fails the null check.
     */
    @Override
    public Object create(DependencyContainer container) {
        Object executor = container.get(new QualifiedType(BackgroundExecutorMarker.class, Executor.class));
        Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return ExecutorsKt.from((Executor) executor);
    }

    /**
     * Failure is reported only when delete returns false and the file still exists, so deleting a
     * file that was never there succeeds silently. A non-empty directory fails to delete and still
     * exists, so it throws.
     */
    public void deleteFile(File file) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        if (!file.delete() && file.exists()) {
            throw new IOException("failed to delete " + file);
        }
    }

    /**
     * Empties a directory depth first but leaves the directory itself: each subdirectory is
     * emptied by recursion and then deleted like any other child. listFiles returns null for a
     * non-directory or unreadable path, which throws. Unlike deleteFile, a child whose delete
     * returns false always throws.
     */
    public void deleteRecursively(File file) throws IOException {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                }
                if (!child.delete()) {
                    throw new IOException("failed to delete " + child);
                }
            }
            return;
        }
        throw new IOException("not a readable directory: " + file);
    }

    /**
     * Only the id "kotlin.jvm.PlatformType" builds a real type. With the JVM raw-type extension on
     * the proto it becomes a RawTypeValue, otherwise a flexible type over the two bounds. Any
     * other id yields an error type built from the id and both bounds' toString.
     */
    @Override
    public KotlinTypeValue createFlexibleType(TypeProto proto, String str, SimpleTypeValue lowerBound, SimpleTypeValue upperBound) {
        Intrinsics.checkNotNullParameter(proto, "proto");
        Intrinsics.checkNotNullParameter(str, "flexibleId");
        Intrinsics.checkNotNullParameter(lowerBound, "lowerBound");
        Intrinsics.checkNotNullParameter(upperBound, "upperBound");
        if (!str.equals("kotlin.jvm.PlatformType")) {
            return ErrorTypes.createErrorType(ErrorTypeKind.ERROR_FLEXIBLE_TYPE, str, lowerBound.toString(), upperBound.toString());
        }
        if (proto.hasExtension(JvmExtensions.RAW_TYPE)) {
            return new RawTypeValue(lowerBound, upperBound);
        }
        return FlexibleTypes.createFlexible(lowerBound, upperBound);
    }

    public boolean fileExists(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        return file.exists();
    }

    /**
     * The target is removed first because File.renameTo can fail when the destination exists on
     * some platforms; a missing target is accepted, since deleteFile tolerates it. If renameTo
     * then returns false, the exception comes after the old target is already gone.
     */
    public void moveFile(File from, File to) throws IOException {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
        deleteFile(to);
        if (!from.renameTo(to)) {
            throw new IOException("failed to rename " + from + " to " + to);
        }
    }

    /**
     * Opens the file for overwriting (append false), which truncates existing content. On
     * FileNotFoundException the parent directories are created and the open is tried once more; a
     * second failure propagates to the caller.
     */
    public OutputSink openWriter(File file) throws FileNotFoundException {
        Intrinsics.checkNotNullParameter(file, "file");
        try {
            return new OutputSink(1, new FileOutputStream(file, false), new SinkTimeout());
        } catch (FileNotFoundException e) {
            file.getParentFile().mkdirs();
            return new OutputSink(1, new FileOutputStream(file, false), new SinkTimeout());
        }
    }

    @Override
    public String toString() {
        // Only kind 12 has a readable name; every other kind uses Object's default class-and-hash
        // form.
        switch (this.kind) {
            case 12:
                return "FileSystem.SYSTEM";
            default:
                return super.toString();
        }
    }

    /**
     * Dispatches on kind to one of several mappers. Each branch casts obj to the type its kind
     * expects, so another type throws ClassCastException. Kinds with no case, including those used
     * through other interfaces, fall to the transfer-list mapper at default.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 5:
                AppConfigLoaded loaded = (AppConfigLoaded) obj;
                Intrinsics.checkNotNullParameter(loaded, "it");
                // With the literal on the left, a null startPageType gives false rather than
                // throwing; "FREQUENT_PUBLICATIONS" gives true.
                return Boolean.valueOf("frequent_publications".equalsIgnoreCase(loaded.config.startPageType));
            case 6:
                AppConfigResult result = (AppConfigResult) obj;
                Intrinsics.checkNotNullParameter(result, "appConfigResult");
                // A loaded config copies the start page data, home page id, error, cached and
                // complete values. A failure keeps its error and cached flag, leaves data and id
                // null and passes true for complete. Any other AppConfigResult subtype throws.
                if (result instanceof AppConfigLoaded) {
                    AppConfigLoaded loadedResult = (AppConfigLoaded) result;
                    AppConfig config = loadedResult.config;
                    return new HomePageConfiguration(config.startPageData, config.homePageId, loadedResult.error, loadedResult.cached, loadedResult.complete);
                } else if (result instanceof AppConfigFailed) {
                    AppConfigFailed failure = (AppConfigFailed) result;
                    return new HomePageConfiguration(null, null, failure.error, failure.cached, true, 3, null);
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            case 7:
                AppConfigLoaded loadedConfig = (AppConfigLoaded) obj;
                Intrinsics.checkNotNullParameter(loadedConfig, "it");
                return loadedConfig.config.startPageSettings;
            case 11:
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(error, "error");
                // The throwable is turned into a failure value through ApiErrors.fromThrowable and
                // returned, not rethrown.
                return ApiEmptyResponse.failure(ApiErrors.fromThrowable(error));
            case 23:
                // The EmptyResult itself is ignored beyond its null check; every call returns the
                // same shared EmptyResponse.
                Intrinsics.checkNotNullParameter((EmptyResult) obj, "it");
                return EmptyResponse.INSTANCE;
            case 24:
                PodcastEpisodeAudioTO podcastEpisodeAudioTO = (PodcastEpisodeAudioTO) obj;
                Intrinsics.checkNotNullParameter(podcastEpisodeAudioTO, "episode");
                return new PodcastEpisodeAudio(podcastEpisodeAudioTO.getAudioUrl());
            case 25:
                PodcastStartPageEpisodeResultTO podcastStartPageEpisodeResultTO = (PodcastStartPageEpisodeResultTO) obj;
                Intrinsics.checkNotNullParameter(podcastStartPageEpisodeResultTO, "episodesResponse");
                List episodes = podcastStartPageEpisodeResultTO.getEpisodes();
                // Presized to the episode count when episodes is a Collection, otherwise to 10; 25
                // episodes gives capacity 25.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(episodes, 10));
                Iterator it = episodes.iterator();
                while (it.hasNext()) {
                    PodcastStartPageEpisodeTO episode = (PodcastStartPageEpisodeTO) it.next();
                    Intrinsics.checkNotNullParameter(episode, "<this>");
                    String slug = episode.getSlug();
                    String guid = episode.getGuid();
                    String channelSlug = episode.getChannelSlug();
                    String channelTitle = episode.getChannelTitle();
                    String coverImageUrl = episode.getCoverImageUrl();
                    String title = episode.getTitle();
                    String description = episode.getDescription();
                    String category = episode.getCategory();
                    LocalDate publishDate = episode.getPublishDate();
                    Integer episodeNumber = episode.getEpisodeNumber();
                    boolean premium = episode.isPremium();
                    boolean showPremiumLabel = episode.getShowPremiumLabel();
                    AudioTO audioTO = episode.getAudio();
                    // Copied field by field; the nested AudioTO is reduced to duration and file
                    // size, and a null audio fails its null check, which aborts the whole list.
                    Intrinsics.checkNotNullParameter(audioTO, "<this>");
                    Audio audio = new Audio(audioTO.getDuration(), audioTO.getFileSize());
                    String audioUrl = episode.getAudioUrl();
                    arrayList.add(new PodcastStartPageEpisode(slug, guid, channelSlug, channelTitle, coverImageUrl,
                            title, description, category, publishDate, episodeNumber, premium, showPremiumLabel,
                            audio, audioUrl));
                }
                return arrayList;
            case 26:
                IssueListTO issueListTO = (IssueListTO) obj;
                Intrinsics.checkNotNullParameter(issueListTO, "issueListResponse");
                List issues = issueListTO.getIssues();
                Intrinsics.checkNotNullExpressionValue(issues, "getIssues(...)");
                // Each IssueTO is mapped by IssueMapper.toIssue in list order, into a list that is
                // not presized.
                ArrayList issueList = new ArrayList();
                Iterator issueIterator = issues.iterator();
                while (issueIterator.hasNext()) {
                    issueList.add(IssueMapper.toIssue((IssueTO) issueIterator.next()));
                }
                return issueList;
            default:
                // Both id lists are passed on as the response returns them; nothing is merged or
                // deduplicated here.
                TitleTransferListTO titleTransferListTO = (TitleTransferListTO) obj;
                Intrinsics.checkNotNullParameter(titleTransferListTO, "response");
                return new FavoriteTransferList(titleTransferListTO.getPreviousTitleIds(), titleTransferListTO.getCurrentTitleIds());
        }
    }
}
