/*
 * Applies the resolution tapped in a dialog list to the fragment's probe, then closes the dialog.
 */
package app.usb;

import android.content.DialogInterface;

public final class ResolutionListener implements DialogInterface.OnClickListener {

  public final MeasureFragment owner;
  /**
   * Same order as the dialog's items, since which indexes into this array.
   */
  public final String[] items;

  public ResolutionListener(MeasureFragment frg, String[] resolutions) {
    owner = frg;
    items = resolutions;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The entry starts with the number of bits, followed by a space.
    String[] parts = items[which].split(" ");
    // For example, "9 bits" gives 9. A non-numeric first word throws NumberFormatException.
    owner.probe.resolutionBits = Integer.parseInt(parts[0]);
    dialog.dismiss();
  }
}
