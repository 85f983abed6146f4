/*
 * Handles the return item in two ways. A plain use inside the realm looks up the player's
 * remembered gate link, checks that the link and its frame still exist in the origin dimension,
 * teleports the player to a safe exit spot there and consumes one item. Using it on a gate's fog
 * block in the realm rebinds the player to that gate's link instead. Both paths read GateLinks and
 * read or write ReturnOrigins per player UUID, and any failure shows an overlay message and
 * returns FAIL.
 */
package jp.obronia;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** The ticket back. In the realm it takes you to the exit of the gate you
 * entered by; used on a gate's fog in the realm it binds to that gate.
 * It does nothing outside the realm. */
public final class ReturnOfuda extends Item {
    public ReturnOfuda(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; all checks and the teleport run on the server side.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp) || !level.dimension().equals(Torii.REALM)) {
            return fail(player, "ofuda_realm_only");
        }
        final GateLinks links = GateLinks.get(sp.level().getServer());
        final GateLinks.Pair pair = ReturnOrigins.get(sp.level().getServer())
                .entrance(player.getUUID(), links);
        // A stored pair is stale if the link registered for its first end is no longer that same
        // pair, so it is refused rather than used.
        if (pair == null || !pair.equals(links.find(pair.first()))) {
            return fail(player, "ofuda_no_gate");
        }
        final GateLinks.End origin = pair.first();
        final ResourceKey<Level> key =
                ResourceKey.create(Registries.DIMENSION, Identifier.parse(origin.dimension()));
        final ServerLevel world = sp.level().getServer().getLevel(key);
        // Missing dimensions and players riding something both fail with the same message.
        if (world == null || player.isPassenger()) {
            return fail(player, "ofuda_no_gate");
        }
        // Loads the origin chunk first so the frame check and exit search below read the gate's
        // actual blocks.
        world.getChunkAt(origin.base());
        if (!Torii.frame(world, origin)) {
            return fail(player, "ofuda_no_gate");
        }
        final Vec3 spot = Torii.safeExit(world, origin);
        if (spot == null) {
            return fail(player, "blocked_exit");
        }
        // Storing the pair here also pins a link that came only from the single-link fallback, so
        // it stays this player's return even if more links appear later.
        ReturnOrigins.get(sp.level().getServer()).remember(player.getUUID(), pair);
        sp.teleport(new TeleportTransition(world, spot, Vec3.ZERO,
                Torii.exitYaw(origin, spot), player.getXRot(),
                TeleportTransition.PLACE_PORTAL_TICKET));
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).shrink(1);
        }
        player.sendOverlayMessage(Component.translatable("message.obronia.ofuda_returned"));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        /* Using it on a gate's fog binds it to that gate. */
        if (level.dimension().equals(Torii.REALM)
                && level.getBlockState(context.getClickedPos()).is(Obronia.FOG)) {
            if (player instanceof ServerPlayer sp) {
                final GateLinks.End end = Torii.containing(sp.level(), context.getClickedPos());
                final GateLinks.Pair pair = end == null ? null
                        : GateLinks.get(sp.level().getServer()).find(end);
                if (pair == null) {
                    return fail(player, "ofuda_no_gate");
                }
                ReturnOrigins.get(sp.level().getServer()).remember(player.getUUID(), pair);
                player.sendOverlayMessage(Component.translatable("message.obronia.ofuda_bound"));
            }
            // On the client, clicking fog reports success without binding; only the server
            // resolves the gate.
            return InteractionResult.SUCCESS;
        }
        // Any other block, or any click outside the realm, behaves like a plain use.
        return use(level, player, context.getHand());
    }

    /**
     * The key names a message under the mod's message prefix.
     */
    private static InteractionResult fail(Player player, String key) {
        player.sendOverlayMessage(Component.translatable("message.obronia." + key));
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, adder, flag);
        adder.accept(Component.translatable("tooltip.obronia.return_ofuda"));
    }
}
