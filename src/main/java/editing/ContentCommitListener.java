/*
 * Callback for keyboard-committed content, passed as a TaggedValue with the commit's flags and
 * options.
 */
package editing;

import android.os.Bundle;

import common.TaggedValue;

/** Takes content that a keyboard commits; true when it was consumed. */
public interface ContentCommitListener {
    boolean onCommitContent(TaggedValue content, int flags, Bundle opts);
}
