/*
 * Gives serialization, coroutine and reflection code the types and helpers it calls: channel
 * helpers, serializer lambdas for a libraries list and a license set, a serializer that delegates
 * to Unit's, visibilities with fixed names, and two annotation names. The suspend helpers return
 * Unit at once, so they never suspend.
 */
package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

// Kotlin stdlib, coroutines, serialization and kotlin-reflect internals (or generated code) with
// the members the unnamed fragments use.

/** The suspend function whose state StateMachineContinuation keeps. */
interface SuspendingProcessor { suspend fun process(): Any? }

interface SuspendState

/** Owners of the suspend functions whose states IteratorSuspendState and SuspendStateMachine keep. */
object SequenceHelpers {
    @JvmStatic suspend fun yieldAll(iterator: Any?, source: Any?): Any? = Unit
    @JvmStatic suspend fun collectSource(source: Any?): Any? = Unit
}

/** BufferedChannel's closeCause is protected and ChannelResult has no Java constructor. */
object ChannelResults {
    /**
     * tryReceive on a closed, drained channel fails with the close cause, so this gives that
     * cause; an empty open channel, or one closed without a cause, gives null.
     */
    @JvmStatic fun closeCause(channel: ReceiveChannel<*>): Throwable? = channel.tryReceive().exceptionOrNull()
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic fun box(holder: Any?): Any = ChannelResult.success(holder)
}

/** Libs.Companion (AboutLibraries). */
class LibsCompanion

/** Shared lambda class of Libs' child serializers: kind 11 the libraries' list, 12 the licenses' set. */
class LibsSerializerLambda(@JvmField val kind: Int) : () -> KSerializer<*>? {
    /**
     * Kind 11 gives the list serializer and any other kind the string set, so kind 12 does too.
     */
    override fun invoke(): KSerializer<*>? = if (kind == 11) ListSerializer(LicenseEntry.serializer()) else SetSerializer(String.serializer())
}

/** The generated serializer behind SerializerProvider; its class is unknown and has no fields. */
object CompanionSerializer : KSerializer<Unit> by Unit.serializer()

/** kotlinx.serialization.json.internal.JsonException. */
open class MessageError(message: String) : SerializationException(message)

// kotlin-reflect (kotlin.reflect.jvm.internal.impl)

/** Modality.Companion. */
class ClassModalityCompanion

/** TypeSubstitution: substitute gives a type's replacement, or null. */
abstract class TypeSubstitutionBase { abstract fun substitute(key: TypeKey): ProjectedType? }
interface ProjectedType
interface TypeKey

/** Visibility, and the three visibilities PackageVisibility compares with. */
abstract class VisibilityBase protected constructor(@JvmField val name: String, @JvmField val isPublicAPI: Boolean) {
    /**
     * The defaults report no ordering (null), the given name as display name, and the visibility
     * itself when normalized.
     */
    open fun compareTo(visibility: VisibilityBase): Int? = null
    open fun getDisplayName(): String = name
    open fun normalize(): VisibilityBase = this
}
/**
 * The two private visibilities are not public API; protected is, with isPublicAPI true.
 */
object PrivateVisibility : VisibilityBase("private", false)
object PrivateToThisVisibility : VisibilityBase("private_to_this", false)
object ProtectedVisibility : VisibilityBase("protected", true)

/** FqName. */
class QualifiedName(private val name: String) { override fun toString() = name }

/** JvmAnnotationNames' two enhanced-type annotation names. */
object JvmAnnotationNameConstants {
    @JvmField val ENHANCED_NULLABILITY_ANNOTATION = QualifiedName("kotlin.jvm.internal.EnhancedNullability")
    @JvmField val ENHANCED_MUTABILITY_ANNOTATION = QualifiedName("kotlin.jvm.internal.EnhancedMutability")
}

/** EnhancedTypeAnnotations: the annotations of an enhanced type, under one name. */
class EnhancedAnnotationSet(@JvmField val fqNameToMatch: QualifiedName)
