/*
 * Adapts the platform InputContentInfo to the ContentInfo interface by forwarding each call to the
 * held instance; getInfo returns that instance itself.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfo {

  public final InputContentInfo info;

  /**
   * Takes an untyped object and casts it, so passing anything but an InputContentInfo throws
   * ClassCastException here.
   */
  public InputContentInfoWrapper(Object obj) {
    info = (InputContentInfo) obj;
  }

  @Override
  public final ClipDescription getDescription() {
    return info.getDescription();
  }

  @Override
  public final void requestPermission() {
    info.requestPermission();
  }

  @Override
  public final Uri getLinkUri() {
    return info.getLinkUri();
  }

  @Override
  public final Object getInfo() {
    return info;
  }

  @Override
  public final Uri getContentUri() {
    return info.getContentUri();
  }

  /**
   * Builds a new platform object from the three parts instead of wrapping an existing one.
   */
  public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
    info = new InputContentInfo(contentUri, description, linkUri);
  }
}
