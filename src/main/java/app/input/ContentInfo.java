/*
 * Access to keyboard-committed content: its URIs, clip description, raw info object and a
 * permission request.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/** Content committed by a keyboard: its URI, description and link. */
public interface ContentInfo {
    ClipDescription getDescription();

    void requestPermission();

    Uri getLinkUri();

    Object getInfo();

    Uri getContentUri();
}
