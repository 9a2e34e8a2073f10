/*
 * Builds an I-beam tile mesh: a left cap, a clamp, repeated middle pieces, a second clamp and a
 * right cap. Under each clamp hang two thin 480-tall shade columns, one in front of the beam and
 * one behind it. place clips the vertical span to 0 to 480, takes the depth from the middle
 * sprite's height, picks a seed and rebuilds.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;

public class IBeamSection extends TileRenderer {
    
    private final MeshPair beamLeft;
    private final MeshPair beamMiddle;
    private final MeshPair beamRight;
    private final MeshPair beamClamp;
    
    public IBeamSection() {
        super(1000);
        beamLeft = GameGlobals.sprites.getSpriteSet("ibeam_left");
        beamMiddle = GameGlobals.sprites.getSpriteSet("ibeam_middle");
        beamRight = GameGlobals.sprites.getSpriteSet("ibeam_right");
        beamClamp = GameGlobals.sprites.getSpriteSet("ibeam_clamp");
    }
    
    @Override
    protected void rebuild() {
        GameGlobals.segmentType = SegmentType.IBEAM;
        super.rebuild();
        int sizeX = (int) size.x;
        drawGrid(beamLeft, 1, 1, 0, 0, 0.0f);
        
        int bp = beamLeft.width;
        drawGrid(beamClamp, 1, 1, bp, -12, 0.0f);
        
        // With sizeX 320, 16-wide caps and 8-wide clamps, bp = 272, the second clamp sits at 296
        // and the right cap at 304, ending at 320.
        bp = sizeX - (beamLeft.width * 2) - (beamClamp.width * 2);
        drawGrid(beamMiddle, 1, (bp / beamMiddle.width), beamLeft.width + beamClamp.width, 0, 0.0f);
        
        int bs = beamLeft.width + beamClamp.width + bp;
        drawGrid(beamClamp, 1, 1, bs, -12, 0.0f);
        
        bs += beamClamp.width;
        drawGrid(beamRight, 1, 1, bs, 0, 0.0f);
        
        // Columns are centered under each clamp, less one unit; in the same example that gives 16
        // + 4 - 1 = 19 and 304 - 8 + 4 - 1 = 299.
        bp = beamLeft.width + (beamClamp.width / 2) - 1;
        bs = bs - beamClamp.width + (beamClamp.width / 2) - 1;
        
        int columnHeight = 480;
        drawQuad(2.0f, columnHeight, uvShade, bp, -columnHeight - 12, -4.0f);
        drawQuad(2.0f, columnHeight, uvShade, bp, -columnHeight - 12, 4.0f + size.z);
        
        drawQuad(2.0f, columnHeight, uvShade, bs, -columnHeight - 12, -4.0f);
        drawQuad(2.0f, columnHeight, uvShade, bs, -columnHeight - 12, 4.0f + size.z);
    }
    
    public void place(float x, float y, float xSize, float ySize) {
        if (y < 0.0f) {
            ySize += y;
            y = 0.0f;
        }
        // A y of 400 with ySize 200 trims ySize to 80, so the span ends at 480.
        if (y + ySize > 480.0f) ySize = ySize - ((y + ySize) - 480.0f);
        position.set(x, y, 0.0f);
        size.set(xSize, ySize, beamMiddle.height);
        pickSeed();
        rebuild();
    }
    
}
