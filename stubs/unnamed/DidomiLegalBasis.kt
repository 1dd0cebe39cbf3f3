// Stand-in for the Didomi consent SDK (no registry serves it): its own internals that ConsentLegalBasisProvider reads.
package unnamed

/**
 * A legal basis for processing.
 */
class u31(val id: String)

/**
 * Read first by ConsentLegalBasisProvider; loading it has nothing more to set up here.
 */
object jl1 {
    @JvmField val a = Any()
}

object lc1 {
    @JvmField val c = u31("consent")
}

object z04 {
    @JvmField val a = u31("legitimate_interest")
}
