package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * One row of an associated items list: the item's name.
 */
public class AssociatedItemView extends AppCompatTextView {
  public AssociatedItemView(Context context) {
    super(context);
    setPadding(32, 24, 32, 24);
  }

  public void setItem(BaseItem item) {
    setText(item.getName());
  }
}
