// Stand-in for Minecraft's ParticleOptions: what a particle spawn names (its type).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
