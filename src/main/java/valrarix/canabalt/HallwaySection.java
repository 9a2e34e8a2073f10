/*
 * Extends a building level with a ground-floor hallway hallDepth units tall. rebuild first lets
 * the base level draw. It then adds randomly spaced doors, hall end pieces and door quads. Above
 * the hallway it draws a facade of alternating wall and window rows, and tall side strips at both
 * edges. setup stores the depth and delegates to the base setup with SegmentType.HALLWAY.
 */
package valrarix.canabalt;

import valrarix._engine20.Vector4;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;

public class HallwaySection extends BuildingLevel {
    
    private static final Vector4 uvDoor =
            new Vector4(0.765625f, 0.21289062f, 0.7675781f, 0.27539062f);
    private static final Vector4 uvDoorGlow =
            new Vector4(0.766f, 0.215f, 0.767f, 0.216f);
    private int hallDepth;
    
    private MeshPair[] doors = new MeshPair[4];
    private MeshPair hallLeft;
    private MeshPair hallRight;
    
    private int doorHeight;
    
    public HallwaySection() {
        for (int i = 0; i < doors.length; i++) {
            doors[i] = GameGlobals.sprites.getSpriteSet("door" + i);
            // Only the last door's height survives this loop, and every door is placed with
            // it.
            doorHeight = doors[i].height;
        }
        hallLeft = GameGlobals.sprites.getSpriteSet("hall_left");
        hallRight = GameGlobals.sprites.getSpriteSet("hall_right");
    }
    
    @Override
    protected void rebuild() {
        super.rebuild();
        int sizeX = (int) size.x;
        // Door slots come from the width: sizeX 320 gives (20 - 3) / 4 = 4, so the loop tries i =
        // 1, 2 and 3.
        int doorCount = ((sizeX / 16) - 3) / 4;
        
        int xStart;
        for (int i = 1; i < doorCount; i++) {
            // A slot is left empty whenever nextFloat(1.0f) returns more than 0.65.
            if (nextFloat(1.0f) > 0.65f) continue;
            // Shifting by 4 then 2 multiplies by 64, so after the 16 subtracted below, doors start
            // at x 48, 112 and 176.
            xStart = i << 4 << 2;
            drawGridArray(doors, 1, 1, xStart - 16, -doorHeight, 31.0f);
        }
        
        drawGrid(hallLeft, 1, 1, 0, -hallLeft.height, 32.0f);
        drawGrid(hallRight, 1, 1, sizeX - hallRight.width, -hallRight.height, 32.0f);
        
        drawQuad(sizeX - 32, hallLeft.height, uvDoor, 16.0f, -hallLeft.height, 32.0f);
        drawQuad(sizeX, hallDepth - hallLeft.height, uvDoorGlow, 0.0f, -hallDepth, 32.0f);
        
        drawQuadTall(sizeX, 32.0f, uvBlockF, 0.0f, -hallDepth, 0.0f);
        
        // Counts whole 16-unit floors between hallDepth and the top. With position.y 200 and
        // hallDepth 40, that gives 10.
        int floorCount = (int) (position.y - hallDepth) / 16;
        drawGrid(wallLeft[wallVariant], floorCount, 1, 0, floorCount * -16 - hallDepth, 0.0f);
        drawGrid(wallRight[wallVariant], floorCount, 1,
                sizeX - 16, floorCount * -16 - hallDepth, 0.0f);
        for (int i = 0; i < floorCount; i++) {
            // Even rows get plain wall and odd rows get windows, each row offset 16 further from
            // the hallway than the one before.
            if (i % 2 == 0) {
                drawGrid(wallMiddle[wallVariant], 1, columnCount,
                        16, -(i + 1) * 16 - hallDepth, 1.0f);
            }
            else {
                drawGrid(windows[windowVariant], 1, columnCount,
                        16, -(i + 1) * 16 - hallDepth, 1.0f);
            }
        }
        
        // Side strips cover the facade plus three extra floors: 10 floors give (10 + 3) * 16 =
        // 208.
        int shaftHeight = (floorCount + 3) * 16;
        drawQuadFlipped(shaftHeight, 127.0f, uvBlockA, 1.0f, -(hallDepth + shaftHeight), 1.0f);
        drawQuadFlipped(hallDepth, 96.0f, uvBlockA, 1.0f, -hallDepth, 32.0f);
        
        drawQuadMirrored(shaftHeight, 127.0f, uvBlockB, sizeX - 1.0f, -(hallDepth + shaftHeight), 1.0f);
        drawQuadMirrored(hallDepth, 96.0f, uvBlockB, sizeX - 1.0f, -hallDepth, 32.0f);
    }
    
    /**
     * hallDepth is assigned before super.setup, so any drawing that setup triggers sees the new
     * depth.
     */
    public void setup(float x, float y, float xSize, float ySize, int hallDepth) {
        this.hallDepth = hallDepth;
        super.setup(x, y, xSize, ySize, SegmentType.HALLWAY);
    }

}
