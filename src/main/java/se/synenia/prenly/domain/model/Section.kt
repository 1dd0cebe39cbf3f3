/*
 * A section's optional meta, which holds its primary colour string.
 */
package se.synenia.prenly.domain.model

data class Section(val meta: Meta?) {
    data class Meta(val primaryColor: String?)
}
