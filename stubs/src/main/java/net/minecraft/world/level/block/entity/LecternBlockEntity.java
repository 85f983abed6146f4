// Stand-in for Minecraft's LecternBlockEntity: the book lying on a lectern.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }

    public boolean hasBook() {
        return !book.isEmpty();
    }

    /**
     * Keeps no page. The game's lectern also resets the open page on a new book and saves that
     * page with it.
     */
    public void setBook(ItemStack book) {
        this.book = book;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (!book.isEmpty()) {
            output.store("Book", ItemStack.CODEC, book);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        book = input.read("Book", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
