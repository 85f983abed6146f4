/*
 * Defines the oni's cube mesh and poses it each frame from an OniRenderState. layer(boolean)
 * builds the part tree: a head with hair, horns, brows, fangs and nose; a body with pants and
 * belt; two arms, with a studded club hung from the right one; and two legs. The lord flag swaps
 * some face parts and adds others before the whole mesh is scaled. The constructor looks up the
 * six top-level parts by the names layer uses, so a rename must be made in both places. setupAnim
 * then overwrites rotations of those six parts, and in the seated pose also their positions and
 * scales.
 */
package jp.obronia.client;

import jp.obronia.Obronia;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class OniModel extends EntityModel<OniRenderState> {
	/**
	 * Key for the baked layer; OniRenderer passes it to bakeLayer to get the root part.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("oni"), "main");

	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart leftArm;
	private final ModelPart rightArm;
	private final ModelPart leftLeg;
	private final ModelPart rightLeg;

	/**
	 * Each name must exist in the baked tree. Face parts, clothing and the club are not kept as
	 * fields; they move with whichever of these parts they are children of.
	 */
	public OniModel(final ModelPart root_) {
		super(root_);
		this.body = root_.getChild("body");
		this.head = root_.getChild("head");
		this.leftArm = root_.getChild("left_arm");
		this.rightArm = root_.getChild("right_arm");
		this.leftLeg = root_.getChild("left_leg");
		this.rightLeg = root_.getChild("right_leg");
	}

	public static LayerDefinition layer() {
		return layer(false);
	}

	public static LayerDefinition layer(final boolean lord) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The head's pivot is 14 units above the root origin, and its box rises 11 units from
		// there, so xRot and yRot turn it about its base.
		PartDefinition head = root.addOrReplaceChild(
				"head",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-8.0F, -11.0F, -7.0F, 16.0F, 11.0F, 14.0F),
				PartPose.offset(0.0F, -14.0F, 0.0F)
		);
		head.addOrReplaceChild(
				"hair",
				CubeListBuilder.create()
						.texOffs(128, 0).addBox(-8.4F, -12.2F, -6.8F, 16.8F, 2.0F, 14.0F)
						.addBox(-8.2F, -10.0F, 5.8F, 16.4F, 9.0F, 2.0F),
				PartPose.ZERO
		);
		// side is -1 or 1. Multiplying offsets and z-rotations by it mirrors a part: horn_1 sits
		// at x 5 tilted +0.2 rad, and horn_-1 sits at x -5 tilted -0.2 rad. The side is also part
		// of the name, so each pair gets distinct keys.
		for (int side : new int[]{-1, 1}) {
			head.addOrReplaceChild(
					"horn_" + side,
					CubeListBuilder.create()
							.texOffs(200, 0).addBox(-1.5F, -4.0F, -1.5F, 3.0F, 4.0F, 3.0F)
							.addBox(-1.0F, -6.0F, -1.0F, 2.0F, 2.0F, 2.0F),
					PartPose.offsetAndRotation(side * 5, -11.0F, -1.0F, 0.0F, 0.0F, side * 0.2F)
			);
			head.addOrReplaceChild(
					"brow_" + side,
					CubeListBuilder.create()
							.texOffs(128, 80).addBox(-2.8F, -0.5F, -0.7F, 5.6F, 1.0F, 1.4F),
					PartPose.offsetAndRotation(side * 4, -7.6F, -7.2F, 0.0F, 0.0F, -side * 0.2F)
			);
			head.addOrReplaceChild(
					"fang_" + side,
					CubeListBuilder.create()
							.texOffs(200, 0).addBox(-0.7F, -2.0F, -0.5F, 1.4F, 2.0F, 1.0F),
					PartPose.offset(side * 3, -1.2F, -7.4F)
			);
		}
		head.addOrReplaceChild("nose", CubeListBuilder.create().texOffs(48, 0).addBox(-2.0F, -4.5F, -8.2F, 4.0F, 2.5F, 1.5F), PartPose.ZERO);

		// The body box spans y -14 to 8, so its top meets the head pivot and its bottom meets the
		// leg pivots at y 8.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 40).addBox(-10.0F, -14.0F, -5.0F, 20.0F, 22.0F, 10.0F), PartPose.ZERO);
		body.addOrReplaceChild("pants", CubeListBuilder.create().texOffs(128, 120).addBox(-10.2F, 4.0F, -5.3F, 20.4F, 7.0F, 10.6F), PartPose.ZERO);
		body.addOrReplaceChild("belt", CubeListBuilder.create().texOffs(128, 80).addBox(-10.4F, 3.5F, -5.5F, 20.8F, 1.5F, 11.0F), PartPose.ZERO);

		// The arm pivots sit at x ±11, just outside the body's half-width of 10. The boxes are
		// mirrored (-1..5 and -5..1) so each arm extends outward, covering x 10 to 16 and -16 to
		// -10.
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(64, 128).addBox(-1.0F, -2.0F, -4.0F, 6.0F, 24.0F, 8.0F), PartPose.offset(11.0F, -12.0F, 0.0F));
		PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(64, 128).addBox(-5.0F, -2.0F, -4.0F, 6.0F, 24.0F, 8.0F), PartPose.offset(-11.0F, -12.0F, 0.0F));
		// The club is a child of the right arm, so it follows rightArm.xRot, including the attack
		// swing. Its head box (y -22 to -3) rises above the grip placed at y 19.
		PartDefinition club = rightArm.addOrReplaceChild("club", CubeListBuilder.create()
				.texOffs(200, 64).addBox(-1.5F, -4.0F, -1.5F, 3.0F, 16.0F, 3.0F)
				.texOffs(200, 100).addBox(-3.5F, -22.0F, -3.5F, 7.0F, 19.0F, 7.0F), PartPose.offset(-2.0F, 19.0F, -4.0F));

		// Each y adds one ring of studs at that height on the club head: two crossed bars, under
		// names such as studs_-18.
		for (int y : new int[]{-18, -12, -6}) {
			club.addOrReplaceChild("studs_" + y, CubeListBuilder.create()
					.texOffs(200, 150).addBox(-5.0F, y, -1.0F, 10.0F, 2.0F, 2.0F)
					.addBox(-1.0F, y, -5.0F, 2.0F, 2.0F, 10.0F), PartPose.ZERO);
		}

		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 190).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 16.0F, 8.0F), PartPose.offset(5.0F, 8.0F, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 190).addBox(-3.5F, 0.0F, -4.0F, 7.0F, 16.0F, 8.0F), PartPose.offset(-5.0F, 8.0F, 0.0F));

		// The lord branch reuses the keys brow_-1, brow_1, nose, fang_-1 and fang_1.
		// addOrReplaceChild replaces the plain definitions under those keys, so the lord face
		// carries only the larger versions.
		if (lord) {
			head.addOrReplaceChild("eye_mask", CubeListBuilder.create().texOffs(0, 40).addBox(-7.0F, -10.3F, -7.4F, 14.0F, 6.6F, 0.5F), PartPose.ZERO);
			for (int side : new int[]{-1, 1}) {
				// Each lord eye is two crossed boxes, with a pupil child built the same way
				// slightly in front of it.
				head.addOrReplaceChild("lord_eye_" + side, CubeListBuilder.create()
						.texOffs(200, 0).addBox(-2.2F, -1.65F, -0.3F, 4.4F, 3.3F, 0.6F)
						.addBox(-1.65F, -2.2F, -0.3F, 3.3F, 4.4F, 0.6F), PartPose.offset(side * 4, -7.5F, -7.9F))
						.addOrReplaceChild("pupil", CubeListBuilder.create().texOffs(128, 0)
								.addBox(-0.9F, -0.6F, -0.5F, 1.8F, 1.2F, 0.3F)
								.addBox(-0.6F, -0.9F, -0.5F, 1.2F, 1.8F, 0.3F), PartPose.ZERO);
				head.addOrReplaceChild("brow_" + side, CubeListBuilder.create()
						.texOffs(128, 0).addBox(-3.4F, -0.9F, -0.7F, 6.8F, 1.8F, 1.4F),
						PartPose.offsetAndRotation(side * 4, -10.5F, -8.0F, 0.0F, 0.0F, -side * 0.4F)
				);
			}
			head.addOrReplaceChild("nose", CubeListBuilder.create().texOffs(0, 40).addBox(-3.0F, -5.8F, -10.5F, 6.0F, 3.8F, 3.5F), PartPose.ZERO);
			head.addOrReplaceChild("lord_mouth", CubeListBuilder.create().texOffs(128, 0).addBox(-6.0F, -2.8F, -8.3F, 12.0F, 2.5F, 0.5F), PartPose.ZERO);
			head.addOrReplaceChild("lower_jaw", CubeListBuilder.create().texOffs(0, 40).addBox(-6.5F, -0.5F, -10.5F, 13.0F, 3.0F, 3.5F), PartPose.ZERO);
			for (int side : new int[]{-1, 1}) {
				head.addOrReplaceChild("fang_" + side, CubeListBuilder.create()
						.texOffs(200, 0).addBox(-0.9F, -3.8F, -0.6F, 1.8F, 3.8F, 1.2F)
						.addBox(-0.55F, -5.0F, -0.45F, 1.1F, 1.2F, 0.9F), PartPose.offset(side * 4.5F, 1.5F, -10.7F));
			}
		}
		if (lord) {
			body.addOrReplaceChild("lord_mantle", CubeListBuilder.create().texOffs(128, 120).addBox(-11.0F, -10.0F, 4.5F, 22.0F, 21.0F, 2.0F), PartPose.ZERO);
		}

		// The texture is 256 by 256, which fits texOffs values up to 200. Scaling applies to the
		// whole mesh, so the lord comes out 3.9 / 1.3 = 3 times the size of a plain oni.
		return LayerDefinition.create(mesh, 256, 256).apply(MeshTransformer.scaling(lord ? 3.9F : 1.3F));
	}

	@Override
	public void setupAnim(OniRenderState state) {
		super.setupAnim(state);
		// The state angles are in degrees; multiplying by pi/180 gives radians, so 90 becomes
		// about 1.571.
		this.head.yRot = state.yRot * 3.1415927F / 180.0F;
		this.head.xRot = state.xRot * 3.1415927F / 180.0F;
		// swing is the cosine of the walk position times the walk speed. At speed 0 it is 0; at
		// speed 1 it ranges over ±0.65 rad. The legs take opposite signs so they alternate.
		final float swing = (float) Math.cos(state.walkAnimationPos * 0.55F) * state.walkAnimationSpeed * 0.65F;
		this.leftLeg.xRot = swing;
		this.rightLeg.xRot = -swing;
		// The left arm moves against the left leg at 0.55 of the leg's amplitude.
		this.leftArm.xRot = -swing * 0.55F;
		// The right arm rests at -0.18 rad and follows the swing at 0.3. It then subtracts
		// sin(attackProgress·pi), which is 0 at progress 0 and 1 and peaks at progress 0.5. At
		// that peak the arm lifts a further 1.8 rad, or 1.1 rad when shuten.
		this.rightArm.xRot = -0.18F + swing * 0.3F - (float) Math.sin(state.attackProgress * Math.PI) * (state.shuten ? 1.1F : 1.8F);

		if (state.drunk) {
			// Head sway has a period of about 52 ticks (2pi / 0.12) and an amplitude of 0.12 rad.
			// The body sways over about 63 ticks with a smaller amplitude of 0.035 rad.
			this.head.zRot = (float) Math.sin(state.ageInTicks * 0.12F) * 0.12F;
			this.body.zRot = (float) Math.sin(state.ageInTicks * 0.1F) * 0.035F;
		}

		if (state.shuten) {
			// A positive windup holds the club at a fixed -1.45 rad in place of the computed
			// attack angle. A seated pose overrides it again with -1.1.
			if (state.windup > 0) this.rightArm.xRot = -1.45F;
			if (state.seated) {
				// The seated pose compresses the figure: each y becomes y·0.65 plus an offset, so
				// for the head a y of -14 gives 10.6. The head also shrinks to 80% on every axis.
				this.head.y = this.head.y * 0.65F + 19.7F;
				this.head.xScale *= 0.8F;
				this.head.yScale *= 0.8F;
				this.head.zScale *= 0.8F;
				// The body and arms shrink only in height, to 65%, and use an offset 3 units
				// smaller than the head's.
				for (ModelPart part : new ModelPart[]{this.body, this.leftArm, this.rightArm}) {
					part.y = part.y * 0.65F + 16.7F;
					part.yScale *= 0.65F;
				}
				// The legs are pinned at a fixed y and pitched to -1.5 rad so they point nearly
				// forward. They are splayed ±0.55 rad outward and halved in depth.
				this.leftLeg.y = 19.46F;
				this.rightLeg.y = 19.46F;
				this.leftLeg.xRot = this.rightLeg.xRot = -1.5F;
				this.leftLeg.zRot = -0.55F;
				this.rightLeg.zRot = 0.55F;
				this.leftLeg.zScale *= 0.5F;
				this.rightLeg.zScale *= 0.5F;
				// Fixed seated arm angles replace both the walk swing and the attack swing.
				this.rightArm.xRot = -1.1F;
				this.leftArm.xRot = -0.35F;
			}
		}
	}
}
