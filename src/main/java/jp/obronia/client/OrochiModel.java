/*
 * Builds and animates the Orochi model in one of two forms chosen by the constructor flag: the
 * coiled living body with its eight tails, roof, moss, trees and back scutes, or a single head on
 * a 48-segment neck. The static bodyLayer and headLayer builders create part trees whose child
 * names the constructor then looks up, so names and counts must stay in step between them.
 * Positions are written in block units and converted to model pixels by negating x, multiplying by
 * 16 and flipping y around 24. Each frame, setupAnim reads OrochiRenderState: body mode swings the
 * tails, and head mode lays every neck segment between two sampled neck points and drives face
 * sway, jaw, eyes and tongue.
 */
package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import jp.obronia.Obronia;
import jp.obronia.OrochiGeometry;
import jp.obronia.OrochiLivingGeometry;
import jp.obronia.OrochiNeckGeometry;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.phys.Vec3;

/**
 * Model of the Orochi, built either as the coiled body with its eight tails
 * or as a single head on its segmented neck.
 */
public final class OrochiModel extends EntityModel<OrochiRenderState> {
    public static final ModelLayerLocation BODY = new ModelLayerLocation(Obronia.id("orochi"), "body");
    public static final ModelLayerLocation HEAD = new ModelLayerLocation(Obronia.id("orochi"), "head");

    /**
     * Must hold 48 entries to match the 48 "neck" children from headLayer and the 48.0 divisor in
     * setupAnim.
     */
    private final ModelPart[] neck = new ModelPart[48];
    /**
     * Eight entries, matching the eight "tail" roots that bodyLayer adds under livingBody.
     */
    private final ModelPart[] tails = new ModelPart[8];
    /**
     * This and the next three fields are null in body mode; setupAnim returns before it reaches
     * them.
     */
    private final ModelPart face;
    private final ModelPart jaw;
    private final ModelPart tongue;
    private final ModelPart gape;
    /**
     * Index i pairs roundEye i with closedEye i, in the order of the side loop in headLayer.
     */
    private final ModelPart[] eyes = new ModelPart[2];
    private final ModelPart[] lids = new ModelPart[2];
    private final boolean head;
    /**
     * Computed once from the root in the constructor and handed to OrochiSurface on every
     * drawSurface call.
     */
    private final Map<String, ModelPart[]> surfaceVisibility;

    /**
     * The head flag must match the layer the root was baked from, because each branch fetches
     * children by the names only that layer creates.
     */
    public OrochiModel(ModelPart root, boolean head) {
        super(root);
        OrochiMeshes.prepare(head);
        OrochiMeshes.refine(root);
        surfaceVisibility = OrochiSurface.visibility(root);
        this.head = head;
        if (head) {
            for (int index = 0; index < neck.length; index++) {
                neck[index] = root.getChild("neck" + index);
            }
            face = root.getChild("face");
            jaw = face.getChild("jaw");
            tongue = face.getChild("tongue");
            gape = face.getChild("gape");
            for (int index = 0; index < eyes.length; index++) {
                eyes[index] = face.getChild("roundEye" + index);
                lids[index] = face.getChild("closedEye" + index);
            }
        } else {
            face = null;
            jaw = null;
            tongue = null;
            gape = null;
            for (int index = 0; index < tails.length; index++) {
                // Tails sit under livingBody rather than the root, as bodyLayer attaches each tail
                // root to that part.
                tails[index] = root.getChild("livingBody").getChild("tail" + index);
            }
        }
    }

    /**
     * Draws through OrochiSurface with this model's root and the visibility map built in the
     * constructor.
     */
    public void drawSurface(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int tint) {
        OrochiSurface.draw(root(), surfaceVisibility, pose, consumer, light, overlay, tint);
    }

    /**
     * Adds a 32-pixel cube centred on its pivot and scaled by half of each size, so a size of 1
     * spans 16 pixels, one block. The texture index picks a 256-pixel tile in a four-column grid:
     * index 6 gives u 512 and v 256. The pivot converts block units to pixels, so y 1 becomes 24 -
     * 16 = 8. The definition is returned so that rotate can copy it.
     */
    private static PartDefinition box(
        PartDefinition parent,
        String name,
        int texture,
        float x,
        float y,
        float z,
        float width,
        float height,
        float length
    ) {
        return parent.addOrReplaceChild(name,
            CubeListBuilder.create()
                .texOffs((texture % 4) * 256, (texture / 4) * 256)
                .addBox(-16, -16, -16, 32, 32, 32),
            new PartPose(
                -x * 16, 24 - y * 16, z * 16, 0, 0, 0,
                width * 0.5f, height * 0.5f, length * 0.5f
            ));
    }

