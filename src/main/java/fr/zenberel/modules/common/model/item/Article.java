/*
 * Holds an article as parsed from JSON by Gson: its associated article groups, an optional
 * position and GeoJSON shape, and its pictures and image URLs. Fields missing from the JSON stay
 * null. It is Serializable through BaseItem, so it can travel in a fragment's arguments.
 */
package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.DisplayMode;

import java.util.ArrayList;
import java.util.List;

public class Article extends BaseItem {
  private ArrayList<AssociatedDataCategory> associatedArticles;
  private DisplayMode associatedArticleDisplayMode;
  private String associatedArticleSectionTitle;
  private Double latitude;
  private Double longitude;
  private String geoJson;
  private List<ArticlePicture> pictures;
  private String imageURL;
  private Integer rankingValue;
  private String placeholderUrl;

  public ArrayList<AssociatedDataCategory> getAssociatedArticles() {
    return associatedArticles;
  }

  public DisplayMode getAssociatedArticleDisplayMode() {
    return associatedArticleDisplayMode;
  }

  public String getAssociatedArticleSectionTitle() {
    return associatedArticleSectionTitle;
  }

  /**
   * Both coordinates must be present; a value of 0.0 still counts as a position.
   */
  public boolean hasPosition() {
    return latitude != null && longitude != null;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public String getGeoJson() {
    return geoJson;
  }

  /**
   * May be null when the JSON has no pictures; CollectionUtils.hasItems covers both the null and
   * the empty case.
   */
  public List<ArticlePicture> getPictures() {
    return pictures;
  }

  public String getImageURL() {
    return imageURL;
  }

  public Integer getRankingValue() {
    return rankingValue;
  }

  public String getPlaceholderUrl() {
    return placeholderUrl;
  }
}
