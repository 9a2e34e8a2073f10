/*
 * Callback that receives each region's name, atlas, placement, size and options while
 * TextureAtlasLoader parses.
 */
package valrarix.canabalt.engine;

public abstract interface AtlasListener
{
  public abstract void onRegion(String regionName, String atlasName, int originX, int originY, int regionWidth, int regionHeight, int variants, int blending, boolean interpolated);
}
