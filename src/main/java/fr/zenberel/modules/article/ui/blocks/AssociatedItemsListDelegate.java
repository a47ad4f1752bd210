/*
 * Fills an article's associated-items block, but only when the display mode is list and there is
 * at least one category. init inflates the stub held by BlockDelegate, then sets or hides the
 * section title. It then walks the categories in order and adds to one list container an optional
 * name header for each, followed by one clickable view per item. The header factory also uses that
 * container as its inflation parent.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.DisplayMode;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * Build the list of associated items of an article for "list" display mode.
 */
public class AssociatedItemsListDelegate extends BlockDelegate {
  /**
   * Set in init before any header is built, because createCategoryHeaderView inflates against it.
   */
  private ViewGroup list;

  public AssociatedItemsListDelegate(Article article, ViewStub viewStub) {
    super(article, viewStub);
  }

  @Override public void init(final Context context) {
    ArrayList<AssociatedDataCategory> data = article.getAssociatedArticles();
    // display something only for the 'list' display mode
    if (article.getAssociatedArticleDisplayMode() != DisplayMode.LIST || !CollectionUtils.hasItems(data)) {
      return;
    }
    // list is not empty
    if (viewStub == null) {
      return;
    }
    ViewStub viewStub = this.viewStub.get();
    if (viewStub == null) {
      return;
    }
    // inflate view
    ViewGroup root = (ViewGroup) viewStub.inflate();
    // title
    TextView title = root.findViewById(R.id.header);
    if (StringUtils.hasLength(article.getAssociatedArticleSectionTitle())) {
      applySectionStyle(title, R.string.article_section_video);
      title.setText(article.getAssociatedArticleSectionTitle());
    } else {
      title.setVisibility(View.GONE);
    }
    // items list
    list = root.findViewById(R.id.list);
    // add each category
    for (AssociatedDataCategory category : data) {
      // A category with no items is skipped entirely, header included, so an empty named category
      // adds nothing.
      if (CollectionUtils.hasItems(category.getData())) {
        if (StringUtils.hasLength(category.getName())) {
          list.addView(createCategoryHeaderView(context, category));
        }
        // add each item
        for (BaseItem item : category.getData()) {
          list.addView(createItemView(context, item));
        }
      }
    }
  }

  private View createCategoryHeaderView(Context context, AssociatedDataCategory category) {
    // Passing false keeps the header detached so that addView in init attaches it once. The list
    // only supplies layout params.
    View view = LayoutInflater.from(context).inflate(R.layout.lp_article_block_header, list, false);
    TextView subtitle = view.findViewById(R.id.header);
    applySectionStyle(subtitle, R.string.article_section_video);
    subtitle.setText(category.getName());
    return view;
  }

  private View createItemView(Context context, BaseItem baseItem) {
    AssociatedItemView view = new AssociatedItemView(context);
    view.setItem(baseItem);
    // On click, the UI for the item is resolved through Config. When that UI is an article screen,
    // it is given the current article's name before being shown.
    view.setOnClickListener(v -> {
      final Object ui = Config.getInstance().getDataModelUi(context, baseItem, null);
      if (ui instanceof ArticleFragment) {
        ((ArticleFragment) ui).setSlidingSelectName(article.getName());
      }
      Config.showUi(context, ui);
    });
    return view;
  }
}
