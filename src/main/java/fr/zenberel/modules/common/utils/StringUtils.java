/*
 * toUpperCaseFirstLetter turns "ski" into "Ski" and returns null or "" unchanged; the upper-casing
 * follows the default locale.
 */
package fr.zenberel.modules.common.utils;

public class StringUtils {
  public static boolean hasLength(String string) {
    return string != null && !string.isEmpty();
  }

  public static String toUpperCaseFirstLetter(String string) {
    return hasLength(string) ? string.substring(0, 1).toUpperCase() + string.substring(1) : string;
  }
}
