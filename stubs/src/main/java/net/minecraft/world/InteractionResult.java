// Stand-in for Minecraft's InteractionResult: outcome of a use/interaction.
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success();
    /**
     * Same as SUCCESS here; the game's CONSUME differs in hand swing.
     */
    Success CONSUME = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return this instanceof Success; }

    final class Success implements InteractionResult {}
    final class Fail implements InteractionResult {}
    final class Pass implements InteractionResult {}
    final class TryEmptyHandInteraction implements InteractionResult {}
}
