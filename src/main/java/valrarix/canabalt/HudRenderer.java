/*
 * Draws the distance HUD into the render queue in a fixed orthographic space. A single runner gets
 * one right-aligned row. Two runners get a left row and a right row, each prefixed by the runner's
 * number, and a pause sprite is added on touchscreens. Every draw helper takes the current x
 * offset and returns the next one: left alignment moves right past each sprite, while right
 * alignment moves left so sprites pile up from the screen edge.
 */
package valrarix.canabalt;

import valrarix._engine20.Matrix4;
import valrarix._engine20.Utility;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.RenderItem;
import valrarix.canabalt.engine.RenderQueue;

import java.nio.Buffer;

public class HudRenderer {
    
    private int frameRate;
    
    private final MeshPair[] digits = new MeshPair[10];
    private final Matrix4 transform = new Matrix4();
    private final MeshPair meterFont = GameGlobals.sprites.getSpriteSet("font_m");
    private final MeshPair pointFont = GameGlobals.sprites.getSpriteSet("font_p");
    private final MeshPair pauseSprite;
    private final Material fontMaterial;
    
    public HudRenderer() {
        for (int i = 0; i < 10; i++) {
            digits[i] = GameGlobals.sprites.getSpriteSet("font_" + i);
        }
        pauseSprite = GameGlobals.sprites.getSpriteSet("hud_pause");
        fontMaterial = meterFont.getMaterial(false);
        // The HUD is laid out in a space GameGlobals.viewWidth units wide and 320 high. Throughout
        // this class, a sprite's width is used as its advance.
        transform.setOrtho(0.0f, GameGlobals.viewWidth, 320f, 0.0f, -0.01f, 1.0f);
    }
    
    /**
     * Draws the runner label as point sprite then digit, mirrored for right alignment, then adds
     * one more point-sprite width of gap in the direction of travel.
     */
    private float drawDigit(RenderQueue queue, int d, float xOffset, Alignment align) {
        float nextOffset = xOffset;
        if (Alignment.LEFT == align) {
            nextOffset = drawAligned(queue, pointFont, nextOffset, align);
            nextOffset = drawAligned(queue, digits[d], nextOffset, align) + pointFont.width;
        }
        else if (Alignment.RIGHT == align) {
            nextOffset = drawAligned(queue, digits[d], nextOffset, align);
            nextOffset = drawAligned(queue, pointFont, nextOffset, align) - pointFont.width;
        }
        return nextOffset;
    }
    
    /**
     * Builds the item's matrix in the shared RenderItem.tmpMatrix, which each call overwrites; no
     * caller here uses the returned width.
     */
    private float drawSprite(RenderQueue queue, MeshPair sprite, float ax, float ay) {
        RenderItem.tmpMatrix.setIdentity();
        RenderItem.tmpMatrix.translate(ax, ay, 0.0f);
        Matrix4.multiply(RenderItem.tmpMatrix, transform, RenderItem.tmpMatrix);
        RenderItem item = queue.obtainItem();
        item.mesh = sprite.getMesh(false);
        Utility.copyFloats(RenderItem.tmpMatrix.values, 0, item.matrixBuffer, 16);
        ((Buffer) item.matrixBuffer).position(0);
        queue.addSpriteDepth(item, fontMaterial, 0.0f);
        return sprite.width;
    }
    
    private float drawAligned(RenderQueue queue, MeshPair sprite, float xOffset, Alignment align) {
        float nextOffset = xOffset;
        // Right alignment puts the sprite's left edge one width left of the offset and returns
        // that edge, so the next sprite lands further left.
        if (Alignment.RIGHT == align) nextOffset -= sprite.width;
        drawSprite(queue, sprite, nextOffset, 5.0f);
        return Alignment.LEFT == align ? nextOffset + sprite.width : nextOffset;
    }
    
    /**
     * Draws the HUD row for a single runner.
     */
    private void drawRow(RenderQueue queue, int runnerId, Alignment align) {
        float nextOffset = Alignment.LEFT == align ? 5.0f : (GameGlobals.viewWidth - 5.0f);
        if (GameState.runnerCount > 1) {
            nextOffset = drawDigit(queue, runnerId + 1, nextOffset, align);
        }
        drawNumber(queue, GameState.runners[runnerId].getDistance(), nextOffset, align);
    }
    
    private float drawNumber(RenderQueue queue, int value, float xOffset, Alignment align) {
        float nextOffset = xOffset;
        // The meter sprite always ends up right of the digits: it is drawn first when moving left
        // and last when moving right.
        if (Alignment.RIGHT == align) {
            nextOffset = drawAligned(queue, meterFont, nextOffset, align);
        }
        nextOffset = drawDigits(queue, value, nextOffset, align);
        if (Alignment.LEFT == align) {
            nextOffset = drawAligned(queue, meterFont, nextOffset, align);
        }
        return nextOffset;
    }
    
    private float drawDigits(RenderQueue queue, int value, float xOffset, Alignment align) {
        float nextOffset = xOffset;
        int t = value;
        // left-aligned numbers are drawn from the most significant digit, so the digits are reversed;
        // the count keeps trailing zeros that the reversal drops
        int digitCount = 0;
        // Example: 120 reverses to t = 21 with digitCount 3, and the loop draws 1, 2, then 0 while
        // digitCount runs down. Right alignment leaves digitCount 0 and draws 0, 2, 1 leftwards
        // from the edge. Zero or negative values draw no digits.
        if (Alignment.LEFT == align) {
            t = 0;
            while (value > 0) {
                t = t * 10 + value % 10;
                value = value / 10;
                digitCount++;
            }
        }
        while (t > 0 || digitCount > 0) {
            nextOffset = drawAligned(queue, digits[t % 10], nextOffset, align);
            t = t / 10;
            digitCount--;
        }
        return nextOffset;
    }
    
    public void setFrameRate(float dt) {
        // dt 0.016 gives 62; dt 0 gives float infinity, which the cast turns into
        // Integer.MAX_VALUE.
        this.frameRate = (int) (1 / dt);
    }
    
    public void render(RenderQueue queue) {
        boolean singlePlayer = 1 == GameState.runnerCount;
        if (singlePlayer) {
            drawRow(queue, 0, Alignment.RIGHT);
        }
        else {
            drawRow(queue, 0, Alignment.LEFT);
            drawRow(queue, 1, Alignment.RIGHT);
        }
        if (GameGlobals.controls.hasTouchscreenFlag()) {
            // With one runner the distance is on the right, so the pause sprite sits at the left;
            // with two runners it is centered between the rows.
            float x = singlePlayer ? 8.0f : (GameGlobals.viewWidth - pauseSprite.width) / 2;
            drawSprite(queue, pauseSprite, x, 6.0f);
        }
    }

}
