// Bukkit stand-in.
package org.bukkit.entity;

/**
 * Bukkit returns a ProjectileSource here.
 */
public interface Projectile extends Entity { Entity getShooter(); }
