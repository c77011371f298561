// Stand-in for Vault (stubs/vault): the economy service, which this project only looks up.
package net.milkbowl.vault.economy;

public interface Economy {
}
