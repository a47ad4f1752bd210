package fr.zenberel.modules.common.config;

/**
 * The client's settings that each module's BuildConfig is generated with.
 */
public final class ClientConfig {
  public enum CustomerType { MOUNTAIN }

  public enum DistanceUnit { METRIC }

  public enum TemperatureUnit { CELSIUS }

  public enum ResortArea { EU }
}
