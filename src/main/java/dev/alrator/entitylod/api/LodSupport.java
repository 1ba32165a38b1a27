package dev.alrator.entitylod.api;

/** Capability declaration for an adapter candidate. */
public enum LodSupport {
	/** Never reduce detail for this entity. */
	FORCE_FULL,
	/** Allow reduced detail, but no impostor replacement. */
	REDUCED_ONLY,
	/** Impostor replacement is permitted. */
	IMPOSTOR
}
