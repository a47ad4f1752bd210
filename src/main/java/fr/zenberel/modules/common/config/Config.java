package fr.zenberel.modules.common.config;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app's configuration as the CMS sends it (its modules' sources), and the screens of its items.
 */
public class Config {
  private static final Config instance = new Config();

  private List<JsonObject> sources = new ArrayList<>();

  public static Config getInstance() {
    return instance;
  }

  /**
   * Reads the configuration shipped as res/raw/config.json.
   */
  public void load(Context context) {
    try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.config))) {
      sources = new Gson().fromJson(reader, Config.class).sources;
    } catch (IOException e) {
      Logger.warn("", e);
    }
  }

  public List<JsonObject> getSources(ModuleType type) {
    return sources.stream()
        .filter(source -> type.name().equals(source.get("module").getAsString()))
        .collect(Collectors.toList());
  }

  /**
   * The screen of an item, given the arguments, or null for an item that has none.
   */
  public Object getDataModelUi(Context context, BaseItem item, Bundle arguments) {
    if (!(item instanceof Article)) {
      return null;
    }
    ArticleFragment fragment = ArticleFragment.newInstance((Article) item);
    if (arguments != null) {
      fragment.requireArguments().putAll(arguments);
    }
    return fragment;
  }

  /**
   * Shows an item's screen over the activity's content, back stack included; null shows nothing.
   */
  public static void showUi(Context context, Object ui) {
    if (ui instanceof Fragment) {
      ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, (Fragment) ui)
          .addToBackStack(null)
          .commit();
    }
  }
}
