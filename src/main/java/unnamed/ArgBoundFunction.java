/*
 * Packs many two-argument lambdas into one Function2. The constructor stores a captured object and
 * a kind number, and invoke switches on kind, casts the captured object and both arguments, and
 * calls the matching helper. Most cases forward to a UI, analytics, dependency-injection or
 * settings function and return its result. A few carry their logic inline: a flow context check,
 * two delimiter searches, a Compose skip check and header forwarding. Any kind outside 0 to 28
 * takes the header-forwarding default, and arguments of the wrong type for a kind fail with
 * ClassCastException.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import io.ktor.util.StringValuesBuilder;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;
import org.koin.ksp.generated.ApiKoinModuleGense_textalk_prenlyapi_di_moduleKt;
import org.koin.ksp.generated.MainCmpKoinModuleGense_textalk_media_reader_consentmanagement_di_moduleKt;

import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule;
import se.synenia.media.reader.dialog.readersettings.ReaderSettingsDialogFragment;
import se.synenia.media.reader.forcelogin.ForceLoginActivity;
import se.synenia.media.reader.imageloader.StartPageMediaModel;
import se.synenia.media.reader.instructions.InstructionsFragment;
import se.synenia.media.reader.job.FetchThumbnailJob;
import se.synenia.media.reader.reporting.context.AnalyticContextHelper;
import se.synenia.media.reader.reporting.model.ArticleViewData;
import se.synenia.media.reader.reporting.model.ReplicaPagesViewData;
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter;
import se.synenia.media.reader.screens.forceupgrade.ForceUpgradeActivity;
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedIssueInfoPreprocessor;
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserPageFragment;
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity;
import se.synenia.media.reader.screens.settings.licenses.ui.ComposableSingletons$LicensesScreenKt;
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsFragment;
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsScreenKt;
import se.synenia.media.reader.screens.settings.notifications.NotificationSettingsViewModel;
import se.synenia.media.reader.screens.startpage.HomePageScreenKt;
import se.synenia.media.reader.screens.startpage.model.HomePageState;
import se.synenia.media.reader.ui.util.ResourcesKt;
import se.synenia.media.reader.widget.startpage.ArticlesComponentPresenter;
import se.synenia.media.reader.widget.startpage.TextComponentPresenter;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.IssueInfo;
import se.synenia.prenly.domain.model.Media;

public final class ArgBoundFunction implements Function2
{
    /**
     * Chooses the branch in invoke; set once in the constructor and read on every call.
     */
    public final int kind;
    /**
     * Captured value, cast per kind and passed to the helper as its receiver or an argument; for
     * kind 15 it is itself the return value, and for the default branch it is the header consumer.
     */
    public final Object target;

    /**
     * Takes the target first and the kind second, the reverse of the field order.
     */
    public ArgBoundFunction(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object first, Object second)
    {
        // Stays null so that both search cases return null when nothing is found.
        Object result = null;
        Unit unit = Unit.INSTANCE;
        Object bound = this.target;
        Object invokeOperator;
        switch (this.kind)
        {
            case 0:
                return AnalyticContextHelper.articleViewParams(
                        (ArticleViewData) bound, (String) first, (Integer) second);
            case 1:
                return AnalyticContextHelper.replicaPagesViewParams(
                        (ReplicaPagesViewData) bound, (String) first, (Integer) second);
            case 2:
                return ApiKoinModuleGense_textalk_prenlyapi_di_moduleKt.prenlyRestApiDefinition(
                        (ApiKoinModule) bound, (Scope) first, (ParametersHolder) second);
            case 3:
                return AutomaticDownloadsActivity.onAutomaticDownloadChecked(
                        (AutomaticDownloadsActivity) bound, (Integer) first, (Boolean) second);
            case 4:
                return ComposableSingletons$LicensesScreenKt.licenseRow(
                        (LicenseEntry) bound, (Composer) first, (Integer) second);
            case 5:
                return DownloadedIssueInfoPreprocessor.compareByDownloadTime(
                        (Map) bound, (IssueInfo) first, (IssueInfo) second);
            case 6:
                return FetchThumbnailJob.onThumbnailFetched(
                        (FetchThumbnailJob) bound, (Media) first, (Boolean) second);
            case 7:
                return ForceLoginActivity.Content((ForceLoginActivity) bound, (Composer) first, (Integer) second);
            case 8:
                return ForceUpgradeActivity.Content(
                        (ForceUpgradeActivity) bound, (Composer) first, (Integer) second);
            case 9:
                return HomePageScreenKt.ComponentTitle((HomePageComponent) bound, (Composer) first, (Integer) second);
            case 10:
                return HomePageScreenKt.onTextLinkClicked(
                        (TextComponentPresenter) bound, (Context) first, (String) second);
            case 11:
                // The arguments reach onArticleClicked in reverse: the Long second argument goes
                // first and the captured presenter goes last.
                return HomePageScreenKt.onArticleClicked(
                        (Long) second, (IssueIdentifier) first, (ArticlesComponentPresenter) bound);
            case 12:
                return HomePageScreenKt.ComponentImage(
                        (StartPageMediaModel) bound, (Composer) first, (Integer) second);
            case 13:
                return HomePageScreenKt.PreferredTitleIcon(
                        (HomePageState.Content.StartPageTopBar.UserPreferredTitleIcon) bound, (Composer) first,
                        (Integer) second);
            case 14:
                return InstructionsFragment.Content(
                        (InstructionsFragment) bound, (Composer) first, (Integer) second);
            case 15:
                // Ignores both arguments and returns the captured Application, so this kind acts
                // as a constant factory.
                return (Application) bound;
            case 16:
                return MainCmpKoinModuleGense_textalk_media_reader_consentmanagement_di_moduleKt.prenlyCmpModuleFactoryDefinition(
                        (MainCmpKoinModule) bound, (Scope) first, (ParametersHolder) second);
            case 17:
                return NotificationSettingsFragment.Content(
                        (NotificationSettingsFragment) bound, (Composer) first, (Integer) second);
            case 18:
                return NotificationSettingsScreenKt.onTopicChecked(
                        (NotificationSettingsViewModel) bound, (Integer) first, (Boolean) second);
            case 19:
                return PodcastBrowserPageFragment.Content(
                        (PodcastBrowserPageFragment) bound, (Composer) first, (Integer) second);
            case 20:
                // The second argument passes through uncast, so its type is left to
                // onStatusChanged.
                return PublicationPreviewAdapter.onStatusChanged(
                        (PublicationPreviewAdapter) bound, (Long) first, second);
            case 21:
                return ReaderSettingsDialogFragment.Content(
                        (ReaderSettingsDialogFragment) bound, (Composer) first, (Integer) second);
            case 22:
                return ResourcesKt.formatText((StringResolver) bound, (CharSequence) first, (List) second);
            case 23:
                // Checks that an emission comes from the coroutine that collects the flow
                SafeCollector collector = (SafeCollector) bound;
                int count = ((Integer) first).intValue();
                CoroutineContext.Element element = (CoroutineContext.Element) second;
                CoroutineContext.Key key = element.getKey();
                // Looks up the collector's own element under the same key; this is null when the
                // collecting context has none.
                CoroutineContext.Element collectElement = collector.collectContext.get(key);
                // Job elements are checked by ancestry rather than identity, because an emission
                // may come from a scope coroutine nested inside the collector's job.
                if (key == Job.Key)
                {
                    Job collectJob = (Job) collectElement;
                    Job job = (Job) element;
                    // Walks up through ScopeCoroutine parents until it reaches the collector's
                    // job, a job that is not a scope coroutine, or null.
                    while (true)
                    {
                        if (job == null)
                        {
                            break;
                        }
                        if (job == collectJob || !(job instanceof ScopeCoroutine))
                        {
                            break;
                        }
                        ChildHandle handle = ((ScopeCoroutine) job).getParentHandle$kotlinx_coroutines_core();
                        job = handle != null ? handle.getParent() : null;
                    }
                    // Any other stopping point means the emitting coroutine is not under the
                    // collecting job, so the emission is rejected.
                    if (job != collectJob)
                    {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + job + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    // Adds 1 only when the collect context has a job of its own.
                    invokeOperator = collectJob != null ? Integer.valueOf(count + 1) : count;
                }
                else
                {
                    // Other elements must be the very same instance as in the collect context. A
                    // match adds 1 to the count. A mismatch yields Integer.MIN_VALUE, which stays
                    // far below zero even if later calls add 1 to it.
                    invokeOperator = element != collectElement ? Integer.MIN_VALUE : Integer.valueOf(count + 1);
                }
                return invokeOperator;
            case 24:
                ((StringValuesBuilder) bound).appendAll((String) first, (List) second);
                return unit;
            case 25:
                char[] chars = (char[]) bound;
                // Case-sensitive search for any of the captured characters, starting at the given
                // index. For example, chars {',', ';'} over "a;b" from 0 give index 1 and the pair
                // (1, 1), whose second part is the match length.
                int charIndex = StringsKt.indexOfAny((CharSequence) first, chars, ((Integer) second).intValue(), false);
                if (charIndex >= 0)
                {
                    result = new Pair(Integer.valueOf(charIndex), Integer.valueOf(1));
                }
                // Null when no character occurs at or after the start.
                return result;
            case 26:
                // Finds the earliest delimiter occurrence at or after the start index
                List delimiters = (List) bound;
                CharSequence charSequence = (CharSequence) first;
                int startIndex = ((Integer) second).intValue();
                Collection collection = (Collection) delimiters;
                Pair match = null;
                // With one delimiter a plain indexOf suffices; for example, "--" in "a--b" from 0
                // gives (1, "--").
                if (collection.size() == 1)
                {
                    String delimiter = (String) CollectionsKt.single((Iterable) collection);
                    int delimiterIndex = StringsKt.indexOf(charSequence, delimiter, startIndex, false);
                    match = delimiterIndex >= 0 ? new Pair(Integer.valueOf(delimiterIndex), delimiter) : null;
                }
                else
                {
                    // A negative start is clamped to 0, and positions run up to and including the
                    // text length.
                    int index = startIndex >= 0 ? startIndex : 0;
                    IntProgression progression = new IntRange(index, charSequence.length());
                    int last = progression.getLast();
                    int step = progression.getStep();
                    // Strings go through the String overload of regionMatches and other
                    // CharSequences through regionMatchesImpl; the loop is otherwise the same.
                    if (charSequence instanceof String)
                    {
                        if ((step > 0 && index <= last) || (step < 0 && last <= index))
                        {
                            while (true)
                            {
                                String matched = null;
                                // Candidates are tried in list order at each position, and the
                                // first that matches wins rather than the longest; for example,
                                // ["a", "ab"] over "xab" from 0 match "a" at 1.
                                Iterator it = collection.iterator();
                                while (it.hasNext())
                                {
                                    String candidate = (String) it.next();
                                    if (StringsKt.regionMatches(candidate, 0, (String) charSequence, index,
                                            candidate.length(), false))
                                    {
                                        matched = candidate;
                                        break;
                                    }
                                }
                                if (matched != null)
                                {
                                    match = new Pair(Integer.valueOf(index), matched);
                                    break;
                                }
                                // Stops after the last position without a match, which leaves
                                // match null.
                                if (index == last) {
                                    break;
                                }
                                index += step;
                            }
                        }
                    }
                    else if ((step > 0 && index <= last) || (step < 0 && last <= index))
                    {
                        while (true)
                        {
                            String matched = null;
                            Iterator it2 = collection.iterator();
                            while (it2.hasNext())
                            {
                                String candidate = (String) it2.next();
                                if (StringsKt.regionMatchesImpl(candidate, 0, charSequence, index, candidate.length(), false))
                                {
                                    matched = candidate;
                                    break;
                                }
                            }
                            if (matched != null)
                            {
                                match = new Pair(Integer.valueOf(index), matched);
                                break;
                            }
                            if (index == last) {
                                break;
                            }
                            index += step;
                        }
                    }
                }
                // Converts the (index, delimiter) pair into (index, delimiter length), the same
                // shape the character search returns; for example, (1, "ab") becomes (1, 2).
                if (match != null) {
                    return new Pair(match.getFirst(), Integer.valueOf(((String) match.getSecond()).length()));
                }
                return result;
            case 27:
                ScreenContent content = (ScreenContent) bound;
                int changed = ((Integer) second).intValue();
                // Renders unless the low two bits of the change flags equal 2 and the composer is
                // skipping, in which case it skips to the group end. For example, changed 2 while
                // skipping skips, and changed 3 always renders.
                if ((changed & 3) != 2 || !((Composer) first).getSkipping())
                {
                    ScreenContentKt.render(null, content, (ComposerImpl) ((Composer) first), 0);
                }
                else
                {
                    ((ComposerImpl) ((Composer) first)).skipToGroupEnd();
                }
                return unit;
            case 28:
                ((HeadersAccumulator) bound).builder.appendAll((String) first, (List) second);
                return unit;
            default:
                // Forwards one header name and its values to the captured consumer.
                Function2 consumer = (Function2) bound;
                String headerName = (String) first;
                List headerValues = (List) second;
                // Content-Length and Content-Type are dropped entirely and never reach the
                // consumer.
                if (!"Content-Length".equals(headerName) && !"Content-Type".equals(headerName)) {
                    // Headers in SPLIT_VALUE_HEADERS are sent once per value. All others are sent
                    // once, with their values joined by commas, or by "; " for Cookie; for
                    // example, Accept [a, b] becomes "a,b" unless Accept is in that set.
                    if (HeaderRules.SPLIT_VALUE_HEADERS.contains(headerName)) {
                        Iterator it3 = headerValues.iterator();
                        while (it3.hasNext()) {
                            consumer.invoke(headerName, (String) it3.next());
                        }
                    } else {
                        consumer.invoke(
                                headerName, CollectionsKt.joinToString(headerValues, "Cookie".equals(headerName) ? "; " : ",", "", "", -1, "...", null));
                    }
                }
                return unit;
        }
    }
}
