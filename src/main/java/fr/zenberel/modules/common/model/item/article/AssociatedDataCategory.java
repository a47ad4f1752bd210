/*
 * A named group of associated articles. Each member is a full Article, so its own groups can nest
 * further.
 */
package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.Article;

import java.io.Serializable;
import java.util.ArrayList;

public class AssociatedDataCategory implements Serializable {
  private String name;
  private ArrayList<Article> data;

  public String getName() {
    return name;
  }

  public ArrayList<Article> getData() {
    return data;
  }
}
