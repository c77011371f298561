// Stand-in for a Bukkit server (stubs/bukkit): a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e);
        }
        // Bukkit also rejects names with characters other than letters, digits, spaces,
        // underscores, dots and hyphens; no such check is made here.
        if (!(data instanceof Map) || ((Map<?, ?>) data).get("name") == null || ((Map<?, ?>) data).get("main") == null
                || ((Map<?, ?>) data).get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        }
        yaml = (Map<?, ?>) data;
    }

    public String getName() {
        return String.valueOf(yaml.get("name")).replace(' ', '_');
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    private List<String> list(String key) {
        List<String> list = new ArrayList<String>();
        // A value that isn't a list gives an empty list here; Bukkit rejects the plugin.yml as
        // having a key of the wrong type.
        if (yaml.get(key) instanceof List) {
            for (Object item : (List<?>) yaml.get(key)) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    /** author first, then authors. */
    public List<String> getAuthors() {
        List<String> authors = new ArrayList<String>();
        if (yaml.get("author") != null) {
            authors.add(String.valueOf(yaml.get("author")));
        }
        authors.addAll(list("authors"));
        return authors;
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    /** Each command by name, with its usage, aliases and other settings. */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Each permission node by name, with its default and other settings. */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    private Map<String, Map<String, Object>> section(String key) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<String, Map<String, Object>>();
        if (yaml.get(key) instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) yaml.get(key)).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<String, Object>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> value : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        values.put(String.valueOf(value.getKey()), value.getValue());
                    }
                }
                result.put(String.valueOf(entry.getKey()), values);
            }
        }
        return Collections.unmodifiableMap(result);
    }
}
