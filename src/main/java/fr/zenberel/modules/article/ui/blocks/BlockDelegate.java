package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * A block of an article's screen, inflated from its ViewStub by init.
 */
public abstract class BlockDelegate {
  protected final Article article;
  protected final WeakReference<ViewStub> viewStub;

  public BlockDelegate(Article article, ViewStub viewStub) {
    this.article = article;
    this.viewStub = new WeakReference<>(viewStub);
  }

  public abstract void init(Context context);

  /**
   * Gives a section header the primary colour and the string as its content description.
   */
  protected void applySectionStyle(TextView header, int stringRes) {
    header.setTextColor(ResourceUtil.getColor(header.getContext(), R.attr.zenberel_color_primary));
    header.setContentDescription(header.getContext().getString(stringRes));
  }
}
