// Stand-in for Minecraft's BossEvent: a boss bar's name, progress, colour and visibility.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void setProgress(float progress) { this.progress = progress; }

    public enum BossBarColor { BLUE, RED, GREEN, YELLOW, PURPLE }

    public enum BossBarOverlay { PROGRESS }
}
