package dev.alrator.entitylod.api;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric entrypoint helper for adapter discovery.
 */
public final class EntityLodApi {

	/** Fabric entrypoint that should contain {@link EntityLodAdapter} implementations. */
	public static final String ENTRYPOINT = "entitylod:adapter";

	private EntityLodApi() {
	}

	/**
	 * Asks the Fabric loader on every call; empty when no mod declares the entrypoint.
	 */
	public static List<EntityLodAdapter> adapters() {
		return FabricLoader.getInstance().getEntrypoints(ENTRYPOINT, EntityLodAdapter.class);
	}
}
