package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.MoonPhase;

/** Client-only presentation values for the Orochi moon event. */
public final class OrochiSky {
    public static final float ELEVATION = 26f;

    public static final float MOON_SIZE = 34f;

    private OrochiSky() {
    }

    /** Forces a full moon at a fixed angle during the event. */
    public static void configure(SkyRenderState state, boolean moonEvent) {
        if (moonEvent) {
            state.moonAngle = 0f;
            state.moonPhase = MoonPhase.FULL_MOON;
        }
    }

    public static void pose(PoseStack pose) {
        pose.rotateDegrees(Axis.YP, 90f);
        pose.rotateDegrees(Axis.XP, 64f);
    }

    /** Moon events use a fixed moon size. */
    public static float size(float moonSize, boolean moonEvent) {
        return moonEvent ? MOON_SIZE : moonSize;
    }
}
