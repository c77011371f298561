// Stand-in for a Bukkit server (stubs/bukkit): a world is only its name here.
package org.bukkit;

public class World {
    private final String name;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
