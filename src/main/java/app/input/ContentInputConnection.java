/*
 * Wraps an InputConnection so content committed by the keyboard goes first to a
 * ContentCommitListener. It only reaches the wrapped connection when the listener declines it. The
 * wrapper is created non-mutable, so its target is fixed at construction.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import common.TaggedValue;

import editing.ContentCommitListener;

public final class ContentInputConnection extends InputConnectionWrapper {

  public final ContentCommitListener commitListener;

  public ContentInputConnection(InputConnection connection, ContentCommitListener listener) {
    super(connection, false);
    commitListener = listener;
  }

  @Override
  public final boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
    TaggedValue content;
    // With null info, or below API 25 (N_MR1), the listener still runs but receives null content.
    if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      content = new TaggedValue(24, new InputContentInfoWrapper(info));
    } else {
      content = null;
    }
    if (commitListener.onCommitContent(content, flags, opts)) return true;
    return super.commitContent(info, flags, opts);
  }
  
}
