// Stand-in for NeoForge 21.1's IKeyConflictContext (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
