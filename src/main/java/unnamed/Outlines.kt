/*
 * Supplies the hash and toString steps those data classes share. Each hash step adds a field's
 * hash to the accumulator and multiplies, and the string helpers append parts in order onto one
 * builder.
 */
package unnamed

/* Shared helpers of the data-class members of ArticleAudioStopParams and ReplicaPageOpenParams. */

object HashCodes {
    /** Folds s into the hash: (acc + hash of s, 0 for null) * mul. */
    @JvmStatic fun addString(acc: Int, mul: Int, s: String?) = (acc + (s?.hashCode() ?: 0)) * mul
}

object FormatOutlines {
    /**
     * Example: hashStep(0, 31, "a") is (0 + 97) * 31 = 3007, and a null string adds 0.
     */
    @JvmStatic fun hashStep(acc: Int, mul: Int, s: String?) = HashCodes.addString(acc, mul, s)
    @JvmStatic fun appendNumber(n: Int, prefix: String) = prefix + n
}

object DataClassHelpers {
    /**
     * An Int's hash is the value itself, so addInt(4, 1, 31) is (1 + 4) * 31 = 155.
     */
    @JvmStatic fun addInt(v: Int, acc: Int, mul: Int) = (acc + v.hashCode()) * mul
    /**
     * A null b or d is appended as the text null.
     */
    @JvmStatic fun openToString(a: String, b: String?, c: String, d: String?, e: String): StringBuilder =
        StringBuilder(a).append(b).append(c).append(d).append(e)
}

object TextOutlines {
    /**
     * Takes the value first, unlike the argument order of addString.
     */
    @JvmStatic fun hashIntStep(v: Int, acc: Int, mul: Int) = DataClassHelpers.addInt(v, acc, mul)
    @JvmStatic fun startBuilder(a: String, b: String?, c: String, d: String?, e: String) = DataClassHelpers.openToString(a, b, c, d, e)
}

object ToStringParts {
    @JvmStatic fun appendFields(sb: StringBuilder, a: String?, b: String, c: String?, d: String) {
        sb.append(a).append(b).append(c).append(d)
    }
    @JvmStatic fun closeWithInt(sb: StringBuilder, v: Int, tail: String) = sb.append(v).append(tail).toString()
}
