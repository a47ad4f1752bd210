/*
 * Turns one configuration source's JSON into typed settings when constructed: whether speed is
 * displayed and which categories are visible.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one SKI_PLUS source of the app's configuration.
 */
public class SkiPlusConfiguration {
  public enum Category { CHALLENGE }

  private final boolean displaySpeed;
  private final List<Category> visibleCategories = new ArrayList<>();

  public SkiPlusConfiguration(JsonObject source) {
    // A missing "displaySpeed" key makes get return null and this call throw.
    displaySpeed = source.get("displaySpeed").getAsBoolean();
    for (JsonElement category : source.getAsJsonArray("visibleCategories")) {
      // Names must match the enum exactly: ["CHALLENGE"] gives [CHALLENGE], while any other name
      // makes valueOf throw an IllegalArgumentException.
      visibleCategories.add(Category.valueOf(category.getAsString()));
    }
  }

  public boolean shouldDisplaySpeed() {
    return displaySpeed;
  }

  public List<Category> getVisibleCategories() {
    // Returns the internal list itself, not a copy.
    return visibleCategories;
  }
}
