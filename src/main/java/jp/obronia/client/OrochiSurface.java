/*
 * Routes rendering through a dynamic proxy that stands in for the submit collector: when a model
 * submission comes from an OrochiModel, it is turned into a custom-geometry submission, and every
 * other call passes through to the real collector. Geometry is drawn face by face with the static
 * helpers. visibility builds, once per model tree, a map from each cube's path to its ancestor
 * parts. draw then walks the tree again with that map, skipping cubes hidden anywhere up their
 * chain.
 */
package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

import org.joml.Vector3f;

/** OrochiModel の submitModel を自前の面描画へ置き換える collector の包み。 */
public final class OrochiSurface {
	private OrochiSurface() {
	}

	/** order の入れ子も包むため、受け取った collector をそのまま返さない。 */
	public static SubmitNodeCollector wrap(SubmitNodeCollector delegate) {
		return (SubmitNodeCollector) proxy(delegate, true);
	}

	/**
	 * The root proxy implements the full collector interface and each nested one only the ordered
	 * interface; every one shares this handler logic over its own delegate.
	 */
	private static Object proxy(OrderedSubmitNodeCollector delegate, boolean root) {
		return Proxy.newProxyInstance(SubmitNodeCollector.class.getClassLoader(),
				new Class<?>[] {root ? SubmitNodeCollector.class : OrderedSubmitNodeCollector.class}, (instance, method, args) -> {
					// Default methods run on the proxy itself, so any interface calls they make
					// come back through this handler instead of going straight to the delegate.
					if (method.isDefault()) {
						return InvocationHandler.invokeDefault(instance, method, args);
					}
					if (method.getName().equals("order")) {
						// Wraps the collector returned by order, so that OrochiModel submissions
						// made through an ordered layer are also intercepted.
						return proxy(((SubmitNodeCollector) delegate).order((Integer) args[0]), false);
					}
					if (method.getName().equals("submitModel") && args[0] instanceof OrochiModel model) {
						OrochiRenderState state = (OrochiRenderState) args[1];
						PoseStack poseStack = (PoseStack) args[2];
						RenderType renderType = (RenderType) args[3];
						int light = (int) args[4];
						int overlay = (int) args[5];
						int color = (int) args[6];
						UvMapping uv = (UvMapping) args[7];
						// Animation is applied inside the callback, so the model is posed from
						// this state only when the geometry is actually emitted, not at submission
						// time.
						delegate.submitCustomGeometry(poseStack, renderType,
								(pose, out) -> {
									model.setupAnim(state);
									// With no UV mapping the raw consumer is used as is; otherwise
									// it is wrapped so that texture coordinates are remapped.
									model.drawSurface(pose, uv == null ? out : uv.wrap(out), light, overlay, color);
								});
						return null;
					}
					try {
						// Unwrapping the reflective exception makes callers see the delegate's own
						// exception rather than InvocationTargetException.
						return method.invoke(delegate, args);
					} catch (InvocationTargetException error) {
						throw error.getCause();
					}
				});
	}

	/** 各キューブの経路ごとに、根から末端までの部品列を集める。 */
	public static Map<String, ModelPart[]> visibility(ModelPart root) {
		Map<String, ModelPart[]> parts = new HashMap<>();
		// A cube's path is resolved only the first time it is seen, so cubes sharing a path reuse
		// one array.
		root.visit(new PoseStack(), (pose, path, index, cube) -> parts.computeIfAbsent(path, key -> {
			List<ModelPart> ancestors = new ArrayList<>();
			ModelPart part = root;
			ancestors.add(part);
			// Empty segments are skipped, so the root path "" gives [root] and "body/neck" gives
			// [root, body, neck].
			for (String name : key.split("/")) {
				if (!name.isEmpty()) {
					part = part.getChild(name);
					ancestors.add(part);
				}
			}
			return ancestors.toArray(ModelPart[]::new);
		}));
		return parts;
	}

	/** 元モデルが計算済みの姿勢と UV を使い、色と光だけを指定して見えている面を新しい頂点で描く。 */
	public static void draw(ModelPart root, Map<String, ModelPart[]> parts, PoseStack.Pose matrix, VertexConsumer out,
			int light, int overlay, int color) {
		PoseStack stack = new PoseStack();
		// The new stack starts from the caller's pose, so visit applies each part's transform on
		// top of it.
		stack.last().set(matrix);
		// Reused across all vertices to avoid allocating per vertex.
		Vector3f position = new Vector3f();
		Vector3f normal = new Vector3f();
		root.visit(stack, (pose, path, index, cube) -> {
			// parts must come from visibility on this same root, so that every visited path has a
			// chain.
			ModelPart[] chain = parts.get(path);
			for (ModelPart part : chain) {
				if (!part.visible) {
					return;
				}
			}
			// skipDraw is checked only on the cube's own part, whereas visible is checked on every
			// ancestor.
			if (chain[chain.length - 1].skipDraw) {
				return;
			}
			for (ModelPart.Polygon polygon : cube.polygons) {
				pose.transformNormal(polygon.normal(), normal);
				for (ModelPart.Vertex vertex : polygon.vertices()) {
					pose.pose().transformPosition(vertex.worldX(), vertex.worldY(), vertex.worldZ(), position);
					out.addVertex(position.x, position.y, position.z, color, vertex.u(), vertex.v(), overlay, light,
							normal.x, normal.y, normal.z);
				}
			}
		});
	}

}
