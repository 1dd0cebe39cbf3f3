package se.synenia.media.reader.base.generic.extension

/** Whether every bit of flag is set. */
fun Long.has(flag: Long): Boolean = this and flag == flag
