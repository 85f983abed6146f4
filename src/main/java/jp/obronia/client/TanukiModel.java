/*
 * Builds and poses a Minecraft entity model with one raccoon-dog body and four disguise shapes,
 * each a separate child of the root. layer() defines every part once on a 256x128 texture. The
 * constructor then looks the parts up by the same string names, so renaming a part in one place
 * needs the matching change in the other. Each frame, setupAnim reads the render state to choose
 * between the body and a single disguise. It then poses the choice: head tracking and a walk cycle
 * for the body, or a small shake and a few peeking details while a disguise is reacting.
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
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * 狸の姿と四種の化け姿を切り替える自前モデル。
 */
public final class TanukiModel extends EntityModel<TanukiRenderState> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Obronia.id("tanuki"), "main");
	private final ModelPart animal;
	private final ModelPart head;
	private final ModelPart leftLeg;
	private final ModelPart rightLeg;
	private final ModelPart leftArm;
	private final ModelPart rightArm;
	private final ModelPart tail;
	/**
	 * Indexed by state.disguise; its length drives both loops and must match the disguise_0 to
	 * disguise_3 children that layer() creates.
	 */
	private final ModelPart[] disguises = new ModelPart[4];

	public TanukiModel(ModelPart root) {
		super(root);
		animal = root.getChild("animal");
		head = animal.getChild("head");
		leftLeg = animal.getChild("left_leg");
		rightLeg = animal.getChild("right_leg");
		leftArm = animal.getChild("left_arm");
		rightArm = animal.getChild("right_arm");
		tail = animal.getChild("tail");
		for (int disguise = 0; disguise < disguises.length; disguise++) {
			// The names come from the index, so index 2 looks up "disguise_2", the lantern.
			disguises[disguise] = root.getChild("disguise_" + disguise);
		}
	}

	/**
	 * Starts a cube list with one box at texture corner (u, v), with the box corner offset from
	 * the part pivot and its size in pixels; callers chain further texOffs/addBox calls to add
	 * more boxes.
	 */
	private static CubeListBuilder box(int u, int v, float x, float y, float z, float width, float height, float depth) {
		return CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, width, height, depth);
	}

	public static LayerDefinition layer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// 狸の本体。
		PartDefinition animal = root.addOrReplaceChild("animal", CubeListBuilder.create(), PartPose.ZERO);
		// Relative to the pivot at y 10, the main box covers y 12 to 18 and the two narrower slabs
		// cover 10 to 12 and 18 to 20, which rounds the top and bottom of the body; the slabs
		// reuse the same texture corner.
		animal.addOrReplaceChild("body",
				box(0, 32, -5.0F, 2.0F, -3.7F, 10.0F, 6.0F, 7.4F).texOffs(0, 32)
						.addBox(-4.2F, 0.0F, -3.2F, 8.4F, 2.0F, 6.4F)
						.addBox(-4.4F, 8.0F, -3.2F, 8.8F, 2.0F, 6.4F),
				PartPose.offset(0.0F, 10.0F, 0.0F));
		animal.addOrReplaceChild("belly", box(40, 32, -3.8F, 1.0F, -0.5F, 7.6F, 5.0F, 1.0F)
				.texOffs(40, 32).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 1.0F, 1.0F).addBox(-3.0F, 6.0F, -0.5F, 6.0F, 1.0F, 1.0F),
				PartPose.offset(0.0F, 12.0F, -3.6F));
		// The head box extends upward from its pivot at y 11, so the rotations in setupAnim turn
		// it about the neck.
		PartDefinition head = animal.addOrReplaceChild("head", box(0, 0, -4.5F, -7.0F, -3.5F, 9.0F, 7.0F, 7.0F),
				PartPose.offset(0.0F, 11.0F, -0.7F));
		head.addOrReplaceChild("muzzle", box(40, 0, -2.5F, -2.8F, -5.2F, 5.0F, 2.5F, 2.0F), PartPose.ZERO);
		head.addOrReplaceChild("nose", box(58, 0, -1.0F, -2.6F, -5.5F, 2.0F, 1.0F, 1.0F), PartPose.ZERO);
		head.addOrReplaceChild("left_ear", box(40, 10, -1.5F, -2.0F, -1.0F, 3.0F, 3.0F, 2.0F),
				PartPose.offset(3.7F, -6.4F, 0.0F));
		head.addOrReplaceChild("right_ear", box(40, 10, -1.5F, -2.0F, -1.0F, 3.0F, 3.0F, 2.0F),
				PartPose.offset(-3.7F, -6.4F, 0.0F));
		// Side 0 is the left part at positive x and side 1 the right part at negative x, giving
		// the names the constructor looks up.
		for (int side = 0; side < 2; side++) {
			animal.addOrReplaceChild(side == 0 ? "left_arm" : "right_arm", box(0, 56, -1.4F, 0.0F, -1.5F, 2.8F, 6.0F, 3.0F),
					PartPose.offset(side == 0 ? 5.4F : -5.4F, 11.0F, 0.0F));
			animal.addOrReplaceChild(side == 0 ? "left_leg" : "right_leg", box(16, 56, -1.8F, 0.0F, -2.0F, 3.6F, 4.0F, 4.0F),
					PartPose.offset(side == 0 ? 2.6F : -2.6F, 20.0F, 0.0F));
		}
		// The tail hangs down from its pivot and is rotated 1.1 rad about x, which swings it
		// toward +z, the back, since the muzzle faces -z.
		animal.addOrReplaceChild("tail", box(32, 56, -2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F),
				PartPose.offsetAndRotation(0.0F, 17.0F, 3.0F, 1.1F, 0.0F, 0.0F));

		// 化け姿 0: 笠をかぶり、徳利と帳面を提げた人影。
		PartDefinition woman = root.addOrReplaceChild("disguise_0", CubeListBuilder.create(), PartPose.ZERO);
		woman.addOrReplaceChild("base", box(0, 80, -6.0F, 0.0F, -4.0F, 12.0F, 12.0F, 8.0F),
				PartPose.offset(0.0F, 10.0F, 0.0F));
		woman.addOrReplaceChild("feet", box(0, 80, -5.5F, 0.0F, -4.5F, 11.0F, 2.0F, 9.0F),
				PartPose.offset(0.0F, 22.0F, 0.0F));
		PartDefinition womanHead = woman.addOrReplaceChild("head", box(44, 80, -4.5F, -7.0F, -3.5F, 9.0F, 7.0F, 7.0F),
				PartPose.offset(0.0F, 10.0F, -1.0F));
		// A wide, thin brim with a smaller crown above it, both on one texture corner.
		womanHead.addOrReplaceChild("hat", box(80, 80, -7.0F, -7.8F, -6.5F, 14.0F, 1.0F, 13.0F).texOffs(80, 80)
				.addBox(-4.5F, -10.0F, -4.5F, 9.0F, 2.2F, 9.0F), PartPose.ZERO);
		woman.addOrReplaceChild("belly", box(0, 112, -4.0F, 0.0F, -0.5F, 8.0F, 9.0F, 1.0F),
				PartPose.offset(0.0F, 12.0F, -4.0F));
		// The eyes are children of the head, so the shift applied in setupAnim moves them with the
		// head.
		womanHead.addOrReplaceChild("left_eye", box(36, 112, -0.6F, -0.6F, -0.3F, 1.2F, 1.2F, 0.5F),
				PartPose.offset(2.2F, -3.5F, -3.7F));
		womanHead.addOrReplaceChild("right_eye", box(36, 112, -0.6F, -0.6F, -0.3F, 1.2F, 1.2F, 0.5F),
				PartPose.offset(-2.2F, -3.5F, -3.7F));
		woman.addOrReplaceChild("bottle", box(48, 112, -1.5F, 0.0F, -1.5F, 3.0F, 5.0F, 3.0F).texOffs(48, 112)
				.addBox(-0.7F, -1.5F, -0.7F, 1.4F, 1.5F, 1.4F), PartPose.offset(6.3F, 17.0F, -2.0F));
		woman.addOrReplaceChild("book", box(64, 112, -1.8F, 0.0F, -0.6F, 3.6F, 5.0F, 1.2F),
				PartPose.offset(-6.0F, 15.0F, -3.0F));

		// 化け姿 1: 茶釜。尾は反応中だけ覗く。
		PartDefinition teakettle = root.addOrReplaceChild("disguise_1", CubeListBuilder.create(), PartPose.ZERO);
		teakettle.addOrReplaceChild("pot", box(128, 0, -5.0F, 0.0F, -5.0F, 10.0F, 8.0F, 10.0F),
				PartPose.offset(0.0F, 14.0F, 0.0F));
		teakettle.addOrReplaceChild("rim", box(128, 0, -4.0F, 0.0F, -4.0F, 8.0F, 1.0F, 8.0F),
				PartPose.offset(0.0F, 13.0F, 0.0F));
		teakettle.addOrReplaceChild("lid", box(128, 0, -3.5F, 0.0F, -3.5F, 7.0F, 1.0F, 7.0F),
				PartPose.offset(0.0F, 12.0F, 0.0F));
		teakettle.addOrReplaceChild("knob", box(128, 0, -1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F),
				PartPose.offset(0.0F, 10.0F, 0.0F));
		teakettle.addOrReplaceChild("handle", box(170, 0, -5.0F, 0.0F, -0.7F, 1.0F, 7.0F, 1.4F).texOffs(170, 0)
				.addBox(4.0F, 0.0F, -0.7F, 1.0F, 7.0F, 1.4F).addBox(-5.0F, 0.0F, -0.7F, 10.0F, 1.0F, 1.4F),
				PartPose.offset(0.0F, 5.0F, 0.0F));
		teakettle.addOrReplaceChild("spout", box(170, 16, -1.5F, -3.0F, -1.5F, 3.0F, 6.0F, 3.0F),
				PartPose.offsetAndRotation(6.5F, 16.0F, 0.0F, 0.0F, 0.0F, -0.75F));
		// It shares texture corner 32,56 with the body's tail; setupAnim hides it unless the
		// kettle is reacting.
		teakettle.addOrReplaceChild("tail", box(32, 56, -2.0F, 0.0F, -2.0F, 4.0F, 7.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, 19.0F, 4.5F, 1.3F, 0.0F, 0.0F));
		teakettle.addOrReplaceChild("base", box(128, 0, -4.0F, 0.0F, -4.0F, 8.0F, 2.0F, 8.0F),
				PartPose.offset(0.0F, 22.0F, 0.0F));

		// 化け姿 2: 燈籠。台、柱、棚、火袋、笠、頂を積む。
		PartDefinition lantern = root.addOrReplaceChild("disguise_2", CubeListBuilder.create(), PartPose.ZERO);
		lantern.addOrReplaceChild("foot", box(128, 40, -6.0F, 0.0F, -6.0F, 12.0F, 2.0F, 12.0F),
				PartPose.offset(0.0F, 22.0F, 0.0F));
		lantern.addOrReplaceChild("pillar", box(128, 40, -2.0F, 0.0F, -2.0F, 4.0F, 9.0F, 4.0F),
				PartPose.offset(0.0F, 13.0F, 0.0F));
		lantern.addOrReplaceChild("shelf", box(128, 40, -4.5F, 0.0F, -4.5F, 9.0F, 1.5F, 9.0F),
				PartPose.offset(0.0F, 11.5F, 0.0F));
		lantern.addOrReplaceChild("chamber", box(128, 64, -3.5F, 0.0F, -3.5F, 7.0F, 5.0F, 7.0F),
				PartPose.offset(0.0F, 6.5F, 0.0F));
		lantern.addOrReplaceChild("roof", box(128, 40, -6.0F, 0.0F, -6.0F, 12.0F, 1.5F, 12.0F).texOffs(128, 40)
				.addBox(-4.5F, -1.5F, -4.5F, 9.0F, 1.5F, 9.0F).addBox(-2.5F, -3.0F, -2.5F, 5.0F, 1.5F, 5.0F),
				PartPose.offset(0.0F, 5.0F, 0.0F));
		// The top of the stack: the roof pivots at y 5 and steps up to y 2, and the tip fills y 0
		// to 2.
		lantern.addOrReplaceChild("tip", box(128, 40, -1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.offset(0.0F, 0.0F, 0.0F));

		// 化け姿 3: 前掛けをした像。目は反応中だけ見せる。
		PartDefinition statue = root.addOrReplaceChild("disguise_3", CubeListBuilder.create(), PartPose.ZERO);
		statue.addOrReplaceChild("base", box(128, 96, -5.0F, 0.0F, -4.0F, 10.0F, 2.0F, 8.0F),
				PartPose.offset(0.0F, 22.0F, 0.0F));
		statue.addOrReplaceChild("body", box(128, 96, -4.0F, 0.0F, -3.0F, 8.0F, 12.0F, 6.0F),
				PartPose.offset(0.0F, 10.0F, 0.0F));
		statue.addOrReplaceChild("head", box(170, 64, -4.0F, -7.0F, -3.5F, 8.0F, 7.0F, 7.0F),
				PartPose.offset(0.0F, 10.0F, 0.0F));
		statue.addOrReplaceChild("bib", box(170, 96, -3.0F, 0.0F, -0.3F, 6.0F, 5.0F, 0.5F),
				PartPose.offset(0.0F, 10.5F, -3.2F));
		statue.addOrReplaceChild("hands", box(128, 96, -1.5F, 0.0F, -1.0F, 3.0F, 4.0F, 2.0F),
				PartPose.offset(0.0F, 14.0F, -3.8F));
		for (int side = 0; side < 2; side++) {
			// These reuse the eye texture of disguise 0; setupAnim shows them only during a
			// reaction.
			statue.addOrReplaceChild(side == 0 ? "left_eye" : "right_eye",
					box(36, 112, -0.8F, -0.5F, -0.2F, 1.6F, 1.0F, 0.3F),
					PartPose.offset(side == 0 ? 1.7F : -1.7F, 6.6F, -3.6F));
		}
		// Every texOffs corner above has to fit inside this 256x128 texture.
		return LayerDefinition.create(mesh, 256, 128);
	}

	@Override
	public void setupAnim(TanukiRenderState state) {
		super.setupAnim(state);
		// Exactly one group is shown: the body when revealed, otherwise the disguise whose index
		// equals state.disguise.
		animal.visible = state.revealed;
		for (int disguise = 0; disguise < disguises.length; disguise++) {
			disguises[disguise].visible = !state.revealed && state.disguise == disguise;
		}
		if (state.revealed) {
			// 狸の姿では頭を視線へ向け、歩行に合わせて手足と体、尾を振る。
			head.yRot = state.yRot * 3.1415927F / 180.0F * 0.6F;
			head.xRot = state.xRot * 3.1415927F / 180.0F * 0.4F;
			// Speed is capped at 1, so the swing peaks at 0.7 rad; the legs swing in opposite
			// directions, and each arm moves against its same-side leg at 70% of the swing.
			float stride = (float) Math.cos(state.walkAnimationPos * 1.8F) * Math.min(state.walkAnimationSpeed, 1.0F) * 0.7F;
			leftLeg.xRot = stride;
			rightLeg.xRot = -stride;
			leftArm.xRot = -stride * 0.7F;
			rightArm.xRot = stride * 0.7F;
			// Using sin instead of cos puts the sideways sway a quarter cycle off the legs, with a
			// peak of 0.04 rad; the tail's sway is not scaled by speed.
			animal.zRot = (float) Math.sin(state.walkAnimationPos * 1.8F) * Math.min(state.walkAnimationSpeed, 1.0F) * 0.04F;
			tail.yRot = (float) Math.sin(state.walkAnimationPos * 1.8F) * 0.1F;
			// Returning here keeps the disguise code below from running on the body.
			return;
		}
		// 反応中は化け姿を小刻みに揺らし、正体の一部を覗かせる。
		ModelPart active = disguises[state.disguise];
		// Between -1 and 1 while reacting, and 0 otherwise, so every shake below stops when there
		// is no reaction.
		float reaction = state.reaction > 0.0F ? (float) Math.sin(state.ageInTicks * 1.4F) : 0.0F;
		// The kettle's tail shows only while the kettle is both active and reacting.
		disguises[1].getChild("tail").visible = state.reaction > 0.0F && state.disguise == 1;
		if (state.disguise == 0) {
			// Both eyes move the same way, up to 0.45 units sideways at reaction 1, so they glance
			// left and right together.
			active.getChild("head").getChild("left_eye").x += reaction * 0.45F;
			active.getChild("head").getChild("right_eye").x += reaction * 0.45F;
		}
		// Only the lantern and the statue tilt, by at most 0.025 rad about z around the group's
		// origin.
		if (state.disguise >= 2) {
			active.zRot = reaction * 0.025F;
		}
		// These are set for every disguise, but they can only be seen while disguise 3's group is
		// visible.
		disguises[3].getChild("left_eye").visible = state.reaction > 0.0F;
		disguises[3].getChild("right_eye").visible = state.reaction > 0.0F;
	}
}
