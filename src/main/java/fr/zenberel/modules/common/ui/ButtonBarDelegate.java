/*
 * Turns a whole bar into a share control: a tap sends the item's name as plain text through the
 * system chooser. ImagesPagerActivity reuses share to send a photo URL.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * The button bar under an item's header: its one button shares the item's name.
 */
public class ButtonBarDelegate {
  public void init(Fragment fragment, View buttonBar, BaseItem item, AddToDashboardInterface modalView) {
    buttonBar.setOnClickListener(v -> share(fragment.requireContext(), item.getName()));
  }

  /**
   * Package-private and static so ImagesPagerActivity, in the same package, can call it without a
   * delegate.
   */
  static void share(Context context, String text) {
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    // A null title leaves the chooser with the system's default heading.
    context.startActivity(Intent.createChooser(send, null));
  }
}
