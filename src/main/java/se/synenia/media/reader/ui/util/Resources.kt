package se.synenia.media.reader.ui.util

import unnamed.StringResolver

/** The text with its %-placeholders filled from args, in the resolver's locale. */
fun formatText(resolver: StringResolver, text: CharSequence, args: List<*>): Any =
    String.format(resolver.context.resources.configuration.locales[0], text.toString(), *args.toTypedArray())
