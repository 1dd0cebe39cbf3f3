/*
 * Collects many unrelated one-argument callbacks behind one class, selected by kind. Kinds 0 to 3
 * install Ktor client plugin hooks: charset negotiation, redirects, a request hook and timeouts.
 * Kinds 4 to 9 are character predicates. Kinds 10 to 12 apply instructions-screen semantics. Kinds
 * 13 to 25 configure Json builders or build a serial descriptor. The rest map a type name to a
 * kotlinx.serialization serializer. Each kind is stateless apart from its argument, so one
 * instance per kind can be shared.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import io.ktor.client.plugins.HttpRedirectConfig;
import io.ktor.client.plugins.HttpTimeoutConfig;
import io.ktor.client.plugins.api.ClientPluginBuilder;
import io.ktor.client.plugins.api.Send;
import io.ktor.utils.io.charsets.CharsetJVMKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.Charsets;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.modules.SerializersModule;
import se.synenia.media.reader.instructions.InstructionsScreenKt;
import se.synenia.media.reader.replica.interstitials.InterstitialWebViewExtKt;
import se.synenia.media.reader.web.JavascriptBridge;
import se.synenia.prenly.domain.serialization.JsonKt;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetGone;

public final class PluginAndJsonLambda implements Function1 {
    public final int kind;

    /**
     * The kind is fixed at construction. Values above 28 all fall through to the default branch.
     */
    public PluginAndJsonLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object plugin1) {
        switch (this.kind) {
            case 0: {
                ClientPluginBuilder plugin = (ClientPluginBuilder) plugin1;
                Intrinsics.checkNotNullParameter(plugin, "$this$createClientPlugin");
                TextPluginConfig config = (TextPluginConfig) plugin.getPluginConfig();
                LinkedHashMap weights = config.charsetQuality;
                Intrinsics.checkNotNullParameter(weights, "<this>");
                // An empty map leaves weightList as the empty list. A single entry becomes a
                // one-element list. Two or more entries are copied into an ArrayList sized to the
                // map.
                int size = weights.size();
                List weightList = CollectionsKt.emptyList();
                // Turns the charset weight map into a list of (charset, weight) pairs
                if (size != 0) {
                    Iterator iterator = weights.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (!iterator.hasNext()) {
                            weightList = CollectionsKt.listOf(new Pair(entry.getKey(), entry.getValue()));
                        } else {
                            ArrayList list = new ArrayList<>(weights.size());
                            list.add(new Pair(entry.getKey(), entry.getValue()));
                            do {
                                Map.Entry next = (Map.Entry) iterator.next();
                                list.add(new Pair(next.getKey(), next.getValue()));
                            } while (iterator.hasNext());
                            weightList = list;
                        }
                    }
                }
                List sortedWeights = CollectionsKt.sortedWith((Iterable) weightList, new CharsetComparator(19));
                Charset fallback = config.responseCharsetFallback;
                Iterable charsets = config.charsets;
                // Collects the configured charsets that have no entry in charsetQuality, so they
                // are listed without a q value.
                ArrayList unweighted = new ArrayList<>();
                for (Object item : charsets) {
                    Charset charset = (Charset) item;
                    if (!config.charsetQuality.containsKey(charset)) {
                        unweighted.add(item);
                    }
                }
                List sortedCharsets = CollectionsKt.sortedWith(unweighted, new CharsetComparator(18));
                // The header value lists unweighted charsets first, then weighted ones, all
                // separated by commas.
                StringBuilder sb = new StringBuilder();
                for (Charset charset : (List<Charset>) sortedCharsets) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(CharsetJVMKt.getName(charset));
                }
                for (Pair weighted : (List<Pair>) sortedWeights) {
                    Charset charset = (Charset) weighted.getFirst();
                    float weight = ((Number) weighted.getSecond()).floatValue();
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    double d = weight;
                    // A weight outside [0, 1], including NaN, fails the check and throws
                    // IllegalStateException while the plugin is being installed.
                    if (!(0.0 <= d) || !(d <= 1.0)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Rounds to two decimals: a weight of 0.333 gives roundToInt(33.3) = 33, so
                    // "UTF-8;q=0.33" is appended.
                    double quality = MathKt.roundToInt(100 * weight) / 100.0;
                    sb.append(CharsetJVMKt.getName(charset) + ";q=" + quality);
                }
                // With no charsets and no weights configured, the header value is just the
                // fallback charset's name.
                if (sb.length() == 0) {
                    sb.append(CharsetJVMKt.getName(fallback));
                }
                // The charset for requests is the first unweighted charset, or else the first
                // weighted one, or else UTF-8.
                Charset headerCharset = (Charset) CollectionsKt.firstOrNull(sortedCharsets);
                if (headerCharset == null) {
                    Pair firstWeight = (Pair) CollectionsKt.firstOrNull(sortedWeights);
                    headerCharset = firstWeight != null ? (Charset) firstWeight.getFirst() : null;
                    if (headerCharset == null) {
                        headerCharset = Charsets.UTF_8;
                    }
                }
                // Request rendering receives the header string and the chosen charset. Response
                // body transformation receives the fallback charset.
                plugin.on(RequestHooks.RENDER, new AcceptCharsetRenderer(sb.toString(), headerCharset, null));
                ResponseCharsetFallback responseCharsetFallback = new ResponseCharsetFallback(fallback, null);
                plugin.on(ResponseHooks.TRANSFORM_BODY, responseCharsetFallback);
                return Unit.INSTANCE;
            }
            case 1: {
                ClientPluginBuilder plugin2 = (ClientPluginBuilder) plugin1;
                Intrinsics.checkNotNullParameter(plugin2, "$this$createClientPlugin");
                ((HttpRedirectConfig) plugin2.getPluginConfig()).getClass();
                // Redirect handling hooks into Send, so it sees each request as it is sent.
                plugin2.on(Send.INSTANCE, new PluginHandler(plugin2, null, 7));
                return Unit.INSTANCE;
            }
            case 2: {
                ClientPluginBuilder plugin3 = (ClientPluginBuilder) plugin1;
                Intrinsics.checkNotNullParameter(plugin3, "$this$createClientPlugin");
                plugin3.on(RequestHooks.REQUEST_HOOK, new PluginHandler(plugin3, null, 8));
                return Unit.INSTANCE;
            }
            case 3: {
                ClientPluginBuilder plugin4 = (ClientPluginBuilder) plugin1;
                Intrinsics.checkNotNullParameter(plugin4, "$this$createClientPlugin");
                HttpTimeoutConfig timeoutConfig = (HttpTimeoutConfig) plugin4.getPluginConfig();
                // The three timeout values are read from the config once, when the plugin is
                // installed, and passed to the Send handler.
                plugin4.on(Send.INSTANCE, new TimeoutHandler(timeoutConfig.getRequestTimeoutMillis(), timeoutConfig.getConnectTimeoutMillis(), timeoutConfig.getSocketTimeoutMillis(), null));
                return Unit.INSTANCE;
            }
            case 4:
                // Kinds 4 and 5 both test for '-', and kinds 7 and 8 both test for ':'.
                return Boolean.valueOf(((Character) plugin1).charValue() == '-');
            case 5:
                return Boolean.valueOf(((Character) plugin1).charValue() == '-');
            case 6: {
                char charValue = ((Character) plugin1).charValue();
                // Accepts the separator letter in either case.
                return Boolean.valueOf(charValue == 'T' || charValue == 't');
            }
            case 7:
                return Boolean.valueOf(((Character) plugin1).charValue() == ':');
            case 8:
                return Boolean.valueOf(((Character) plugin1).charValue() == ':');
            case 9: {
                char charValue2 = ((Character) plugin1).charValue();
                // The upper bound ':' is the character right after '9', so this accepts exactly
                // '0' through '9'.
                return Boolean.valueOf('0' <= charValue2 && charValue2 < ':');
            }
            case 10:
                return InstructionsScreenKt.headerSemantics((SemanticsPropertyReceiver) plugin1);
            case 11:
                return InstructionsScreenKt.bodySemantics((SemanticsPropertyReceiver) plugin1);
            case 12:
                return InstructionsScreenKt.buttonSemantics((SemanticsPropertyReceiver) plugin1);
            case 13:
                return InterstitialWebViewExtKt.configureJson((JsonBuilder) plugin1);
            case 14:
                return JavascriptBridge.configureJson((JsonBuilder) plugin1);
            case 15:
                return JavascriptBridge.Companion.handleError((Exception) plugin1);
            case 16: {
                ClassSerialDescriptorBuilder buildSerialDescriptor = (ClassSerialDescriptorBuilder) plugin1;
                Intrinsics.checkNotNullParameter(buildSerialDescriptor, "$this$buildSerialDescriptor");
                DescriptorLambda primitive = new DescriptorLambda(19);
                // Registers the five JSON element kinds as named elements. Each element's
                // descriptor comes from a DescriptorLambda wrapped in a DeferredDescriptor, and
                // each has no annotations and is not optional.
                buildSerialDescriptor.element("JsonPrimitive", new DeferredDescriptor(primitive), CollectionsKt.emptyList(), false);
                DescriptorLambda nullDescriptor = new DescriptorLambda(20);
                buildSerialDescriptor.element("JsonNull", new DeferredDescriptor(nullDescriptor), CollectionsKt.emptyList(), false);
                DescriptorLambda literal = new DescriptorLambda(21);
                buildSerialDescriptor.element("JsonLiteral", new DeferredDescriptor(literal), CollectionsKt.emptyList(), false);
                DescriptorLambda object = new DescriptorLambda(22);
                buildSerialDescriptor.element("JsonObject", new DeferredDescriptor(object), CollectionsKt.emptyList(), false);
                DescriptorLambda array = new DescriptorLambda(23);
                buildSerialDescriptor.element("JsonArray", new DeferredDescriptor(array), CollectionsKt.emptyList(), false);
                return Unit.INSTANCE;
            }
            case 17:
                return JsonKt.configure((JsonBuilder) plugin1);
            case 18:
                return se.synenia.media.reader.utils.serialization.JsonKt.configureJson((JsonBuilder) plugin1);
            case 19:
                return JsonKt.defaultDeserializer((String) plugin1);
            case 20: {
                JsonBuilder json = (JsonBuilder) plugin1;
                Intrinsics.checkNotNullParameter(json, "$this$Json");
                // ignoreUnknownKeys lets decoding skip properties the model lacks. encodeDefaults
                // writes properties even when they hold their default values.
                json.setIgnoreUnknownKeys(true);
                json.setEncodeDefaults(true);
                return Unit.INSTANCE;
            }
            case 21: {
                JsonBuilder startPageJson = (JsonBuilder) plugin1;
                Intrinsics.checkNotNullParameter(startPageJson, "$this$Json");
                // MODULE is a Lazy, so reading its value builds the start-page serializers module
                // on first use.
                SerializersModule module = StartPageSerialModule.MODULE.getValue();
                Intrinsics.checkNotNullParameter(module, "<set-?>");
                startPageJson.setSerializersModule(module);
                return Unit.INSTANCE;
            }
            case 22: {
                String s = (String) plugin1;
                // The string argument is ignored. This kind always returns the NoAuthModule
                // serializer, and kinds 24, 26, 28 and the default do the same with their own
                // types.
                return NoAuthModule.Companion.serializer();
            }
            case 23:
                return JsonKt.fallbackDeserializer((String) plugin1);
            case 24: {
                String s = (String) plugin1;
                return NoCmp.Companion.serializer();
            }
            case 25: {
                JsonBuilder appConfigJson = (JsonBuilder) plugin1;
                Intrinsics.checkNotNullParameter(appConfigJson, "$this$Json");
                // With explicitNulls off, null properties are left out when encoding, and absent
                // nullable properties decode as null.
                appConfigJson.setExplicitNulls(false);
                SerializersModule module = AppConfigSerialModule.MODULE.getValue();
                Intrinsics.checkNotNullParameter(module, "<set-?>");
                appConfigJson.setSerializersModule(module);
                return Unit.INSTANCE;
            }
            case 26: {
                String s = (String) plugin1;
                return UnknownStatisticsModule.INSTANCE.serializer();
            }
            case 27:
                // Only the exact name "Podcast" maps to a serializer. Any other name returns null.
                return Intrinsics.areEqual((String) plugin1, "Podcast") ? PodcastModel.Companion.serializer() : null;
            case 28: {
                String s = (String) plugin1;
                return StartPagePartEmpty.Companion.serializer();
            }
            default: {
                String s = (String) plugin1;
                return BannerTargetGone.INSTANCE.serializer();
            }
        }
    }
}
