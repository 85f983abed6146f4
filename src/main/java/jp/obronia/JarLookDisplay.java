/*
 * Every 10 server ticks, casts a 5-block look ray for each online player and shows the targeted
 * jar's status in the overlay. The displaying set records who is currently shown a status, so that
 * an empty message is sent only once when they look away.
 */
package jp.obronia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class JarLookDisplay {
    private static final Set<UUID> displaying = new HashSet<>();

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 10 != 0) return;

        // 10 tick ごとに各プレイヤーの視線先の甕を調べる。
        Set<UUID> active = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            active.add(id);
            // The ray ignores fluids, so a jar behind water can still be targeted.
            HitResult hit = player.pick(5.0, 0.0F, false);
            if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult block
                    && player.level().getBlockEntity(block.getBlockPos()) instanceof JarBlockEntity jar) {
                player.sendOverlayMessage(jar.status());
                displaying.add(id);
            } else if (displaying.remove(id)) {
                // 対象から視線を外したときのみ空メッセージを 1 回送信し、無関係な存在する Action Bar を継続的に上書きしない。
                player.sendOverlayMessage(Component.empty());
            }
        }
        // ログアウトしたプレイヤーを保持し続けないよう、在籍中の UUID 集合と積集合を取る。
        displaying.retainAll(active);
    }
}
