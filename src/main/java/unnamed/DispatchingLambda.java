/*
 * Packs six unrelated one-argument callbacks into one Function1: kind picks the branch in invoke,
 * argument and captured supply the int and object each branch closes over, and param supplies the
 * call-time value. Most branches only cast these and forward to a helper. Kind 1 binds a nullable
 * Long into a SQLite statement, and kind 3 reads one event batch from the event database. The two
 * constructors differ only in parameter order and set the same three fields.
 */
package unnamed;

import java.util.List;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.sqlite.db.SupportSQLiteProgram;
import app.cash.sqldelight.TransactionWithReturn;
import app.cash.sqldelight.db.QueryResult;
import co.touchlab.kermit.Logger;
import co.touchlab.kermit.Severity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.screens.startpage.HomePageFragment;
import se.synenia.media.reader.widget.startpage.banner.ui.BannerComponentKt;
import se.synenia.prenlyapi.api.ContextTokenAwarePrenlyRestApi;
import se.synenia.prenlyapi.api.PrenlyRestApiImpl;

public final class DispatchingLambda implements Function1 {

    /**
     * Selects the branch in invoke; values 0 to 4 have their own cases and any other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * The int the branch closes over: a zero-based bind index for kind 1, a batch size for kind 3,
     * otherwise passed straight to the helper.
     */
    public final int argument;
    /**
     * The object the branch closes over; its expected type depends on kind, and a mismatch throws
     * ClassCastException inside invoke.
     */
    public final Object captured;

    public DispatchingLambda(int argument, Object captured, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.captured = captured;
    }

