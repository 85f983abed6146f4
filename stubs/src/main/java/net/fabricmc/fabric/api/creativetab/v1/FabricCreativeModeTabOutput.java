// Stand-in for Fabric's FabricCreativeModeTabOutput: collects the entries listeners put in a tab.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ItemLike;

public class FabricCreativeModeTabOutput {
    private final List<ItemLike> entries = new ArrayList<>();

    public void accept(ItemLike item) {
        entries.add(item);
    }
}
