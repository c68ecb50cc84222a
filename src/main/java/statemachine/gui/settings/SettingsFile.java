package statemachine.gui.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import statemachine.gui.AppLog;

/**
 * The GUI's persisted key/value settings: a {@link Properties} file in the user's home folder.
 * Callers {@link #load()} it, get and put values, and {@link #save()} it at once.
 */
public final class SettingsFile {

    private final Properties properties = new Properties();

    private SettingsFile() {}

    /** The settings file, {@code .stm-gui.properties} in the home folder of {@code user.home}. */
    public static Path path() {
        return Paths.get(System.getProperty("user.home"), ".stm-gui.properties");
    }

    /** Reads the settings file; a missing or unreadable file gives empty settings. Never throws. */
    public static SettingsFile load() {
        SettingsFile settings = new SettingsFile();
        Path path = path();
        if (Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                settings.properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                AppLog.log("Could not read settings file " + path + ": " + e.getMessage());
            }
        }
        return settings;
    }

    /** Writes all values to the settings file; a failure is logged, not thrown. */
    public void save() {
        Path path = path();
        try (OutputStream out = Files.newOutputStream(path)) {
            properties.store(out, "stm gui settings");
        } catch (IOException e) {
            AppLog.log("Could not write settings file " + path + ": " + e.getMessage());
        }
    }

    /** The stored string, or {@code def} (which may be null) when the key is absent. */
    public String getString(String key, String def) {
        return properties.getProperty(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        String value = properties.getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public int getInt(String key, int def) {
        String value = properties.getProperty(key);
        return value == null ? def : Integer.parseInt(value.trim());
    }

    public double getDouble(String key, double def) {
        String value = properties.getProperty(key);
        return value == null ? def : Double.parseDouble(value.trim());
    }

    public void putString(String key, String value) {
        properties.setProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        properties.setProperty(key, Boolean.toString(value));
    }

    public void putInt(String key, int value) {
        properties.setProperty(key, Integer.toString(value));
    }

    public void putDouble(String key, double value) {
        properties.setProperty(key, Double.toString(value));
    }

    public void remove(String key) {
        properties.remove(key);
    }
}
