package dev.alrator.entitylod.api;

/** Core LOD tiers exposed to adapters. */
public enum LodTier {
	/**
	 * Declared from full detail down to the farthest impostor.
	 */
	FULL,
	REDUCED,
	IMPOSTOR,
	FAR_IMPOSTOR
}
