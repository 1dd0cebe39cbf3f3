package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.synenia.media.reader.instructions.InstructionsScreenKt;
import se.synenia.media.reader.replica.interstitials.InterstitialWebViewExtKt;
import se.synenia.media.reader.web.JavascriptBridge;
import se.synenia.prenly.domain.serialization.JsonKt;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetGone;

/**
 * One callback class shared by many call sites, with kind choosing the behaviour. Kinds 0–3 set up
 * HTTP client plugins, 4–9 test single characters, and 10 and up configure JSON or pick
 * serializers.
 */
public final class PluginAndJsonLambda implements Callback1 {
    public final int kind;

    public PluginAndJsonLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object plugin1) {
        switch (this.kind) {
            case 0: {
                // Builds the Accept-Charset value: unweighted charsets first, then weighted ones
                // with a q value. It then installs the renderer and the response charset fallback.
                ClientPluginBuilder plugin = (ClientPluginBuilder) plugin1;
                Checks.checkParameter(plugin, "$this$createClientPlugin");
                TextPluginConfig config = (TextPluginConfig) plugin.pluginConfig;
                LinkedHashMap weights = config.charsetQuality;
                Checks.checkParameter(weights, "<this>");
                int size = weights.size();
                List weightList = EmptyListHolder.INSTANCE;
                // Turns the charset weight map into a list of (charset, weight) pairs
                if (size != 0) {
                    Iterator iterator = weights.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        // A single entry becomes a one-element list without allocating an
                        // ArrayList.
                        if (!iterator.hasNext()) {
                            weightList = ListFactory.of(new Couple(entry.getKey(), entry.getValue()));
                        } else {
                            ArrayList list = new ArrayList<>(weights.size());
                            list.add(new Couple(entry.getKey(), entry.getValue()));
                            do {
                                Map.Entry next = (Map.Entry) iterator.next();
                                list.add(new Couple(next.getKey(), next.getValue()));
                            } while (iterator.hasNext());
                            weightList = list;
                        }
                    }
                }
                List sortedWeights = CollectionOps.sortedWith((Iterable) weightList, new CharsetComparator(19));
                Charset fallback = config.responseCharsetFallback;
                Iterable charsets = config.charsets;
                ArrayList unweighted = new ArrayList<>();
                for (Object item : charsets) {
                    Charset charset = (Charset) item;
                    // Charsets that also have a weight are skipped here, so each appears once,
                    // with its q value.
                    if (!config.charsetQuality.containsKey(charset)) {
                        unweighted.add(item);
                    }
                }
                List sortedCharsets = CollectionOps.sortedWith(unweighted, new CharsetComparator(18));
                StringBuilder sb = new StringBuilder();
                for (Charset charset : (List<Charset>) sortedCharsets) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(CharsetNames.nameOf(charset));
                }
                for (Couple weighted : (List<Couple>) sortedWeights) {
                    Charset charset2 = (Charset) weighted.first;
                    float weight = ((Number) weighted.second).floatValue();
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    double d = weight;
                    // A weight must lie in [0, 1]. NaN also fails, since both comparisons are
                    // false for it.
                    if (!(0.0 <= d) || !(d <= 1.0)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Rounds to two decimals. For example, weight 0.333 gives 33.3, which rounds
                    // to 33 and becomes q=0.33; weight 1 gives q=1.0.
                    double quality = MathOps.roundToInt(100 * weight) / 100.0;
                    sb.append(CharsetNames.nameOf(charset2) + ";q=" + quality);
                }
                // With no charsets configured at all, the header lists only the fallback charset.
                if (sb.length() == 0) {
                    sb.append(CharsetNames.nameOf(fallback));
                }
                // The charset for the header is the first unweighted charset, else the first
                // weighted one, else UTF-8.
                Charset headerCharset = (Charset) CollectionOps.firstOrNull(sortedCharsets);
                if (headerCharset == null) {
                    Couple firstWeight = (Couple) CollectionOps.firstOrNull(sortedWeights);
                    headerCharset = firstWeight != null ? (Charset) firstWeight.first : null;
                    if (headerCharset == null) {
                        headerCharset = CharsetDefaults.UTF_8;
                    }
                }
                plugin.on(RequestHooks.RENDER, new AcceptCharsetRenderer(sb.toString(), headerCharset, null));
                ResponseCharsetFallback responseCharsetFallback = new ResponseCharsetFallback(fallback, null);
                plugin.on(ResponseHooks.TRANSFORM_BODY, responseCharsetFallback);
                return UnitValue.INSTANCE;
            }
            case 1: {
                ClientPluginBuilder plugin2 = (ClientPluginBuilder) plugin1;
                Checks.checkParameter(plugin2, "$this$createClientPlugin");
                ((EmptyPluginConfig) plugin2.pluginConfig).getClass();
                plugin2.on(PluginHook.SEND, new PluginHandler(plugin2, null, 7));
                return UnitValue.INSTANCE;
            }
            case 2: {
                ClientPluginBuilder plugin3 = (ClientPluginBuilder) plugin1;
                Checks.checkParameter(plugin3, "$this$createClientPlugin");
                plugin3.on(Symbols.REQUEST_HOOK, new PluginHandler(plugin3, null, 8));
                return UnitValue.INSTANCE;
            }
            case 3: {
                ClientPluginBuilder plugin4 = (ClientPluginBuilder) plugin1;
                Checks.checkParameter(plugin4, "$this$createClientPlugin");
                TimeoutConfig timeoutConfig = (TimeoutConfig) plugin4.pluginConfig;
                plugin4.on(PluginHook.SEND, new TimeoutHandler(timeoutConfig.requestTimeout, timeoutConfig.connectTimeout, timeoutConfig.socketTimeout, null));
                return UnitValue.INSTANCE;
            }
            case 4:
                return Boolean.valueOf(((Character) plugin1).charValue() == '-');
            case 5:
                return Boolean.valueOf(((Character) plugin1).charValue() == '-');
            case 6: {
                char charValue = ((Character) plugin1).charValue();
                return Boolean.valueOf(charValue == 'T' || charValue == 't');
            }
            case 7:
                return Boolean.valueOf(((Character) plugin1).charValue() == ':');
            case 8:
                return Boolean.valueOf(((Character) plugin1).charValue() == ':');
            case 9: {
                char charValue2 = ((Character) plugin1).charValue();
                // ':' is the character right after '9', so this accepts exactly the digits 0–9.
                return Boolean.valueOf('0' <= charValue2 && charValue2 < ':');
            }
            case 10:
                return InstructionsScreenKt.headerSemantics((SemanticsReceiver) plugin1);
            case 11:
                return InstructionsScreenKt.bodySemantics((SemanticsReceiver) plugin1);
            case 12:
                return InstructionsScreenKt.buttonSemantics((SemanticsReceiver) plugin1);
            case 13:
                return InterstitialWebViewExtKt.configureJson((JsonSettings) plugin1);
            case 14:
                return JavascriptBridge.configureJson((JsonSettings) plugin1);
            case 15:
                return JavascriptBridge.Companion.handleError((Exception) plugin1);
            case 16: {
                DescriptorBuilder buildSerialDescriptor = (DescriptorBuilder) plugin1;
                Checks.checkParameter(buildSerialDescriptor, "$this$buildSerialDescriptor");
                DescriptorLambda primitive = new DescriptorLambda(19);
                // Describes the five JSON element kinds as named elements, each wrapped in a
                // DeferredDescriptor rather than built here.
                DescriptorBuilder.element(buildSerialDescriptor, "JsonPrimitive", new DeferredDescriptor(primitive));
                DescriptorLambda nullDescriptor = new DescriptorLambda(20);
                DescriptorBuilder.element(buildSerialDescriptor, "JsonNull", new DeferredDescriptor(nullDescriptor));
                DescriptorLambda literal = new DescriptorLambda(21);
                DescriptorBuilder.element(buildSerialDescriptor, "JsonLiteral", new DeferredDescriptor(literal));
                DescriptorLambda object = new DescriptorLambda(22);
                DescriptorBuilder.element(buildSerialDescriptor, "JsonObject", new DeferredDescriptor(object));
                DescriptorLambda array = new DescriptorLambda(23);
                DescriptorBuilder.element(buildSerialDescriptor, "JsonArray", new DeferredDescriptor(array));
                return UnitValue.INSTANCE;
            }
            case 17:
                return JsonKt.configure((JsonSettings) plugin1);
            case 18:
                return se.synenia.media.reader.utils.serialization.JsonKt.configureJson((JsonSettings) plugin1);
            case 19:
                return JsonKt.defaultDeserializer((String) plugin1);
            case 20: {
                JsonSettings json = (JsonSettings) plugin1;
                Checks.checkParameter(json, "$this$Json");
                // Unknown keys in the input are ignored, and properties holding default values are
                // still written.
                json.ignoreUnknownKeys = true;
                json.encodeDefaults = true;
                return UnitValue.INSTANCE;
            }
            case 21: {
                JsonSettings appConfigJson = (JsonSettings) plugin1;
                Checks.checkParameter(appConfigJson, "$this$Json");
                SerialModule mutantModule = (SerialModule) PrimarySerialModule.MODULE.getValue();
                Checks.checkParameter(mutantModule, "<set-?>");
                appConfigJson.serializersModule = mutantModule;
                return UnitValue.INSTANCE;
            }
            case 22: {
                String s = (String) plugin1;
                // The string argument is not used, so every name yields the same serializer. Cases
                // 24, 26, 28 and the default follow the same pattern.
                return (DecodeStrategy) NoAuthModule.Companion.serializer();
            }
            case 23:
                return JsonKt.fallbackDeserializer((String) plugin1);
            case 24: {
                String s = (String) plugin1;
                return (DecodeStrategy) NoCmp.Companion.serializer();
            }
            case 25: {
                JsonSettings appConfigJson2 = (JsonSettings) plugin1;
                Checks.checkParameter(appConfigJson2, "$this$Json");
                // With explicitNulls off, null properties are left out when encoding, and absent
                // ones are read as null.
                appConfigJson2.explicitNulls = false;
                SerialModule mutantModule2 = (SerialModule) SecondarySerialModule.MODULE.getValue();
                Checks.checkParameter(mutantModule2, "<set-?>");
                appConfigJson2.serializersModule = mutantModule2;
                return UnitValue.INSTANCE;
            }
            case 26: {
                String s = (String) plugin1;
                return (DecodeStrategy) UnknownStatisticsModule.INSTANCE.serializer();
            }
            case 27:
                // Only the exact string "Podcast" maps to a serializer; any other value returns
                // null.
                return (DecodeStrategy) (Checks.areEqual((String) plugin1, "Podcast") ? PodcastModel.Companion.serializer() : null);
            case 28: {
                String s = (String) plugin1;
                return (DecodeStrategy) StartPagePartEmpty.Companion.serializer();
            }
            default: {
                String s = (String) plugin1;
                return (DecodeStrategy) BannerTargetGone.INSTANCE.serializer();
            }
        }
    }
}
