/*
 * Sets the accessibility semantics that the instructions fragment applies to its header, body and
 * button.
 */
package se.synenia.media.reader.instructions

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.role

/** The instructions header reads as a heading. */
fun headerSemantics(receiver: SemanticsPropertyReceiver): Any {
    receiver.heading()
    return Unit
}

/** The instructions body is read as one group. */
fun bodySemantics(receiver: SemanticsPropertyReceiver): Any {
    // A traversal group keeps a screen reader inside the body until all of its children have been
    // read.
    receiver.isTraversalGroup = true
    return Unit
}

/** The instructions button reads as a button. */
fun buttonSemantics(receiver: SemanticsPropertyReceiver): Any {
    receiver.role = Role.Button
    return Unit
}
