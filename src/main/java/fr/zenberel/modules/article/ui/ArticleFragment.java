/*
 * Shows one article: its Serializable Article and an optional title travel in the fragment's
 * arguments Bundle. Because the arguments survive recreation, both are read back in onViewCreated.
 * The header and the associated items list are then built by their delegates on the inflated
 * layout.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.blocks.AssociatedItemsListDelegate;
import fr.zenberel.modules.article.ui.blocks.HeaderDelegate;
import fr.zenberel.modules.common.model.item.Article;

/**
 * An article's screen: its header, then its associated items.
 */
public class ArticleFragment extends Fragment {
  private static final String ARTICLE = "article";
  private static final String SLIDING_SELECT_NAME = "slidingSelectName";

  public static ArticleFragment newInstance(Article article) {
    ArticleFragment fragment = new ArticleFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARTICLE, article);
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * The name of the article that this one was opened from, shown as the screen's title.
   */
  public void setSlidingSelectName(String name) {
    // Writes into the arguments Bundle, so it must be called after newInstance and before the view
    // is created. Being stored there, the title survives recreation.
    requireArguments().putString(SLIDING_SELECT_NAME, name);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lp_article_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    // The same Bundle may also hold extra arguments merged in by Config.getDataModelUi through
    // putAll.
    Article article = (Article) requireArguments().getSerializable(ARTICLE);
    // The view is cast to ViewGroup, so the root of lp_article_fragment has to be a ViewGroup.
    new HeaderDelegate().init(this, (ViewGroup) view, article, null);
    new AssociatedItemsListDelegate(article, view.findViewById(R.id.associated_items)).init(requireContext());
    String slidingSelectName = requireArguments().getString(SLIDING_SELECT_NAME);
    // With no title passed, the activity keeps whatever title it already had.
    if (slidingSelectName != null) {
      requireActivity().setTitle(slidingSelectName);
    }
  }
}
