/*
 * A crop block whose seed item is the cucumber.
 */
package jp.obronia;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CucumberCrop extends CropBlock {
    public CucumberCrop(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // This item is the one the crop block treats as its seed.
        return Obronia.CUCUMBER;
    }
}
