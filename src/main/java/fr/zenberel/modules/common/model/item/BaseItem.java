package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/**
 * An item as the CMS sends it.
 */
public class BaseItem implements Serializable {
  private String name;

  public String getName() {
    return name;
  }
}
