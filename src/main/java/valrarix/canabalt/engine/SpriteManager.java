/*
 * Builds and holds sprite sets, each a MeshPair of SD and HD frame meshes with their materials,
 * keyed by name. As an AtlasListener it receives atlas regions through onRegion, loads a model per
 * frame from raw resources or assets when one exists and otherwise cuts a textured quad from the
 * atlas, placing the meshes in a static or a morph MeshBuffer. loadDefaults then assembles tile
 * sets from meshes already in those buffers, and reload uploads both buffers again to a
 * RenderState.
 */
package valrarix.canabalt.engine;

import android.content.res.Resources;

import valrarix._engine20.MeshData;
import valrarix._engine20.ModelLoader;
import valrarix._engine20.RenderState;
import valrarix._engine20.Tag;
import valrarix._engine20.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SpriteManager implements AtlasListener {

    /**
     * Sprite sets by name; a later put under the same key replaces the earlier set.
     */
    private final HashMap<String, MeshPair> sprites;
    private final MeshBuffer staticMeshes;
    private final MeshBuffer morphMeshes;

    private static int getMaxTagXyz(final MeshData mesh) {
        if (null == mesh)
            return 0;
        
        // The mesh must carry a tag_xyz_max extra; its default z is rounded by adding 0.5 and
        // truncating, so 3.6 becomes 4.
        final Tag tag = (Tag)mesh.extras.get("tag_xyz_max");
        return (int)(tag.getDefault().z + 0.5f);
    }
    
    private Mesh getTextureFor(final MeshData mesh, boolean morph) {
        // The morph flag picks the buffer and is also passed on to createMesh.
        return morph ? morphMeshes.createMesh(mesh, morph) : staticMeshes.createMesh(mesh, morph);
    }

    private Mesh createTileTexture(String key, int atlasX, int atlasY, int width, int height) {
        // Atlas size comes from the key: player keys use 256x256, walker keys 512x256, the three
        // listed names 256x128, and all others 512x512.
        int atlasWidth = 512;
        int atlasHeight = 256;
        if (key.startsWith("player")) {
            atlasWidth = 256;
        } else
            if (key.startsWith("walker")) {
            } else
                if (key.equals("dome_city") || key.equals("volcano_base") || key.equals("drill_fortress")) {
                    atlasWidth = 256;
                    atlasHeight = 128;
                } else {
                    atlasHeight = 512;
                }

        // Pixel coordinates become UVs by dividing by the atlas size; for example atlasX 64 and
        // width 32 in a 512-wide atlas give u0 0.125 and u1 0.1875.
        return createUvTexture(key, width, height,
            (float) atlasX / (float) atlasWidth,
            (float) atlasY / (float) atlasHeight,
            (float) (atlasX + width) / (float) atlasWidth,
            (float) (atlasY + height) / (float) atlasHeight);
    }

    /**
     * Each piece is looked up with getTexture, so the meshes named prefix+i+postfix+"_"+u must
     * already be in a buffer, as onRegion puts them there. A missing SD piece throws with its
     * name, while a missing HD piece falls back to the SD one.
     */
    private void loadTileSet(final String prefix, final String postfix, final int count, final int width, final int baseIndex) {
        final Material matTiles = GameGlobals.materials.find("tiles");
        final Material matTilesHd = GameGlobals.materials.find("tiles_hd");
        final Mesh[] meshes = new Mesh[width];
        final Mesh[] meshesHd = new Mesh[width];

        for (int i = baseIndex; i < baseIndex+count; ++i) {
            final String tileName = prefix+i+postfix;
            for (int u = 0; u < width; ++u) {
                meshes[u] = getTexture(tileName+"_"+u);
                meshesHd[u] = getTexture(tileName+"_"+u+"_hd");
                if (null == meshesHd[u]) meshesHd[u] = meshes[u];

                if (null==meshes[u]) throw new RuntimeException(tileName+"_"+u);
            }

            final MeshPair pair = new MeshPair(meshes, meshesHd, 32, 16, 0);
            pair.setMaterial(false, matTiles);
            pair.setMaterial(true, matTilesHd);
            sprites.put(tileName, pair);
        }
    }

    /**
     * Looks in the static buffer first, then the morph one; returns null if neither has the name.
     */
    private Mesh getTexture(final String name) {
        final Mesh mesh = staticMeshes.getMesh(name);
        if (null == mesh)
            return morphMeshes.getMesh(name);
        return mesh;
    }

    /**
     * The Primitives quad arrays are rebuilt on every call, so the vertices are copied before
     * being stored; otherwise the next quad would overwrite this mesh. These quads always go into
     * the static buffer.
     */
    private Mesh createUvTexture(final String key, final int quadWidth, final int quadHeight, float u0, float v0, float u1, float v1) {
        Primitives.buildQuadFront(quadWidth, quadHeight, u0,v0,u1,v1);
        float[] copy = new float[Primitives.quadVertices.length];
        System.arraycopy(Primitives.quadVertices, 0, copy, 0, copy.length);
        return staticMeshes.addMesh(key, copy, Primitives.quadIndices);
    }

    /**
     * Tries a raw resource named fullKey first (getIdentifier returns 0 when none exists), then an
     * asset named fullKey plus .model. If neither opens, null is returned and callers fall back to
     * atlas quads.
     */
    private static MeshData loadModel(String fullKey) {
        final Resources resources = GameGlobals.appContext.getResources();
        final int resourceId = resources.getIdentifier(fullKey, "raw", GameGlobals.appContext.getPackageName());

        InputStream modelInputStream = null;
        if (resourceId != 0) {
            modelInputStream = resources.openRawResource(resourceId);
        } else {
            try {
                modelInputStream = resources.getAssets().open(fullKey+".model");
            } catch (IOException e) {
            }
        }

        MeshData loadedModel;
        if (null != modelInputStream) {
            loadedModel = ModelLoader.load(fullKey, modelInputStream);
            try { modelInputStream.close(); } catch (IOException e) {}
        } else {
            loadedModel = null;
        }
        
        if (null != loadedModel) {
            // Only HD ground models get this pass, which checks every pair u < t of triangles and
            // swaps them when Utility.shouldSwapTriangles says so, before interleaving.
            if (fullKey.contains("ground")) {
                if (fullKey.contains("_hd")) {
                    for (int t = 0; t < loadedModel.triangleCount(); ++t) {
                        for (int u = 0; u < t; ++u) {
                            if (Utility.shouldSwapTriangles(loadedModel, 2, u, t)) {
                                loadedModel.swapTriangles(t, u);
                            }
                        }
                    }
                }
            }
            loadedModel.buildInterleaved(false);
        }
        return loadedModel;
    }

    public MeshPair getSpriteSet(String key) {
        return sprites.get(key);
    }

    /**
     * One quad serves as both the SD and the HD mesh.
     */
    public MeshPair addSpriteSet(String key, int width, int height, float u0, float v0, float u1, float v1) {
        Mesh mesh = createUvTexture(key, width, height, u0, v0, u1, v1);
        MeshPair spriteSet = new MeshPair(mesh, mesh, width, height, 0);
        sprites.put(key, spriteSet);
        return spriteSet;
    }

    public void loadDefaults() {
        // Each call registers count sets named prefix+i+postfix for i from baseIndex; for example
        // the middle roof call builds roof1_middle_cracked to roof6_middle_cracked, each from
        // pieces _0 to _11.
        loadTileSet("roof", "_left_cracked", 6, 4, 1);
        loadTileSet("roof", "_middle_cracked", 6, 12, 1);
        loadTileSet("roof", "_right_cracked", 6, 4, 1);
        loadTileSet("wall", "_left_cracked", 4, 4, 1);
        loadTileSet("wall", "_middle_cracked", 4, 12, 1);
        loadTileSet("wall", "_right_cracked", 4, 4, 1);
        loadTileSet("window", "", 4, 12, 0);
    }

    public void reload(RenderState r) {
        staticMeshes.invalidate();
        staticMeshes.upload(r);
        morphMeshes.invalidate();
        morphMeshes.upload(r);
    }

    @Override
    public void onRegion(final String regionName, final String atlasName, final int originX, final int originY, final int regionWidth, final int regionHeight, final int variants, final int blending, boolean interpolated) {
        final Mesh[] animFrames = new Mesh[variants];
        final Mesh[] animFramesHd = new Mesh[variants];
        // Integer division: a 300-pixel region with 3 variants gives frames 100 wide.
        final int width = regionWidth/variants;
        final int texWidth = regionName.startsWith("player") ? 256 : 512;
        // The widest span of whole frames that fits in a texture row, used as the wrap step: width
        // 96 in a 512 texture gives 5*96 = 480.
        final int texWidthLimit = (texWidth/width)*width;
        int maxTagXyz = 0;
        for (int u = 0; u < variants; ++u) {
            // With several variants the frames are named region_0, region_1 and so on, each with
            // an _hd twin; a single frame uses the region name and region_hd.
            final String keyName = (variants > 1) ? new StringBuilder(regionName).append("_").append(u).toString() : regionName;
            final String fullKey = (variants > 1) ? new StringBuilder(regionName).append("_").append(u).append("_hd").toString() : new StringBuilder(regionName).append("_hd").toString();

            // Frames past the texture's right edge wrap onto the next row
            int x = originX + u*width;
            int y = originY;
            // Example: originX=400, width=96, u=1 gives x=496. Since 496+96 > 512, x becomes 16 and
            // y moves down one regionHeight.
            while (x + width > texWidth) {
                x -= texWidthLimit;
                y += regionHeight;
            }

            MeshData loadedModel = loadModel(keyName);
            MeshData loadedModelHd = loadModel(fullKey);

            // The pair keeps the largest rounded tag_xyz_max over all SD and HD frames, or 0 if no
            // frame has a model.
            maxTagXyz = Math.max(maxTagXyz, Math.max(getMaxTagXyz(loadedModel), getMaxTagXyz(loadedModelHd)));
            // The interpolated flag picks the buffer for both the SD and HD frames.
            animFrames[u] = (null != loadedModel) ? getTextureFor(loadedModel, interpolated) : createTileTexture(keyName, x, y, width, regionHeight);
            // A missing HD model reuses the SD frame, whether that frame is a model or an atlas
            // quad.
            animFramesHd[u] = (null != loadedModelHd) ? getTextureFor(loadedModelHd, interpolated) : animFrames[u];
        }

        MeshPair pair = new MeshPair(animFrames, animFramesHd, width, regionHeight, maxTagXyz);
        sprites.put(regionName, pair);

        // Only blending 1 makes the SD material transparent, under the name with the _trans
        // suffix.
        final boolean transparent = (1==blending);

        String materialName = transparent ? atlasName + "_trans" : atlasName;
        Material material = GameGlobals.materials.getOrCreate(materialName);
        material.setTextureName(atlasName);
        material.setTransparent(transparent);
        pair.setMaterial(false, material);

        // Blending 2 gives an opaque SD material but a transparent HD one; any value other than 1
        // or 2 leaves SD opaque and gives HD the _hd texture.
        Material materialHd;
        if (2 == blending) { // HD uses the transparent variant of the SD texture
            materialHd = GameGlobals.materials.getOrCreate(atlasName + "_trans");
            materialHd.setTextureName(atlasName);
            materialHd.setTransparent(true);
        } else { // HD uses its own texture
            // The HD texture name is the material's own name, atlasName+"_hd".
            materialHd = GameGlobals.materials.getOrCreate(atlasName + "_hd");
            materialHd.setTextureName(materialHd.getName());
        }
        pair.setMaterial(true, materialHd);
    }

    public SpriteManager() {
        sprites = new HashMap<String, MeshPair>();
        this.staticMeshes = new MeshBuffer();
        this.morphMeshes = new MeshBuffer();
    }
}