    /**
     * Returns the helper's result, Unit for kind 1, and for kind 3 either an EventBatch or null
     * when there is nothing to send.
     */
    @Override
    public final Object invoke(Object param) {
        switch (kind) {
            case 0:
                return Analytics.forwardToReporter((ReportRequest) captured, argument,
                        (AnalyticsReporter) param);
            case 1: {
                Long value = (Long) captured;
                int index = argument;
                SupportSQLiteProgram statement = (SupportSQLiteProgram) param;
                Intrinsics.checkNotNullParameter(statement, "it");
                // SQLite parameters are numbered from 1 while argument counts from 0, so argument
                // 0 binds parameter 1.
                int position = index + 1;
                // A null Long binds SQL NULL instead of being unboxed, which would throw.
                if (value == null) {
                    statement.bindNull(position);
                } else {
                    statement.bindLong(position, value);
                }

                return Unit.INSTANCE;
            }
            case 2:
                return BannerComponentKt.bannerItemContent(argument, (BannerItem) captured,
                        (LazyListScope) param);
            case 3: {
                EventBatchReader reader = (EventBatchReader) captured;
                int batchSize = argument;
                TransactionWithReturn transaction = (TransactionWithReturn) param;
                Queries eventQueries = ((EventDatabase) reader.database).eventQueries;
                // getClass() here only forces a NullPointerException if the query object is null,
                // before it is used.
                eventQueries.getClass();
                FirstEventMapper firstEventMapper = new FirstEventMapper();
                // Reads the first stored event; its ids decide which environment, visit, user
                // data, client and consent rows and which events belong in this batch.
                SelectQuery firstEventQuery = new SelectQuery(eventQueries, new EventBlock(12, firstEventMapper, eventQueries));
                FirstEvent value =
                        (FirstEvent) ((QueryResult.Value) firstEventQuery.execute(new FirstEventReader(firstEventQuery, 0))).getValue();
                // With no first event there is nothing to send, and the switch breaks out to
                // return null.
                if (value != null) {
                    Logger logger = reader.logger;
                    String tag = logger.getTag();
                    Severity debug = Severity.Debug;
                    // Debug messages are built only when the logger's minimum severity is Debug or
                    // lower, so the string concatenation is skipped otherwise.
                    if (logger.getConfig().getMinSeverity().compareTo(debug) <= 0) {
                        logger.processLog(debug, tag, null,
                                "First event in the batch: \'" + value + '\''
                                );
                    }

                    Queries environmentQueries = ((EventDatabase) reader.database).environmentQueries;
                    RecordId envId = value.envId;
                    EnvironmentMapper environmentMapper = EnvironmentMapper.INSTANCE;
                    environmentQueries.getClass();
                    Intrinsics.checkNotNullParameter(envId, "id");
                    // executeAsOne expects exactly one matching row; environment, visit and user
                    // data ids are required, so these three lookups always run.
                    EnvironmentRecord environment =
                            (EnvironmentRecord) (new SelectQuery(environmentQueries, envId,
                                    new EnvironmentRowReader(environmentQueries, 0))).executeAsOne();
                    Queries visitQueries = ((EventDatabase) reader.database).visitQueries;
                    RecordId visitId = value.visitId;
                    VisitMapper visitMapper = VisitMapper.INSTANCE;
                    visitQueries.getClass();
                    Intrinsics.checkNotNullParameter(visitId, "id");
                    VisitRecord visit =
                            (VisitRecord) (new SelectQuery(visitQueries, visitId,
                                    new VisitRowReader(visitQueries, 1))).executeAsOne();
                    Queries userDataQueries = ((EventDatabase) reader.database).userDataQueries;
                    RecordId userDataId = value.userDataId;
                    UserDataMapper userDataMapper = UserDataMapper.INSTANCE;
                    userDataQueries.getClass();
                    Intrinsics.checkNotNullParameter(userDataId, "id");
                    UserDataRecord userData =
                            (UserDataRecord) (new SelectQuery(userDataQueries, userDataId,
                                    new UserDataRowReader(userDataQueries, 1))).executeAsOne();
                    // Client and user consent are optional: a null id skips the query and leaves
                    // the record null, which is then passed on to the factory and the batch.
                    RecordId clientId = value.clientId;
                    ClientRecord client;
                    if (clientId != null) {
                        Queries clientQueries = ((EventDatabase) reader.database).clientQueries;
                        ClientMapper clientMapper = ClientMapper.INSTANCE;
                        clientQueries.getClass();
                        client =
                                (ClientRecord) (new SelectQuery(clientQueries, clientId,
                                        new RowReaders(clientQueries))).executeAsOne();
                    } else {
                        client = null;
                    }

                    RecordId userConsentId = value.userConsentId;
                    UserConsentRecord userConsent;
                    if (userConsentId != null) {
                        Queries userConsentQueries = ((EventDatabase) reader.database).userConsentQueries;
                        UserConsentMapper userConsentMapper = UserConsentMapper.INSTANCE;
                        userConsentQueries.getClass();
                        userConsent =
                                (UserConsentRecord) (new SelectQuery(userConsentQueries, userConsentId,
                                        new UserConsentRowReader(userConsentQueries, 0))).executeAsOne();
                    } else {
                        userConsent = null;
                    }

                    Logger dataLogger = reader.logger;
                    String dataTag = dataLogger.getTag();
                    if (dataLogger.getConfig().getMinSeverity().compareTo(debug) <= 0) {
                        dataLogger.processLog(debug, dataTag, null, "Batch data retrieved. " +
                                "Env: " + environment + ". Client: " + client + " Visit: " +
                                visit + ". UserData: " + userData + ", UserConsent: " + userConsent);
                    }

                    Queries batchQueries = ((EventDatabase) reader.database).eventQueries;
                    RecordId batchEnvId = value.envId;
                    RecordId batchClientId = value.clientId;
                    RecordId batchVisitId = value.visitId;
                    RecordId batchUserDataId = value.userDataId;
                    // The consent filter uses the id of the loaded consent record, so it is null
                    // whenever the first event had no consent id.
                    RecordId consentId = userConsent != null ? userConsent.id : null;
                    String groupKey = value.groupKey;

                    // Built from the five records loaded above and handed to the row mapper of the
                    // events query.
                    BatchEventFactory eventFactory =
                            new BatchEventFactory(environment, client, visit,
                                    userData, userConsent);

                    batchQueries.getClass();
                    Intrinsics.checkNotNullParameter(batchEnvId, "envId");
                    Intrinsics.checkNotNullParameter(batchVisitId, "visitId");
                    Intrinsics.checkNotNullParameter(batchUserDataId, "userDataId");

                    // Selects events matching the first event's environment, client, visit, user
                    // data, consent id and group key; argument is passed as the batch size.
                    BatchEventsQuery eventsQuery =
                            new BatchEventsQuery(batchQueries, batchEnvId, batchClientId, batchVisitId, batchUserDataId, consentId,
                                    groupKey, batchSize, new EventBlock(11, eventFactory, batchQueries));

                    List events =
                            (List) ((QueryResult.Value) eventsQuery.execute(new RowReaders(eventsQuery, 21)))
                                    .getValue();
                    Logger sizeLogger = reader.logger;
                    String sizeTag = sizeLogger.getTag();
                    if (sizeLogger.getConfig().getMinSeverity().compareTo(debug) <= 0) {
                        sizeLogger.processLog(debug, sizeTag, null, FormatOutlines.appendNumber(events.size(),
                                "The batch events are retrieved. " +
                                        "Size: "));
                    }

                    // An empty result yields null rather than an empty batch; a batch takes the
                    // visit id, the client id or null, the group key and the loaded records.
                    if (!events.isEmpty()) {
                        return new EventBatch(visit.id,
                                client != null ? client.id :
                                        null, value.groupKey, environment, userData,
                                userConsent, events);
                    }
                    // Reached when the first event exists but no matching events came back;
                    // control falls through to return null.
                    break;
                }
                break;
            }
            case 4:
                return HomePageFragment.updateWithFraction(
                        (HomePageFragment) captured, argument, (Float) param);
            default:
                return PrenlyRestApiImpl.callWithItems(argument, (List) captured, (ContextTokenAwarePrenlyRestApi) param);
        }
        return null;
    }

    /**
     * Same fields as the first constructor, with captured before argument.
     */
    public DispatchingLambda(Object captured, int argument, int kind) {
        this.kind = kind;
        this.captured = captured;
        this.argument = argument;
    }
}
