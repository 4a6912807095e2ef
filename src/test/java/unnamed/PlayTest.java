/*
 * Plays the shipped level through GameRoot with key codes and ticks of 40, checking movement,
 * collision, the hit count, items, shots and animation flags. Boxes live in the pointX and pointY
 * arrays, set by PointMover.place and moved by moveBox, in 12-bit fixed point where 4096 is one
 * whole unit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PlayTest {

    /**
     * One tile in level coordinates: 0xA000 is 40960, ten whole units at 4096 each.
     */
    private static final int TILE = 0xA000;

    /** The shipped level, started from the main menu's Play. */
    private static GameRoot play() {
        GameRoot game = TestDevice.game();
        for (int i = 0; i < 3; i++) game.keyPressed(-5);
        assertEquals(0, game.screen);
        return game;
    }

    private static void frames(GameRoot game, int n) {
        // Stops early once the screen leaves 0, so a game over does not keep ticking the level.
        for (int i = 0; i < n && game.screen == 0; i++) game.tick(40);
    }

    /** Stands the player on the floor of the shipped level with its left edge at column col. */
    private static void standAt(GameRoot game, int col) {
        // The box is 24576 wide and 45056 tall. Its top is chosen so its bottom edge is 7 * TILE -
        // 1, the last unit above floor row 7, and its left edge is one unit inside the column.
        PointMover.place(game.pointX, game.pointY, col * TILE + 1, 7 * TILE - 1 - 45056, 24576, 45056);
    }

    @Test
    public void runJumpHazardAndPit() {
        GameRoot game = play();
        int startX = game.pointX[0];
        int groundY = game.pointY[0];
        game.keyPressed(-4);
        frames(game, 20);
        game.keyReleased(-4);
        assertTrue("holding right runs", game.pointX[0] > startX + 2 * TILE);
        assertEquals("the hazard of type 1 took 10", 90, game.getHitCount());

        frames(game, 10);
        // Up held for three frames jumps; thirty more frames bring the box back to the same ground
        // height.
        game.keyPressed(-1);
        frames(game, 3);
        game.keyReleased(-1);
        assertTrue("up leaves the ground", game.pointY[0] < groundY);
        frames(game, 30);
        assertEquals("and it lands again", groundY, game.pointY[0]);
        assertEquals(0, game.state);

        Image screen = Image.createImage(game.width, game.height);
        // Painting into an off-screen image only checks that drawing the level runs without
        // throwing.
        game.paint(screen.getGraphics());

        // From column 33, running right reaches the pit within sixty frames; frames stops ticking
        // once the screen changes to 3.
        standAt(game, 33);
        game.keyPressed(-4);
        frames(game, 60);
        assertEquals("falling into the pit ends the game", 3, game.screen);
    }

    @Test
    public void moveBoxStopsAtWallsLandsOnFloorsAndFlagsLadders() {
        GameRoot game = play();
        int[] xs = game.pointX;
        int[] ys = game.pointY;
        standAt(game, 1);
        game.moveBox(-TILE, 0, xs, ys);
        assertEquals("the left wall stops the box", TILE, xs[0]);

        PointMover.place(xs, ys, 2 * TILE, 4 * TILE, 24576, 45056);
        // ys[2] is the bottom edge. A three-tile drop from row 4 would carry it past row 7, so the
        // floor stops it at 7 * TILE - 1.
        game.moveBox(0, 3 * TILE, xs, ys);
        assertEquals("the floor lands the box", 7 * TILE - 1, ys[2]);
        assertFalse(game.tileFlags[6]);

        standAt(game, 7);
        game.moveBox(0, 0, xs, ys);
        assertTrue("on the ladder", game.tileFlags[6]);
        assertFalse("with more ladder above", game.tileFlags[8]);
        assertTrue("at its bottom", game.tileFlags[7]);
    }

    @Test
    public void runningIntoTheLowStepHopsBack() {
        GameRoot game = play();
        standAt(game, 14);
        game.keyPressed(-4);
        for (int i = 0; i < 20 && game.state != 13; i++) game.tick(40);
        assertEquals("the step at the pillar's foot, with no room above it, starts the hop back", 13, game.state);
    }

    @Test
    public void itemsScreenRightAfterTheChargedItemIsUsedUp() {
        GameRoot game = play();
        game.keyPressed(-6);
        game.keyPressed(-2);
        game.keyPressed(-5);
        game.keyPressed(-7);
        assertEquals("up shot", 1, game.activeItem);
        frames(game, 25);
        game.keyPressed(-1);
        // Up then '5' uses the item. The loop ticks, at most forty times, until the charge is
        // spent and activeItem falls back.
        game.keyPressed('5');
        game.tick(20);
        for (int i = 0; i < 40 && game.activeItem == 1; i++) game.tick(40);
        assertEquals("used up, back to the first item", 0, game.activeItem);
        game.keyPressed(-6);
        assertEquals(6, game.screen);
        assertFalse(game.itemMarked[0]);
        assertTrue("with the first item's hint", new String(game.hintLines[0]).startsWith("A plain shot"));
    }

    @Test
    public void shotHitsAnObject() {
        GameRoot game = play();
        int crate = 0;
        int hitPoints = game.objectState[crate];
        int x = game.objectX[crate];
        // The shot starts two tiles left of the crate and half a tile above its objectY.
        game.spawnShot(2, x - 2 * TILE, game.objectY[crate] - TILE / 2, 0, 0, 0, 1);
        frames(game, 20);
        assertEquals(hitPoints - 1, game.objectState[crate]);
        // A hit costs one point of objectState and pushes the crate right by 4096, one whole unit.
        assertEquals("knocked to the right", x + 4096, game.objectX[crate]);
        for (int i = 0; i < game.shotTime.length; i++) assertEquals("the shot ended", 0, game.shotTime[i]);
    }

    @Test
    public void animationIsTheHighestFlagBit() {
        GameRoot game = play();
        // 0x21 holds bits 0x20 and 0x01, and only the higher, 0x20, becomes the type; likewise
        // 0x10801 yields 0x10000.
        game.startAnimation(0x21, 0, false, false);
        assertEquals(0x20, game.animType);
        game.startAnimation(0x10000 | 0x800 | 1, 0, false, false);
        assertEquals(0x10000, game.animType);
    }

    @Test
    public void hitCountRules() {
        GameRoot game = play();
        game.setHitCount(80);
        assertEquals(80, game.getHitCount());
        // Taking damage sets hitTimer to 5000. Setting it to 40 lets one tick of 40 run it out and
        // restore a point.
        assertEquals("damage delays the regeneration", 5000, game.hitTimer);
        game.hitTimer = 40;
        frames(game, 1);
        assertEquals("then a point comes back", 81, game.getHitCount());
        game.locked = true;
        game.setHitCount(10);
        assertEquals("locked pins 100", 100, game.getHitCount());
    }

    @Test
    public void fixedPointMulAndDiv() {
        // mul(a, b) is a * b / 4096: 8192 * 4096 / 4096 = 8192 and 8192 * 600 / 4096 = 1200.
        assertEquals(8192, MathUtil.mul(2 << 12, 4096));
        assertEquals(1200, MathUtil.mul(2 << 12, 600));
        // div(a, b) is a * 4096 / b: 163840 * 4096 / 327680 = 2048, and -3 * 4096 / 2 = -6144.
        assertEquals(2048, MathUtil.div(163840, 327680));
        assertEquals(-6144, MathUtil.div(-3, 2));
    }
}
