/*
 * Defines the shared no-CMP report under the JVM class name NoCmpModuleKt, together with a check
 * that identifies it.
 */
@file:JvmName("NoCmpModuleKt")

package se.synenia.media.reader.consentmanagement

internal val NO_CMP_REPORT = ConsentManagementReport(
    vendorId = "no-cmp",
    purposes = null,
    services = null,
    features = null,
    consentString = null
)

/**
 * Compares by reference, so only NO_CMP_REPORT itself matches, not another report with the same
 * fields.
 */
fun ConsentManagementReport.isNoCmp(): Boolean {
    return this === NO_CMP_REPORT
}
