// Stand-in for a Bukkit server (stubs/bukkit): Bukkit's YAML configuration, read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException e) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit reports this through its logger at severe level; this stub prints to standard
            // error instead.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("Cannot load configuration: " + e);
        }
        return config;
    }

    @Override
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        Object data;
        try {
            // Any runtime failure of the parser is wrapped here, whereas Bukkit wraps only
            // snakeyaml's YAMLException.
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Invalid YAML", e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("The top level is not a map", null);
        }
        map.clear();
        if (data != null) {
            fill(this, (Map<?, ?>) data);
        }
    }

    /** Nested maps become sections, and every key is read back as a string. */
    private static void fill(ConfigurationSection section, Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) value);
                value = child;
            }
            if (value != null) {
                section.set(String.valueOf(entry.getKey()), value);
            }
        }
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            result.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return result;
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored here; Bukkit's save throws an IOException when the
            // parent folders can't be made.
            file.getParentFile().mkdirs();
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> data = toMap(this);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(data.isEmpty() ? "" : new Yaml(options).dump(data));
        }
    }
}
