// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players that see it and its visibility.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        player.bossEvents.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.bossEvents.remove(this);
    }

    public void removeAllPlayers() { List.copyOf(players).forEach(this::removePlayer); }

    public boolean isVisible() { return visible; }

    /**
     * Only stores the flag, where the game also sends show or hide packets to the players.
     */
    public void setVisible(boolean visible) { this.visible = visible; }
}
