/*
 * Builds curved meshes (ellipsoids, tubes, armour plates, a crest, horns, vines and fangs) that
 * part builders can only express as boxes. Each shape method computes corner points in block units
 * and turns them into polygons with quad(). batches() then stores them six at a time in the static
 * MESH map and adds a same-named 2×2×2 placeholder box child. After the layer is baked, refine()
 * walks the ModelPart tree and overwrites each placeholder cube's six faces with the stored
 * polygons, so the shape methods must run before refine(). prepare() skips rebuilding a layer
 * whose first neck or coil batch is already stored.
 */
package jp.obronia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class OrochiMeshes
{
    /**
     * Keyed by placeholder child name (mesh_<name>_<batch>). It is written while layers are
     * defined, read by refine() and never cleared, so a repeated name overwrites the earlier batch
     * and prepare() can treat a present key as a built layer.
     */
    private static final Map<String, ModelPart.Polygon[]> MESH = new ConcurrentHashMap<>();

    private OrochiMeshes()
    {
    }

    /**
     * Positions are multiplied by 16 into model pixels. t picks a 256×256 tile in a 1024×512 sheet
     * with four tiles per row, and u0..v1 are fractions inside that tile. For t=5 the tile is
     * column 1, row 1, so local (0,0) lands at u=0.25, v=0.5. Triangles are passed as quads with a
     * repeated point.
     */
    private static ModelPart.Polygon quad(final float[][] p, final int t, final float u0,
            final float v0, final float u1, final float v1)
    {
        final int c = t % 4;
        final int r = t / 4;
        final var v = new ModelPart.Vertex[4];
        final float[][] uv = { { u0, v0 }, { u0, v1 }, { u1, v1 }, { u1, v0 } };
        for (int i = 0; i < 4; i++)
        {
            v[i] = new ModelPart.Vertex(
                    p[i][0] * 16f,
                    p[i][1] * 16f,
                    p[i][2] * 16f,
                    (c * 256 + uv[i][0] * 256) / 1024f,
                    (r * 256 + uv[i][1] * 256) / 512f);
        }
        // The normal is edge 0→1 × edge 0→2. At an ellipsoid's bottom pole points 1 and 2 coincide
        // and the product is zero, so the summed positions are used, pointing away from the local
        // origin. If that sum is also zero, straight up is used.
        final var n = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2])
                .cross(new Vector3f(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]));
        if (n.lengthSquared() < 1e-10)
        {
            for (final float[] q : p)
            {
                n.add(q[0], q[1], q[2]);
            }
        }
        if (n.lengthSquared() < 1e-10)
        {
            n.set(0f, 1f, 0f);
        }
        else
        {
            n.normalize();
        }
        return new ModelPart.Polygon(v, n);
    }

    // Groups polygons six at a time into placeholder cubes whose faces are swapped in by refine().
    private static void batches(final PartDefinition node, final String name,
            final List<ModelPart.Polygon> all)
    {
        for (int i = 0; i < all.size(); i += 6)
        {
            final String key = "mesh_" + name + "_" + (i / 6);
            final ModelPart.Polygon[] b = new ModelPart.Polygon[6];
            for (int j = 0; j < 6; j++)
            {
                // A short last batch is padded by repeating the final polygon, so every
                // placeholder gets six faces: 14 polygons give batch 2 as polygons
                // 12,13,13,13,13,13. An empty list adds no child.
                b[j] = all.get(Math.min(i + j, all.size() - 1));
            }
            MESH.put(key, b);
            // The box only carries six polygon slots, and refine() discards its geometry. The
            // child's name equals the MESH key so that refine() can match it.
            node.addOrReplaceChild(key,
                    CubeListBuilder.create().addBox(-1f, -1f, -1f, 2f, 2f, 2f),
                    PartPose.ZERO);
        }
    }

    /**
     * Rebuilds the head or body layer unless the key that tube() creates for neck0 or coil0 is
     * already stored.
     */
    public static void prepare(final boolean head)
    {
        if (MESH.containsKey(head ? "mesh_neck0_0" : "mesh_coil0_0"))
        {
            return;
        }
        if (head)
        {
            OrochiModel.headLayer();
        }
        else
        {
            OrochiModel.bodyLayer();
        }
    }

    /**
     * The visitor gets each cube with its slash-separated part path. The last segment is the child
     * name, and only cubes whose name is in MESH have their six box faces replaced in place.
     */
    public static void refine(final ModelPart root)
    {
        root.visit(new PoseStack(), (pose, path, index, cube) -> {
            final String name = path.substring(path.lastIndexOf('/') + 1);
            final ModelPart.Polygon[] mesh = MESH.get(name);
            if (mesh == null)
            {
                return;
            }
            for (int i = 0; i < 6; i++)
            {
                cube.polygons[i] = mesh[i];
            }
        });
    }

    /**
     * Places a child at (x,y,z) in block units, mirrored in x and with y measured down from 24
     * pixels. It covers the child with a lat×lon grid on an ellipsoid of full sizes w, h, d, where
     * latitude 0 is the top pole (+h/2) and π the bottom.
     */
    public static PartDefinition ellipsoid(final PartDefinition n, final String name, final int t,
            final float x, final float y, final float z, final float w, final float h,
            final float d, final int lat, final int lon)
    {
        final PartDefinition o = n.addOrReplaceChild(name, CubeListBuilder.create(),
                PartPose.offset(-x * 16f, 24f - y * 16f, z * 16f));
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int a = 0; a < lat; a++)
        {
            for (int b = 0; b < lon; b++)
            {
                final double a0 = Math.PI * a / lat;
                final double a1 = Math.PI * (a + 1) / lat;
                final double b0 = 2 * Math.PI * b / lon;
                final double b1 = 2 * Math.PI * (b + 1) / lon;
                final float[][] p = {
                        surface(a0, b1, w, h, d),
                        surface(a1, b1, w, h, d),
                        surface(a1, b0, w, h, d),
                        surface(a0, b0, w, h, d),
                };
                // The u values run (b+1)/lon then b/lon so each corner gets its own grid
                // coordinate: under quad()'s corner order, corner 0 at (a0,b1) maps to ((b+1)/lon,
                // a/lat).
                polys.add(quad(p, t, (b + 1) / (float) lon, a / (float) lat, b / (float) lon,
                        (a + 1) / (float) lat));
            }
        }
        batches(o, name, polys);
        return o;
    }

    private static float[] surface(final double lat, final double lon, final float w,
            final float h, final float d)
    {
        return new float[] {
                (float) (Math.sin(lat) * Math.cos(lon) * w * 0.5),
                (float) (Math.cos(lat) * h * 0.5),
                (float) (Math.sin(lat) * Math.sin(lon) * d * 0.5),
        };
    }

    /**
     * Adds, directly under root, a prism of the given length along y, centred on the part origin.
     * Its elliptical w×d cross-section is approximated by sides faces, with flat caps only on
     * chain ends.
     */
    public static void tube(final PartDefinition root, final String name, final float w,
            final float d, final float length, final int sides, final int texture,
            final boolean keel)
    {
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int side = 0; side < sides; side++)
        {
            final double a0 = side * Math.PI * 2 / sides;
            final double a1 = (side + 1) * Math.PI * 2 / sides;
            final float x0 = (float) Math.cos(a0) * w * 0.5f;
            final float z0 = (float) Math.sin(a0) * d * 0.5f;
            final float x1 = (float) Math.cos(a1) * w * 0.5f;
            final float z1 = (float) Math.sin(a1) * d * 0.5f;
            // With keel set, faces whose mid-angle sine is below −0.5 use tile 1 instead of tile
            // 0. With 8 sides that is the faces centred at 247.5° and 292.5°.
            final boolean bottom = keel && Math.sin((a0 + a1) * 0.5) < -0.5;
            final int t = bottom ? 1 : 0;
            // texture picks one of 32 bands, wrapping modulo 32, and the bands go into quad()'s v
            // slots. Texture 33 gives v from 1/32 to 2/32, while u follows the side index.
            final float u0 = texture % 32 / 32f;
            final float u1 = (texture % 32 + 1) / 32f;
            final float[][] p = {
                    { x0, -length * 0.5f, z0 },
                    { x0, length * 0.5f, z0 },
                    { x1, length * 0.5f, z1 },
                    { x1, -length * 0.5f, z1 },
            };
            polys.add(quad(p, t, side / (float) sides, u0, (side + 1) / (float) sides, u1));
        }
        // Only the first and last segments of a chain get end caps.
        final boolean headEnd = name.equals("neck0") || name.equals("coil0")
                || name.matches("segment[0-7]_0");
        final boolean tailEnd = name.equals("neck47") || name.equals("coil95")
                || name.matches("segment[0-7]_31");
        for (int end = 0; end < 2; end++)
        {
            if (end == 0 && !headEnd || end == 1 && !tailEnd)
            {
                continue;
            }
            final float y = end == 0 ? -length * 0.5f : length * 0.5f;
            for (int side = 0; side < sides; side++)
            {
                final double a0 = side * Math.PI * 2 / sides;
                final double a1 = (side + 1) * Math.PI * 2 / sides;
                final float[] c = { 0f, y, 0f };
                final float[] p0 = { (float) Math.cos(a0) * w * 0.5f, y,
                        (float) Math.sin(a0) * d * 0.5f };
                final float[] p1 = { (float) Math.cos(a1) * w * 0.5f, y,
                        (float) Math.sin(a1) * d * 0.5f };
                // The centre repeats as the fourth corner. Winding is reversed between ends, so
                // the cap at −length/2 gets a −y normal and the one at +length/2 a +y normal.
                final float[][] p = end == 0
                        ? new float[][] { c, p0, p1, c }
                        : new float[][] { c, p1, p0, c };
                polys.add(quad(p, 0, 0f, 0f, 1f, 1f));
            }
        }
        batches(root, name, polys);
    }

    /**
     * Adds count small four-sided pyramids around part of the tube wall. The RNG is seeded from
     * seed and the name's hash, so a given name and seed always yield the same plates.
     */
    public static void scutes(final PartDefinition parent, final String name, final float w,
            final float d, final float length, final int seed, final int count)
    {
        final var rng = new java.util.Random(6300L + seed * 97L + name.hashCode());
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int i = 0; i < count; i++)
        {
            // The slots span 3.45 radians starting at −0.15, and each plate is jittered to between
            // 0.3 and 0.7 of its slot.
            final double a = -0.15
                    + (i + 0.3 + rng.nextDouble() * 0.4) * 3.45 / count;
            final float scale = Math.min(w, d) * 0.5f;
            // (cos a / w, sin a / d) is perpendicular to the ellipse at angle a. The origin sits
            // at 0.44 of the half-widths, just inside the tube's 0.5 surface.
            final Vector3f outward = new Vector3f((float) Math.cos(a) / w, 0f,
                    (float) Math.sin(a) / d).normalize();
            final Vector3f tangent = new Vector3f(-outward.z, 0f, outward.x);
            final Vector3f vertical = new Vector3f(0f, 1f, 0f);
            final Vector3f origin = new Vector3f((float) Math.cos(a) * w * 0.44f,
                    (rng.nextFloat() - 0.5f) * length * 0.12f,
                    (float) Math.sin(a) * d * 0.44f);
            // The base is overlap wide along the tangent and 0.65·length tall. The apex sits bulge
            // outward and 10% of that height up, giving four triangular sides and no base face.
            final float overlap = Math.min(scale * 0.65f, 0.8f + rng.nextFloat() * 0.4f);
            final float z = length * 0.65f;
            final float bulge = scale * (0.08f + rng.nextFloat() * 0.02f);
            final Vector3f[] base = new Vector3f[4];
            final int[][] offsets = { { -1, -1 }, { -1, 1 }, { 1, 1 }, { 1, -1 } };
            for (int j = 0; j < 4; j++)
            {
                base[j] = new Vector3f(origin)
                        .fma(offsets[j][0] * overlap * 0.5f, tangent)
                        .fma(offsets[j][1] * z * 0.5f, vertical);
            }
            final Vector3f top = new Vector3f(origin)
                    .fma(bulge, outward)
                    .fma(z * 0.10f, vertical);
            // About one plate in 15 takes tile 1; of the rest, about one in 4 takes tile 7 and the
            // others tile 0.
            final int tex = rng.nextInt(15) == 0 ? 1 : rng.nextInt(4) == 0 ? 7 : 0;
            for (int j = 0; j < 4; j++)
            {
                final Vector3f p0 = base[j];
                final Vector3f p1 = base[(j + 1) % 4];
                // UVs pick one of 8 columns and 8 rows inside the tile, stepped 27/256 and 22/256
                // and inset by 0.006. For seed 2 and i=1 the column is (2+3)&7=5, so u starts near
                // 0.533.
                polys.add(quad(new float[][] {
                        { p0.x, p0.y, p0.z },
                        { p1.x, p1.y, p1.z },
                        { top.x, top.y, top.z },
                        { top.x, top.y, top.z },
                }, tex,
                        ((seed + i * 3) & 7) * 27 / 256f + 0.006f,
                        ((seed + i) & 7) * 22 / 256f + 0.006f,
                        ((seed + i * 3) & 7) * 27 / 256f + 0.103f,
                        ((seed + i) & 7) * 22 / 256f + 0.083f));
            }
        }
        // The armour_ prefix keeps these batches from replacing the tube batches stored under the
        // same name.
        batches(parent, "armour_" + name, polys);
    }

    /**
     * Four triangles run from a 0.32×0.6 rectangle at z=1.23 to an apex at z=1.88, forming an open
     * pyramid on tile 6.
     */
    public static void crest(final PartDefinition root, final String name)
    {
        final float[][] c = {
                { -0.16f, -0.3f, 1.23f },
                { 0.16f, -0.3f, 1.23f },
                { 0.16f, 0.3f, 1.23f },
                { -0.16f, 0.3f, 1.23f },
        };
        final float[] apex = { 0f, 0.1f, 1.88f };
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int i = 0; i < 4; i++)
        {
            polys.add(quad(new float[][] { c[i], c[(i + 1) % 4], apex, apex }, 6, 0f, 0f, 1f,
                    1f));
        }
        batches(root, name, polys);
    }

    /**
     * Mirrors x and measures y down from 1.5. After quad()'s ×16 this equals the 24 − 16y used for
     * part offsets.
     */
    private static float[] nativePoint(final Vec3 p)
    {
        return new float[] { (float) -p.x, (float) (1.5 - p.y), (float) p.z };
    }

    /**
     * Builds a six-sided tapered tube with radius[i] at points[i], so radius needs as many entries
     * as points. Fewer than two points add nothing.
     */
    public static void horn(final PartDefinition root, final String name, final Vec3[] points,
            final float[] radius)
    {
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int i = 0; i < points.length - 1; i++)
        {
            final Vec3 direction = points[i + 1].subtract(points[i]).normalize();
            // right is direction × Z, or direction × X when the two are nearly parallel (sine
            // under 0.1), and up completes the frame. Each segment builds its own frame, so
            // adjacent rings may be rotated against each other.
            Vec3 right = direction.cross(new Vec3(0, 0, 1));
            if (right.lengthSqr() < 0.01)
            {
                right = direction.cross(new Vec3(1, 0, 0));
            }
            right = right.normalize();
            final Vec3 up = right.cross(direction).normalize();
            for (int side = 0; side < 6; side++)
            {
                final double a0 = side * Math.PI / 3;
                final double a1 = (side + 1) * Math.PI / 3;
                final Vec3 r0 = right.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                final Vec3 r1 = right.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                polys.add(quad(new float[][] {
                        nativePoint(points[i].add(r0.scale(radius[i]))),
                        nativePoint(points[i + 1].add(r0.scale(radius[i + 1]))),
                        nativePoint(points[i + 1].add(r1.scale(radius[i + 1]))),
                        nativePoint(points[i].add(r1.scale(radius[i]))),
                }, 0, side / 6f, 0f, (side + 1) / 6f, 1f));
            }
        }
        batches(root, name, polys);
    }

    /**
     * Drops three segments of length/3 from start, jittered up to ±0.06 in x and ±0.04 in z. Each
     * segment is drawn as two crossed quads on tile 7, so the six quads fill exactly one batch.
     */
    public static void vine(final PartDefinition root, final String name, final Vec3 start,
            final float length, final int seed)
    {
        final var rng = new java.util.Random(seed);
        final var polys = new ArrayList<ModelPart.Polygon>();
        Vec3 a = start;
        for (int i = 0; i < 3; i++)
        {
            final Vec3 b = a.add(
                    (rng.nextFloat() - 0.5) * 0.12,
                    -length / 3f,
                    (rng.nextFloat() - 0.5) * 0.08);
            // Width follows the low two bits of seed: seed 6 gives 0.075 + 2·0.014 = 0.103.
            final double width = 0.075 + (seed & 3) * 0.014;
            polys.add(quad(new float[][] {
                    nativePoint(a.add(-width, 0, 0)),
                    nativePoint(b.add(-width, 0, 0)),
                    nativePoint(b.add(width, 0, 0)),
                    nativePoint(a.add(width, 0, 0)),
            }, 7, 0f, 0f, 1f, 1f));
            polys.add(quad(new float[][] {
                    nativePoint(a.add(0, 0, -width)),
                    nativePoint(b.add(0, 0, -width)),
                    nativePoint(b.add(0, 0, width)),
                    nativePoint(a.add(0, 0, width)),
            }, 7, 0f, 0f, 1f, 1f));
            a = b;
        }
        batches(root, name, polys);
    }

    /**
     * Adds a child positioned as in ellipsoid() that holds a two-level hexagonal cone on tile 5.
     * Its 12 quads make two batches.
     */
    public static void fang(final PartDefinition maw, final String name, final float x,
            final float y, final float z, final float length)
    {
        final PartDefinition n = maw.addOrReplaceChild(name, CubeListBuilder.create(),
                PartPose.offset(-x * 16f, 24f - y * 16f, z * 16f));
        final var polys = new ArrayList<ModelPart.Polygon>();
        for (int level = 0; level < 2; level++)
        {
            for (int side = 0; side < 6; side++)
            {
                final float v0 = level / 2f;
                final float v1 = (level + 1) / 2f;
                final double a0 = side * Math.PI / 3;
                final double a1 = (side + 1) * Math.PI / 3;
                polys.add(quad(new float[][] {
                        tooth(a0, v0, length),
                        tooth(a0, v1, length),
                        tooth(a1, v1, length),
                        tooth(a1, v0, length),
                }, 5, side / 6f, v0, (side + 1) / 6f, v1));
            }
        }
        batches(n, name, polys);
    }

    /**
     * The radius shrinks from 0.16 at v=0 to a point at v=1 as y runs from −length/2 to +length/2.
     * z shifts by 0.19·v², so the tip curves toward +z: 0.0475 at mid-height and 0.19 at the tip.
     */
    private static float[] tooth(final double angle, final float v, final float length)
    {
        final float radius = 0.16f * (1f - v);
        return new float[] {
                (float) Math.cos(angle) * radius,
                (v - 0.5f) * length,
                (float) Math.sin(angle) * radius + v * v * 0.19f,
        };
    }
}
