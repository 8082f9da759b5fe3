package config;

/**
 * Holds the app's configuration; MainActivity only declares a field of this type.
 */
public class ConfigHolder {
}