    /**
     * Replaces the named child with a copy of source whose yaw and roll are set; position, pitch
     * and scale are kept. Callers pass the same name, so the copy overwrites the box they have
     * just added.
     */
    private static void rotate(PartDefinition parent, String name, PartDefinition source, float yaw, float roll) {
        parent.addOrReplaceChild(name, source.transformed(old -> new PartPose(
            old.x(), old.y(), old.z(), old.xRot(), yaw, roll, old.xScale(), old.yScale(), old.zScale())));
    }

    /**
     * Places a tube piece at the midpoint of start and end and aims it along their difference. A
     * direction straight down, (0, -1, 0), gives pitch atan2(0, 1) = 0, and a horizontal one gives
     * pi/2. A direction along +z gives yaw 0. The tube uses 90% of width and height, while scutes
     * use the full size.
     */
    private static void section(
        PartDefinition parent,
        String name,
        Vec3 start,
        Vec3 end,
        double width,
        double height,
        int sides,
        int order
    ) {
        Vec3 center = start.add(end).scale(0.5);
        Vec3 direction = end.subtract(start);
        // The piece is 0.4 longer than the distance between its two points.
        float length = (float) direction.length() + 0.4f;
        PartDefinition part = parent.addOrReplaceChild(name, CubeListBuilder.create(), new PartPose(
            -(float) center.x * 16,
            (float) (24 - center.y * 16),
            (float) center.z * 16,
            (float) Math.atan2(direction.horizontalDistance(), -direction.y),
            (float) Math.atan2(-direction.x, direction.z),
            0, 1, 1, 1
        ));
        OrochiMeshes.tube(part, name, (float) width * 0.9f, (float) height * 0.9f, length, sides, order, true);
        // Scutes go on every second coil section and every fourth other section: order 6 gets them
        // as a coil but not as a tail segment.
        int interval = name.startsWith("coil") ? 2 : 4;
        if (order % interval == 0) {
            OrochiMeshes.scutes(part, name, (float) width, (float) height, length, order, name.startsWith("coil") ? 6 : 3);
        }
    }

    /**
     * Every body part hangs under livingBody, which is lowered 8.4 pixels and scaled by the
     * OrochiLivingGeometry factors. The 1024 by 512 sheet holds the eight 256-pixel tiles that box
     * indices 0 to 7 address.
     */
    public static LayerDefinition bodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition living = root.addOrReplaceChild("livingBody", CubeListBuilder.create(), new PartPose(
            0, -8.400001f, 0, 0, 0, 0, OrochiLivingGeometry.X, OrochiLivingGeometry.Y,
            OrochiLivingGeometry.Z
        ));

