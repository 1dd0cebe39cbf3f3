package io.didomi.sdk

import unnamed.jl1
import unnamed.lc1
import unnamed.u31
import unnamed.z04

/**
 * Each getter reads jl1.a before returning, so that access always comes first; keep the order.
 */
internal object ConsentLegalBasisProvider {

    val defaultLegalBasis: u31
        get() {
            // Ensures jl1 is initialized first
            jl1.a
            return lc1.c
        }

    val alternateLegalBasis: u31
        get() {
            // Ensures jl1 is initialized first
            jl1.a
            return z04.a
        }
}
