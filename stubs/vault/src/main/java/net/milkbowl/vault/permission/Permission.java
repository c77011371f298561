// Stand-in for Vault (stubs/vault): the permission service, which this project only looks up.
package net.milkbowl.vault.permission;

public abstract class Permission {
}
