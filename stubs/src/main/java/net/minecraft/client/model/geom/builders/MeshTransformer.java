// Stand-in for Minecraft's MeshTransformer: rewrites a mesh, e.g. scaling it about the feet.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

@FunctionalInterface
public interface MeshTransformer {
    MeshDefinition apply(MeshDefinition mesh);

    static MeshTransformer scaling(float scale) {
        return mesh -> mesh.transformed(pose -> new PartPose(pose.x(), pose.y() + 24f * (1 - scale), pose.z(),
            pose.xRot(), pose.yRot(), pose.zRot(), pose.xScale() * scale, pose.yScale() * scale, pose.zScale() * scale));
    }
}