        // Section i runs from progress i/96 to (i+1)/96, so each coil section starts where the one
        // before it ends.
        for (int index = 0; index < 96; index++) {
            double progress = index / 96.0;
            section(living, "coil" + index,
                OrochiLivingGeometry.coil(progress),
                OrochiLivingGeometry.coil((index + 1) / 96.0),
                OrochiLivingGeometry.width(progress), OrochiLivingGeometry.depth(progress), 12, index);
        }
        for (int tail = 0; tail < 8; tail++) {
            // An empty root at zero pose for each tail, so setupAnim can turn the whole tail
            // through tails[tail].
            PartDefinition tailRoot = living.addOrReplaceChild("tail" + tail, CubeListBuilder.create(), PartPose.ZERO);
            for (int index = 0; index < 32; index++) {
                double progress = index / 32.0;
                // Twice the tail radius serves as width, and 0.9 of it as height.
                double radius = OrochiGeometry.tailRadius(progress) * 2.0;
                section(tailRoot, "segment" + tail + "_" + index,
                    OrochiGeometry.tail(tail, progress),
                    OrochiGeometry.tail(tail, (index + 1) / 32.0),
                    radius, radius * 0.9, 10, index);
            }
        }
        // Seventeen boxes trace a circle of radius 9: ridge 0 spans 18 blocks across, and ridge ±8
        // spans 2·sqrt(17), about 8.25. Each box rises from y 8 to a peak between 10.25 and 10.9,
        // and z runs from 0 to 16.
        for (int ridge = -8; ridge <= 8; ridge++) {
            float span = (float) Math.sqrt(81 - ridge * ridge);
            float peak = 10.25f + 0.65f * (0.5f + 0.5f * (float) Math.sin(ridge * 1.7));
            box(living, "roof" + ridge, 0, 0, (8f + peak) / 2f, ridge + 8f, span * 2f, peak - 8f, 1.2f);
        }
        // Vines alternate sides along the coil: even indices move +0.36 of the width and -0.25 of
        // the depth, and odd indices take the opposite signs. All are raised by 1, and lengths
        // cycle from 2.4 to 5.0 in steps of 0.65.
        for (int index = 0; index < 56; index++) {
            double progress = index / 56.0;
            Vec3 crest = OrochiLivingGeometry.coil(progress);
            OrochiMeshes.vine(
                living,
                "bodyMoss" + index,
                crest.add(
                    (index % 2 == 0 ? 1 : -1) * OrochiLivingGeometry.width(progress) * 0.36,
                    1.0,
                    (index % 2 == 0 ? -1 : 1) * OrochiLivingGeometry.depth(progress) * 0.25
                ),
                2.4f + (index % 5) * 0.65f,
                index + 63);
        }
        // The counter advances for skipped points too, so part names keep the forest index.
        int treeIndex = 0;
        for (Vec3 rootPoint : OrochiGeometry.forest()) {
            int tree = treeIndex++;
            // Every third forest point is left without a tree.
            if (tree % 3 == 0) {
                continue;
            }
            float x = (float) rootPoint.x;
            float y = (float) rootPoint.y - 0.8f;
            float z = (float) rootPoint.z;
            // Trunk heights cycle 4, 4.8, 5.6, 6.4. The box is centred at half height, so its base
            // sits at y.
            float trunk = 4f + (tree % 4) * 0.8f;
            box(living, "trunk" + tree, 6, x, y + trunk * 0.5f, z, 0.55f, trunk, 0.55f);
            // Five leaf masses shrink from 3 to 0.92 wide and climb evenly from y + 1 to the trunk
            // top (mass 4 gives y + trunk). Because tree % 3 is 1 or 2 here, the sideways offset
            // is 0 or 0.13.
            for (int mass = 0; mass < 5; mass++) {
                float crown = 3f - mass * 0.52f;
                box(living, "leaves" + tree + "_" + mass, (mass % 2 == 0 ? 2 : 0),
                    x + (tree % 3 - 1) * 0.13f, y + 1f + mass * (trunk - 1f) / 4f, z, crown, 1f, crown);
            }
        }
        // Each scute's angle advances 2.399963 radians, scattering 24 scutes around (0, 8) on
        // radii 5.2, 6.3 and 7.4. Texture 1 is used when the index is a multiple of 8, texture 7
        // for other multiples of 3, and texture 0 otherwise. The following rotate call then yaws
        // each scute by its own angle.
        for (int index = 0; index < 24; index++) {
            double angle = index * 2.399963;
            float radius = 5.2f + (index % 3) * 1.1f;
            float xb = (float) Math.cos(angle) * radius;
            float zb = 8f + (float) Math.sin(angle) * radius;
            PartDefinition scute = box(living, "backScute" + index, index % 8 == 0 ? 1 : index % 3 == 0 ? 7 : 0,
                xb, 10.75f, zb, 1.2f + (index % 3) * 0.35f, 0.42f, 0.9f);
            rotate(living, "backScute" + index, scute, (float) angle, 0);
        }
        return LayerDefinition.create(mesh, 1024, 512);
    }

    /**
     * Neck segments are built at zero pose with unit-length tubes; setupAnim positions, aims and
     * stretches them every frame. Scutes go on every fourth segment, crests on every sixth, and a
     * pair of moss vines on segments 0, 8, 16, 24, 32 and 40.
     */
    public static LayerDefinition headLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        for (int index = 0; index < 48; index++) {
            PartDefinition segment = root.addOrReplaceChild("neck" + index, CubeListBuilder.create(), PartPose.ZERO);
            OrochiMeshes.tube(segment, "neck" + index, 2.7f, 2.43f, 1f, 12, index, true);
            if (index % 4 == 0) OrochiMeshes.scutes(segment, "neck" + index, 3f, 2.7f, 1f, index, 3);
            if (index % 6 == 0) OrochiMeshes.crest(segment, "dorsalCrest" + index);
            if (index % 8 == 0) {
                for (int side = -1; side <= 1; side += 2) {
                    OrochiMeshes.vine(segment, "neckMoss" + index + "_" + side,
                        new Vec3(side * 1.1, 0.3, 0.75), 1.1f + (index % 4) * 0.3f, index + side * 17);
                }
            }
        }

        PartDefinition face = root.addOrReplaceChild("face", CubeListBuilder.create(), PartPose.ZERO);
        OrochiMeshes.ellipsoid(face, "nape", 0, 0, 1.9f, 1.1f, 2.9f, 2.2f, 2.6f, 4, 10);
        OrochiMeshes.ellipsoid(face, "skull", 0, 0, 2.9f, 0.55f, 3.6f, 2.2f, 3.4f, 5, 12);
        OrochiMeshes.ellipsoid(face, "cheeks", 7, 0, 2.35f, -0.15f, 4.1f, 1.35f, 2.9f, 3, 12);
        OrochiMeshes.ellipsoid(face, "crown", 0, 0, 3.65f, 0.55f, 2.8f, 0.8f, 2.4f, 3, 10);
        OrochiMeshes.ellipsoid(face, "snout", 0, 0, 2.4f, -2.1f, 3.4f, 1.1f, 2.8f, 4, 12);
        OrochiMeshes.ellipsoid(face, "nose", 7, 0, 2.25f, -3.35f, 2.6f, 0.75f, 0.8f, 3, 10);
        OrochiMeshes.ellipsoid(face, "mouth", 2, 0, 1.52f, -1.2f, 3.25f, 0.3f, 3.6f, 3, 12);
        OrochiMeshes.ellipsoid(face, "gape", 2, 0, 1.0f, -1.6f, 3.05f, 1.5f, 2.8f, 3, 12);

        // The jaw is a separate child so setupAnim can open it through its xRot alone.
        PartDefinition jaw = face.addOrReplaceChild("jaw", CubeListBuilder.create(), PartPose.ZERO);
        OrochiMeshes.ellipsoid(jaw, "bone", 0, 0, 1.12f, -1.4f, 3.3f, 0.48f, 3.5f, 4, 12);
        OrochiMeshes.ellipsoid(jaw, "chin", 7, 0, 0.95f, -2.1f, 2.6f, 0.35f, 1.7f, 3, 10);
        box(jaw, "gum", 1, 0, 1.25f, -1.5f, 2.65f, 0.16f, 2.8f);

        PartDefinition tongue = face.addOrReplaceChild("tongue", CubeListBuilder.create(), PartPose.ZERO);
        box(tongue, "stem", 4, 0, 1.4f, -3.65f, 0.18f, 0.07f, 1.25f);
        for (int side = -1; side <= 1; side += 2) {
            // The forks are posed directly in pixels. Their y of about 1.6 equals the stem's 1.4
            // blocks converted (24 - 22.4), and their x of ∓3.04 pixels is 0.19 blocks. Tile (0,
            // 256) is texture index 4, the same as the stem, and yaw ±0.45 spreads the two forks
            // apart.
            tongue.addOrReplaceChild("fork" + side,
                CubeListBuilder.create().texOffs(0, 256).addBox(-16, -16, -16, 32, 32, 32),
                new PartPose(-side * 0.19f * 16, 1.6000004f, -71.68f, 0, side * 0.45f, 0, 0.055f, 0.035f, 0.43f));
        }
        // Each pass mirrors one side through the sign of side: orbit, two rolled brow boxes,
        // nostril, three fangs (the first 1.35 long, the rest 0.65) and four labial scales.
        for (int side = -1; side <= 1; side += 2) {
            OrochiMeshes.ellipsoid(face, "orbit" + side, 0, side * 1.3f, 2.95f, -1.45f, 1.35f, 1.25f, 1.25f, 3, 10);
            PartDefinition browRidge = box(face, "brow" + side, 0, side * 1.65f, 3.58f, -1.3f, 0.65f, 0.3f, 1.9f);
            rotate(face, "brow" + side, browRidge, 0, side * 0.13f);
            PartDefinition cavity = box(face, "browFront" + side, 0, side * 1.55f, 3.58f, -2.05f, 1.05f, 0.22f, 0.55f);
            rotate(face, "browFront" + side, cavity, 0, side * 0.14f);
            OrochiMeshes.ellipsoid(face, "nostril" + side, 2, side * 0.83f, 2.6f, -3.42f, 0.23f, 0.18f, 0.08f, 2, 6);
            for (int fang = 0; fang < 3; fang++) {
                OrochiMeshes.fang(face, "fang" + side + "_" + fang,
                    side * (1.1f + fang * 0.05f), 1.5f, -3.05f + fang * 0.95f, fang == 0 ? 1.35f : 0.65f);
            }
            for (int lip = 0; lip < 4; lip++) {
                OrochiMeshes.ellipsoid(face, "labial" + side + "_" + lip, 7, side * (1.33f + lip * 0.08f),
                    1.8f, -2.65f + lip * 0.58f, 0.22f, 0.35f, 0.45f, 2, 6);
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int scale = 0; scale < 6; scale++) {
                // Scales 0 and 3 take texture 7; the others take texture 0.
                PartDefinition headScute = box(face, "headScute" + side + "_" + scale, scale % 3 == 0 ? 7 : 0,
                    side * (1.27f + scale * 0.045f), 3.42f + (scale % 2) * 0.22f, 1.1f - scale * 0.5f,
                    0.72f, 0.28f, 0.83f);
                rotate(face, "headScute" + side + "_" + scale, headScute, side * 0.19f, side * 0.12f);
            }
            OrochiMeshes.horn(face, "horn" + side, new Vec3[] {
                new Vec3(side * 1.05, 4.0, 0.55), new Vec3(side * 1.5, 4.95, 0.85),
                new Vec3(side * 1.75, 5.75, 1.65),
            }, new float[] {0.31f, 0.22f, 0.035f});
            OrochiMeshes.horn(face, "hornBranch" + side, new Vec3[] {
                new Vec3(side * 1.4, 4.75, 0.8), new Vec3(side * 2.15, 5.3, 0.28),
                new Vec3(side * 2.4, 5.65, 0.18),
            }, new float[] {0.2f, 0.11f, 0.025f});
            for (int strand = 0; strand < 6; strand++) {
                OrochiMeshes.vine(face, "hangingMoss" + side + "_" + strand,
                    new Vec3(side * (1.55 + strand * 0.045), 2.35, -1.1 + strand * 0.53),
                    1.6f + strand * 0.26f, strand + side * 9);
            }
        }
        for (int scale = 0; scale < 3; scale++) {
            box(face, "crownScute" + scale, 0, 0, 4.04f, scale * 0.6f - 0.3f, 0.85f, 0.35f, 0.95f);
        }
        for (float fang : new float[] {-0.7f, -0.25f, 0.25f, 0.7f}) {
            // The names come from the float's string form, such as "frontTooth-0.7".
            OrochiMeshes.fang(face, "frontTooth" + fang, fang, 1.66f, -3.35f, 0.38f);
        }

        for (int side = 0; side < 2; side++) {
            float x = side == 0 ? -1.85f : 1.85f, y = 3.04f, z = -1.95f;
            // Each eye is turned a quarter of a half-turn outward, mirrored per side.
            float yaw = (side == 0 ? -1 : 1) * (float) Math.PI / 4f;
            // The eye and its lid share the same pose, so the lid sits exactly over the eye;
            // setupAnim chooses which one shows.
            PartDefinition eye = face.addOrReplaceChild("roundEye" + side, CubeListBuilder.create(),
                new PartPose(-x * 16, 24 - y * 16, z * 16, 0, yaw, 0, 1, 1, 1));
            OrochiMeshes.ellipsoid(eye, "globe" + side, 3, 0, 1.5f, 0, 1.0f, 1.0f, 0.42f, 6, 12);
            // These children are positioned in the eye's own turned frame, not the face's frame.
            box(eye, "redCentre", 4, 0, 1.5f, -0.23f, 0.25f, 0.44f, 0.07f);
            box(eye, "spark", 5, -0.15f, 1.7f, -0.27f, 0.1f, 0.11f, 0.025f);
            PartDefinition lid = face.addOrReplaceChild("closedEye" + side, CubeListBuilder.create(),
                new PartPose(-x * 16, 24 - y * 16, z * 16, 0, yaw, 0, 1, 1, 1));
            box(lid, "slit", 2, 0, 1.5f, -0.19f, 0.82f, 0.055f, 0.03f);
        }
        return LayerDefinition.create(mesh, 1024, 512);
    }

    /**
     * Samples the neck curve at progress 0 to 1, driven by the anchor and by the time, head index,
     * drink and windup values from the state.
     */
    private Vec3 neckPoint(OrochiRenderState state, Vec3 anchor, double progress) {
        return OrochiNeckGeometry.point(
            state.ageInTicks, state.headIndex, state.drink, state.windup, anchor, progress);
    }

    @Override
    public void setupAnim(OrochiRenderState state) {
        super.setupAnim(state);
        // Body mode only turns each tail root from time and body phase, then returns.
        if (!head) {
            for (int index = 0; index < tails.length; index++) {
                tails[index].yRot = OrochiLivingGeometry.tailYaw(
                    index,
                    state.ageInTicks,
                    state.bodyPhase
                );
                tails[index].xRot = OrochiLivingGeometry.tailPitch(index, state.ageInTicks);
            }
            return;
        }
        Vec3 anchor = new Vec3(state.anchorX, state.anchorY, state.anchorZ);
        // Segment i spans the samples at i/48 and (i+1)/48. The unit tube is stretched through
        // yScale to that distance plus 0.18, thickened by the neck scale at its start, and aimed
        // with the same pitch and yaw formulas as section.
        for (int index = 0; index < neck.length; index++) {
            double start = index / 48.0;
            Vec3 first = neckPoint(state, anchor, start);
            Vec3 second = neckPoint(state, anchor, (index + 1) / 48.0);
            Vec3 mid = first.add(second).scale(0.5);
            Vec3 direction = second.subtract(first);
            ModelPart part = neck[index];
            part.x = -(float) mid.x * 16;
            part.y = (float) (24 - mid.y * 16);
            part.z = (float) mid.z * 16;
            part.yScale = (float) direction.length() + 0.18f;
            part.xScale = part.zScale = (float) OrochiNeckGeometry.scale(start);
            part.xRot = (float) Math.atan2(direction.horizontalDistance(), -direction.y);
            part.yRot = (float) Math.atan2(-direction.x, direction.z);
        }

        // Each head index shifts the phase by 1.13, so the heads sway out of step.
        double personal = state.ageInTicks * 0.026 + state.headIndex * 1.13;
        // While drinking, the sway stops: yaw is held at 0 and pitch at 0.08.
        face.yRot = state.drink == 0 ? (float) Math.sin(personal * 0.6) * 0.22f : 0f;
        face.xRot = state.drink == 0 ? (float) Math.sin(personal * 0.73) * 0.07f : 0.08f;
        if (state.drink == 0 && state.windup > 0) {
            // With windup 40 the term is sin 0 = 0, at 20 it is sin(pi/2) = 1, and near 0 it falls
            // back toward 0. Role 3 dips the head further (-0.2 against -0.12).
            float lunge = (float) Math.sin((40 - state.windup) / 40.0 * Math.PI);
            face.xRot += lunge * (state.headRole == 3 ? -0.2f : -0.12f);
        }

        // The checks run in order: drinking gives a small ±0.035 chew, then windup (0.52 for role
        // 3, 0.4 otherwise), then recovery (0.32 + r/20·0.2, so 10 gives 0.42 and 20 gives 0.52),
        // then idle at 0.32 ± 0.02.
        float opening = state.drink != 0
            ? (float) Math.sin(state.ageInTicks * 0.8) * 0.035f
            : state.windup > 0 ? state.headRole == 3 ? 0.52f : 0.4f
            : state.recovery > 0 ? 0.32f + state.recovery / 20f * 0.2f
            : 0.32f + (float) Math.sin(personal * 0.6) * 0.02f;
        jaw.xRot = opening;
        // Any nonzero drink counts as the open maw: the gape is hidden and the eyes are squashed
        // to half height. The lids stay hidden in every case.
        boolean maw = state.drink != 0;
        gape.visible = !maw;
        for (int index = 0; index < eyes.length; index++) {
            eyes[index].visible = true;
            eyes[index].yScale = maw ? 0.5f : 1f;
            lids[index].visible = false;
        }
        // The tongue shows for negative drink and for values above 12; drink from 1 to 12 hides
        // it.
        tongue.visible = state.drink < 0 || state.drink > 12;
        // Subtracts 0 to 11 pixels from the current z, flicking the tongue toward the snout at
        // negative z, in step with the small pitch wobble below.
        tongue.z -= (float) (0.5 + 0.5 * Math.sin(state.ageInTicks * 0.95)) * 11f;
        tongue.xRot = (float) Math.sin(state.ageInTicks * 0.95) * 0.025f;
    }
}
