/*
 * Runs the player's per-frame update and draws the player. advance reads key presses, gets the
 * allowed actions from the current state, and runs that state's logic and the action blocks. It
 * then moves the six collision points through Stage.moveBox, resolves falling and landing, and
 * picks an animation from the highest flag bit gathered during the frame. Scripted moves started
 * by beginMove and timed waits started by beginWait keep their own fields, which continueMove and
 * updateWait use on later frames. Any setState call clears the action permissions, so a state
 * change part-way through a frame stops the action blocks that come after it in that frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Player controller layered on Actor; positions are fixed-point with 0xA000 units per tile, and
 * this code casts itself to Stage, TileMap, EntityList, InputState and Effects, so the concrete
 * subclass must implement all of them.
 */
public abstract class PlayerSprite extends Actor {
    /**
     * Set to -1 at the start of every advance. The landing and carry code only acts on an index
     * passed to setLockedIndex later in that same frame.
     */
    private int lockedIndex;
    /**
     * Centre of the standing box (origin plus 12288 and 22528), updated at the end of each
     * advance. handleRelease uses it as the aim origin.
     */
    int viewX;
    int viewY;
    /**
     * Scratch destination passed to beginMove. Every use assigns it first, so nothing depends on
     * its value from an earlier frame.
     */
    private int targetX;
    private int targetY;
    /**
     * Sum of downward movement while in state 2 or 3. It is cleared in every other state and after
     * each landing, and it sets how much damage a fall does.
     */
    private int fallDistance;
    /**
     * Velocities in position units per 1000 delta: each frame moves velX / 1000 * delta. For
     * example, 204800 at delta 40 moves 204 * 40 = 8160 units, about a fifth of a tile.
     */
    int velX;
    int velY;
    /**
     * Health from 0 to 100, assigned only inside setHitCount. Reaching 0 starts the wait into
     * state 12, and jumping needs it above 0.
     */
    int hitCount;
    /**
     * Six points that PointMover.place and Stage.moveBox move together. Index 0 is the box origin,
     * index 2 is read for the tile under the feet, index 3 positions the sprite, and index 4
     * anchors shots and drops.
     */
    int[] pointX;
    int[] pointY;
    /**
     * Feet height when the jump started. While the feet are above it (smaller y), state 3 keeps
     * gravity off and lets a charge build.
     */
    private int fallStartY;
    /**
     * Time spent in the current state 3, 13 or 15. setState zeroes it on entering those states,
     * and it opens and closes the swing window.
     */
    private int phaseTimer;
    /**
     * hitLanded marks that this phase's single attack has been used, and swingPending records a
     * press inside the window. So each jump, vault or glide fires at most once until setState
     * resets them.
     */
    private boolean hitLanded;
    private boolean swingPending;
    /**
     * Cleared by every updateFlags call and set only in state 3 when nothing blocks the way ahead.
     * If it is still set after moveBox and the box did not move sideways, the jump becomes a fall.
     */
    private boolean jumpLanded;
    /**
     * Grows every frame and is zeroed only when a jump starts, so a new jump needs more than 600
     * since the last one.
     */
    int idleTime;
    /**
     * Animation data used by startAnimation. pendingAnim holds an animation id chosen while no
     * AnimCursor is kept, and paintPlayer draws it directly.
     */
    FrameSet frameSet;
    private AnimCursor animCursor;
    private int pendingAnim;

    /**
     * Numeric player state. 0 is the free ground state with the most actions, 8 runs a beginMove
     * and 10 runs a beginWait. 6 freezes everything except the animation, and 19 is a fall with no
     * collision, checked against the stage's bottom bound.
     */
    int state;
    /**
     * True for the full-height box (45056 high) and false for the crouched box (22528 high).
     * standUp and the crouch code re-place the points to switch between them.
     */
    boolean standing;
    /**
     * Set while a direction has been held longer than 150. sprintTime then counts from the last
     * frame on which the run block reset it.
     */
    boolean sprinting;
    private int sprintTime;
    /**
     * The single flag bit that startAnimation last chose. It is compared against to avoid
     * restarting the same animation, and regeneration pauses while it is 0x800000 or 0x200000.
     */
    int animType;
    /**
     * Animation request bits OR-ed together by addFlags during one advance. startAnimation turns
     * the highest set bit into the animation, so higher bits win.
     */
    private int pendingFlags;
    /**
     * How long left or right has been held. Up to 150 a press is a step or a turn; beyond 150 it
     * becomes a run.
     */
    int holdTime;
    boolean facingLeft;
    /**
     * Eighteen contact flags at fixed indices. advance installs a new all-false array just before
     * moveBox, so the flags read during a frame describe the previous frame's move.
     */
    boolean[] tileFlags;
    // Actions allowed in the current state
    private boolean canJump;
    /**
     * Each can flag is rebuilt by updateFlags from the state alone. Any setState during the frame
     * clears them, so an action block later in advance runs only if no earlier block changed the
     * state.
     */
    private boolean canSlide;
    private boolean canRun;
    private boolean canRelease;
    private boolean canHold;
    private boolean canFall;
    private boolean canSwing;
    private boolean canRise;
    private boolean canGrabLadder;
    private boolean canGrab;
    private boolean canGlide;
    private boolean canSlideDown;
    // Input state
    boolean upHeld;
    /**
     * The Held fields are the controls actually used. They copy the raw key presses unless
     * isBlocked, are then overridden while active, and clearInputs resets them.
     */
    boolean downHeld;
    boolean leftHeld;
    boolean rightHeld;
    boolean attackHeld;
    boolean dropPressed;
    // Keys held this frame
    private boolean upKey;
    /**
     * Raw presses: each is isKeyDown and not wasKeyDown, so it is true only on the frame the key
     * goes down.
     */
    private boolean downKey;
    private boolean leftKey;
    private boolean rightKey;
    private boolean selectKey;
    /**
     * Press of the key bound to the active item. It is false with no active item or when the key
     * index is -1, and handleHold forces it false before firing.
     */
    boolean itemKeyHeld;
    private boolean starKey;
    /**
     * holdWasLong and holdDone gate the charged shot in handleHold. resetPhase clears both, so
     * each jump or vault can fire one charged shot.
     */
    private boolean holdWasLong;
    private boolean holdDone;
    /**
     * True from the first call of handleRelease until the call that fires, while a charge builds.
     * While it is set, the attack block starts no wait.
     */
    private boolean holdingAttack;
    /**
     * Charge time built up by handleRelease and handleHold. When the shot fires it is capped at
     * getAnimDuration and turned into a power value from 0 to 10000.
     */
    int phaseTime;
    /**
     * Together with active, this makes isBusy true. When frozen and not blocked, the Held controls
     * keep last frame's values and the active override is skipped.
     */
    boolean frozen;
    /**
     * Automatic mode that forces left or right from mirrored, and up or down in states 5 and 1,
     * whatever keys are pressed.
     */
    boolean active;
    /**
     * Set while active and crouched with no room above, so the player stands as soon as there is
     * room, without needing an up press.
     */
    boolean pendingReturn;
    /**
     * Set when a drop from a hang or an edge swing starts. It makes the next active frame in state
     * 5 press down once, and it selects the shorter 800 wait when health runs out.
     */
    boolean turnPending;
    /**
     * Ladder direction in active mode: true after a ladder grab makes state 1 climb up, and false
     * after entering from the top makes it climb down.
     */
    private boolean wasReversed;
    /**
     * Facing used by the active override. It is flipped when a state 13 move with flip-at-end
     * finishes.
     */
    boolean mirrored;
    /**
     * Time spent in state 4. The short step lasts 750, then returns to state 0.
     */
    private int bounceTime;
    // Scripted move state
    private int moveTargetX;
    private int moveTargetY;
    /**
     * Last animation frame applied by a tracked move. A step happens whenever the cursor's frame
     * index differs from it.
     */
    private int moveStepIndex;
    private int moveDeltaX;
    private int moveDeltaY;
    private boolean movingLeft;
    private boolean movingUp;
    private boolean trackPlayer;
    /**
     * Flag bit added again on every frame of a move so its animation keeps playing. A tracked move
     * only steps while animType equals it.
     */
    private int animFlagsTarget;
    private int moveSpeedX;
    private int moveSpeedY;
    /**
     * State entered when the move ends.
     */
    private int moveStep;
    private boolean flipAtEnd;
    /**
     * When set, the move leaves velY as it is on arrival instead of zeroing it. The drops from a
     * hang use this so the fall speed carries on into state 2.
     */
    private boolean keepVelocity;
    // Timed wait state
    private int waitElapsed;
    private int waitFlags;
    private int waitNextState;
    private int waitDuration;
    private int waitSpeed;
    private int waitVelY;
    /**
     * When set, updateWait drives velX at waitSpeed in the facing direction and sets velY from
     * waitVelY on every frame.
     */
    private boolean waitHoldVel;
    boolean altAnim;
    /**
     * Some block must set this each frame for velX to survive. Otherwise velX is zeroed before the
     * move, so horizontal speed never carries over on its own.
     */
    private boolean velocityChanged;
    /**
     * Shot direction from 0 to 7, chosen in handleRelease and read by startAnimation for the
     * aiming pose.
     */
    private int lastBearing;
    /**
     * Which diagonal a state 17 slope move follows: down-right when true, down-left when false.
     */
    private boolean slidingRight;
    /**
     * Countdown to the next health point. It runs 150 between points, and 5000 after any damage.
     */
    int hitTimer = 50;
    /**
     * Pins health at 100 inside setHitCount.
     */
    boolean locked;
    boolean hidden;

    /**
     * True while active or frozen.
     */
    protected final boolean isBusy() {
        if (!active && !frozen) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resets only the Held controls. The raw presses are worked out again at the next advance.
     */
    protected final void clearInputs() {
        dropPressed = false;
        attackHeld = false;
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        upHeld = false;
    }

    /**
     * Per-frame update, where delta is the elapsed time that every timer and the velocity step
     * scale by. The order matters: inputs, then permissions, then state logic and action blocks,
     * then collision movement, then landing, then animation.
     */
    protected final void advance(int delta) {
        // Cleared before the zero-delta exit, so even a zero-time frame drops a stale locked
        // index.
        lockedIndex = -1;

        // A zero delta changes nothing else: no animation step, no input and no movement.
        if (delta == 0) {
            return;
        }
        if (animCursor != null) {
            animCursor.update(delta);
        }
        // State 6 only advances the animation; input, physics and flags are left alone.
        if (state == 6) {
            return;
        }
        // Falling out of the level
        if (state == 19) {
            // Once the box top minus getHeight, in pixels, passes the stage's bottom bound,
            // control passes to switchState(3).
            int screenY = toPixels(pointY[0]) - getHeight();
            if (screenY > ((Stage) this).getBottomBound()) {
                switchState(3);
                return;
            }
            // Gravity of 1310 per delta unit, capped at 0x280000, with all six points moved
            // together and no collision. From rest at delta 50, velY becomes 65500 and the step is
            // 65 * 50 = 3250, because the division by 1000 truncates before the multiply.
            velY += 1310 * delta;
            velY = Math.min(0x280000, velY);
            int step = velY / 1000 * delta;
            for (int i = 0; i < 6; i++) {
                pointY[i] += step;
            }
            // Only viewY follows the fall; viewX keeps its last value.
            viewY = pointY[0] + 22528;
            return;
        }
        // Keys held this frame
        upKey = ((InputState) this).isKeyDown(15) && !((InputState) this).wasKeyDown(15);
        downKey = ((InputState) this).isKeyDown(16) && !((InputState) this).wasKeyDown(16);
        leftKey = ((InputState) this).isKeyDown(17) && !((InputState) this).wasKeyDown(17);
        rightKey = ((InputState) this).isKeyDown(18) && !((InputState) this).wasKeyDown(18);
        selectKey = ((InputState) this).isKeyDown(14) && !((InputState) this).wasKeyDown(14);
        starKey = ((InputState) this).isKeyDown(10) && !((InputState) this).wasKeyDown(10);
        // Looks up the key bound to the active item through Actor.keyIndexOf. Without an active
        // item, any charge in progress is dropped.
        if (super.hasActiveItem) {
            int item = super.activeItem;
            int key = Actor.keyIndexOf(super.itemKeys[item]);
            itemKeyHeld = key != -1 && ((InputState) this).isKeyDown(key) && !((InputState) this).wasKeyDown(key);
        } else {
            holdingAttack = false;
            itemKeyHeld = false;
        }
        // Frozen and not blocked means the controls keep last frame's values. Blocked means raw
        // keys are ignored but the active override still applies.
        if (!frozen || isBlocked()) {
            if (!isBlocked()) {
                upHeld = upKey;
                downHeld = downKey;
                leftHeld = leftKey;
                rightHeld = rightKey;
                attackHeld = selectKey;
                dropPressed = starKey;
            }
            // In active mode, horizontal direction comes from mirrored. State 5 presses up unless
            // turnPending asks for one down press, and state 1 chooses up or down from
            // wasReversed.
            if (active) {
                if (mirrored) {
                    leftHeld = true;
                    rightHeld = false;
                } else {
                    rightHeld = true;
                    leftHeld = false;
                }
                if (state == 5) {
                    if (turnPending) {
                        turnPending = false;
                        downHeld = true;
                        upHeld = false;
                    } else {
                        upHeld = true;
                        downHeld = false;
                    }
                } else if (state == 1) {
                    upHeld = wasReversed;
                    downHeld = !wasReversed;
                }
            }
        }

        // Bit 1 is always requested so that startAnimation finds a set bit; with no bits it would
        // throw.
        pendingFlags = 0;
        addFlags(1);
        // Ladder contact flag 6 is dropped when neither the feet tile nor the tile to its right
        // has tile bit 1024.
        int tileX = pointX[2] / 0xA000;
        int tileY = pointY[2] / 0xA000;
        if (!hasTileFlag(tileX, tileY, 1024) && !hasTileFlag(tileX + 1, tileY, 1024)) {
            tileFlags[6] = false;
        }
        // Permissions for the whole frame come from the state as it was before any block below
        // changes it.
        updateFlags(false);
        // A short tap sets one of these to turn the sprite without moving; they feed the facing
        // choice at the end of advance.
        boolean turnLeft = false;
        boolean turnRight = false;
        velocityChanged = false;
        idleTime += delta;
        // Wall snap
        if ((state != 8 && tileFlags[10]) || tileFlags[9]) {
            int wallX = pointX[1] / 0xA000;
            int wallY = pointY[0] / 0xA000;
            boolean wallLeft = hasTileFlag(wallX - 1, wallY, 64) && tileFlags[9];
            boolean wallRight = hasTileFlag(wallX + 1, wallY, 128) && tileFlags[10];
            if (wallLeft || wallRight) {
                targetX = wallX * 0xA000 + (wallLeft ? 1 : 0x3FFF);
                targetY = (wallY + 1) * 0xA000 - 1;
                velY = 0;
                velX = 0;
                beginMove(targetX, targetY, facingLeft, false, 128, 0x32000, 0x37000, 5, false, false, false);
            }
        }
        // Step down over an edge
        if (sprintTime == delta && standing && (state == 0 && sprinting || state == 11)) {
            if ((facingLeft && !tileFlags[2] && tileFlags[11])
                    || (!facingLeft && !tileFlags[3] && tileFlags[12])) {
                if (getActionId() != 77) {
                    // The row above the feet: feet tile times tile size, minus a tile, minus one.
                    // For feet at y 100000 (tile 2) this gives 81920 - 40960 - 1 = 40959.
                    targetY = pointY[2] / 0xA000 * 0xA000 - 0xA000 - 1;
                    beginMove(pointX[0] + (!facingLeft ? -0xA000 : 0xA000), targetY, facingLeft, false,
                            0x1000000, 0x32000, 0x37000, 0, true, false, true);
                    // Replaces the state 8 that beginMove set. continueMove still runs, because
                    // state 13 shares its case.
                    setState(13);
                    resetPhase(false);
                }
            }
        }
        // Slopes
        if (canSlideDown) {
            // On a right-facing slope the slide starts once the x fraction into the tile reaches
            // the y fraction, and the box drops by the difference. For example, fractions 30000
            // and 10000 give offX 10960 and offY 30960, a drop of 20000.
            if (tileFlags[15] && !facingLeft) {
                int offX = 0xA000 - pointX[1] % 0xA000;
                int offY = 0xA000 - pointY[1] % 0xA000;
                if (pointX[1] % 0xA000 >= pointY[1] % 0xA000) {
                    beginMove(pointX[0], pointY[0] + (offY - offX), facingLeft, false, 16, 0x32000, 0x32000, 0,
                            false, false, false);
                    // State 17 makes continueMove, on arrival, measure the rest of the diagonal
                    // and chain a state 16 move along it.
                    setState(17);
                    slidingRight = true;
                }
            } else if (tileFlags[16] && facingLeft) {
                // On a left-facing slope the slide starts while the x and y fractions sum to less
                // than a tile, and the drop fills the rest. Fractions 10000 and 20000 give a move
                // of 10960.
                int offX = pointX[0] % 0xA000;
                int offY = pointY[0] % 0xA000;
                if (offX + offY < 0xA000) {
                    beginMove(pointX[0], pointY[0] + (0xA000 - offX - offY), facingLeft, false, 16, 0x32000,
                            0x32000, 0, false, false, false);
                    setState(17);
                    slidingRight = false;
                }
            }
        }
        // Per-state update
        switch (state) {
            case 3: {
                // State 3 jump. With the way ahead clear, velX is fixed at 191000 forward. velY is
                // -98000 for the first 375 and +98000 until 750, so the player rises about 98 *
                // 375 = 36750 units before coming down.
                if (!((facingLeft && tileFlags[2]) || (!facingLeft && tileFlags[3]))) {
                    jumpLanded = true;
                    if (super.itemModes[super.activeItem] != 8) {
                        if (fallStartY > pointY[2]) {
                            handleHold(delta, 300, 2);
                        }
                    }
                    if (!isBlocked()) {
                        // An attack press in the first 300 arms a swing, which fires two shots
                        // once 300 has passed; hitLanded then blocks further swings.
                        if (attackHeld && !hitLanded && phaseTimer < 300) {
                            swingPending = true;
                        }
                        if (phaseTimer >= 300 && swingPending) {
                            hitLanded = true;
                            ((Stage) this).spawnShot(4, pointX[4], pointY[4] + 22528 + 1, velX, 0, -1, 2);
                            ((Stage) this).spawnShot(0, pointX[4], pointY[4] - 45056 + 11264, velX, velY, -1, 2);
                            swingPending = false;
                        }
                    }
                    if (hitLanded || swingPending) {
                        addFlags(0x40000);
                    }
                    if (facingLeft) {
                        velX = -191000;
                    } else {
                        velX = 191000;
                    }
                    velocityChanged = true;
                    phaseTimer += delta;
                    if (phaseTimer < 750) {
                        velY = phaseTimer > 375 ? 98000 : -98000;
                    }
                    // After the first frame, once the feet are back at or below the start height,
                    // the gravity allowed by updateFlags takes over. Until then canFall is cleared
                    // and flag 32 keeps the jump pose.
                    if (phaseTimer > delta && fallStartY <= pointY[2]) {
                        addFlags(16);
                        break;
                    }
                    canFall = false;
                    addFlags(32);
                } else { // Ledge in front: climb onto it
                    // With a ledge ahead, the player climbs to the row above the feet at the near
                    // edge of the tile and ends in state 5.
                    int ledgeY = pointY[2] / 0xA000;
                    int ledgeX = pointX[2] / 0xA000;
                    targetY = ledgeY * 0xA000 - 0xA000 - 1;
                    targetX = ledgeX * 0xA000 + (facingLeft ? 1 : 0x3FFF);
                    beginMove(targetX, targetY, facingLeft, true, 64, 0x1E000, 0x50000, 5, false, false, false);
                }
                break;
            }
            case 4:
                // State 4 is a small step at 16384 in the facing direction for 750, then back to
                // state 0.
                bounceTime += delta;
                if (bounceTime < 750) {
                    velocityChanged = true;
                    addFlags(4);
                    if (facingLeft) {
                        velX = -16384;
                        break;
                    }
                    velX = 16384;
                    break;
                }
                setState(0);
                break;
            case 8:
            case 13:
            case 16:
            case 17:
            case 18:
                continueMove();
                canGrabLadder = false;
                // The vault has its own 450 swing window and charge. While a swing is armed or
                // fired, animFlagsTarget switches to the attack bit so the tracked move keeps
                // stepping under the new animation.
                if (state == 13) {
                    phaseTimer += delta;
                    if (super.itemModes[super.activeItem] != 8) {
                        handleHold(delta, 450, 3);
                    }
                    if (!isBlocked()) {
                        if (attackHeld && !hitLanded && phaseTimer < 450) {
                            swingPending = true;
                        }
                        if (phaseTimer >= 450 && swingPending) {
                            ((Stage) this).spawnShot(!facingLeft ? 6 : 2,
                                    pointX[4] + (!facingLeft ? -24576 : 49153),
                                    pointY[4] + 16896, velX, velY, -1, 3);
                            swingPending = false;
                            hitLanded = true;
                        }
                    }
                    if (!swingPending && !hitLanded) {
                        break;
                    }
                    animFlagsTarget = 33554432;
                    addFlags(33554432);
                }
                break;
            case 10:
                updateWait(delta);
                break;
            case 11:
                // State 11 fires one shot once 400 has passed. Releasing attack ends it early into
                // waitNextState.
                updateWait(delta);
                if (!hitLanded && waitElapsed >= 400) {
                    ((Stage) this).spawnShot(facingLeft ? 6 : 2, pointX[4] + (facingLeft ? -12288 : 36865),
                            pointY[4] - 11264, velX, velY, -1, 1);
                    hitLanded = true;
                }
                if (!attackHeld) {
                    setState(waitNextState);
                }
                break;
            case 12:
            case 7:
                // State 12 hands control to switchState(3). State 7 snaps into the wall tile at
                // offset 0x3FFF when the tile to the right has wall bit 128, and at offset 1
                // otherwise.
                if (state == 12) {
                    switchState(3);
                } else {
                    int wallX = pointX[1] / 0xA000;
                    int wallY = pointY[0] / 0xA000;
                    int nudge = hasTileFlag(wallX + 1, wallY, 128) ? 0 : 1;
                    targetX = wallX * 0xA000 + (nudge != 0 ? 1 : 0x3FFF);
                    targetY = (wallY + 1) * 0xA000 - 1;
                    velY = 0;
                    velX = 0;
                    beginMove(targetX, targetY, facingLeft, false, 128, 0x32000, 0x37000, 5, false, false, false);
                }
                break;
            default:
                // State 14 puts the dropped object into the last object slot if that slot's bit 2
                // is clear, marking it used with type 26. It then waits 700 standing or 300
                // crouched before returning to state 0.
                if (state == 14) {
                    if (standing) {
                        PointMover.place(pointX, pointY, pointX[0], pointY[0] - 22528, 24576, 45056);
                    }
                    addFlags(0x200000);
                    int dropX = facingLeft ? pointX[2] : pointX[3];
                    int dropY = pointY[2];
                    TileMap map = (TileMap) this;
                    int slot = map.objectX.length - 1;
                    if ((map.objectFlags[slot] & 2) == 0) {
                        map.objectX[slot] = dropX;
                        map.objectY[slot] = dropY;
                        map.objectFlags[slot] |= 2;
                        map.objectFlags[slot] |= 64;
                        map.objectType[slot] = 26;
                        map.objectAnim[slot] = new AnimCursor(map.frameSets[map.getFrameSetIndices()[2]], 4, true);
                        map.objectAnim[slot].setMode(1);
                    }
                    beginWait(standing ? 700 : 300, 0x400000, 0, false, 0, 0);
                    break;
                }
                // State 15 glide: attack input within the first 375 arms a swing. At 375 it fires
                // as a charged release, or as a straight fast shot in item mode 8.
                if (state == 15) {
                    continueMove();
                    phaseTimer += delta;
                    if ((attackHeld || holdingAttack || itemKeyHeld) && !hitLanded && phaseTimer < 375) {
                        swingPending = true;
                        hitLanded = true;
                    }
                    if (phaseTimer >= 375 && swingPending) {
                        if (super.itemModes[super.activeItem] != 8) {
                            handleRelease(delta, 3);
                        } else {
                            ((Stage) this).spawnShot(facingLeft ? 6 : 2,
                                    pointX[4] + (facingLeft ? -24576 : 49153), pointY[0],
                                    facingLeft ? -204800 : 204800, velY, -1, 3);
                        }
                        swingPending = false;
                    }
                    // As in state 13, switching animFlagsTarget keeps the tracked glide stepping
                    // under the attack animation.
                    if (hitLanded) {
                        animFlagsTarget = 0x8000000;
                        addFlags(0x8000000);
                    }
                }
                break;
        }
        // Grab / attack
        if (canGrab) {
            if (!attackHeld && !holdingAttack && !itemKeyHeld) {
                if (dropPressed && canClimb() && state == 0 && !active) {
                    int aheadY = pointY[2] / 0xA000;
                    int aheadX = pointX[2] / 0xA000;
                    if (((Stage) this).getTile(aheadX + (facingLeft ? -1 : 1), aheadY + 1) != 0
                            && (((Stage) this).getTile(aheadX + (facingLeft ? -1 : 1), aheadY) & 0x800) == 0
                            && (((Stage) this).getTile(aheadX + (facingLeft ? -1 : 1), aheadY) & 0x1000) == 0
                            && (((TileMap) this).objectFlags[((TileMap) this).objectFlags.length - 1] & 2) == 0) {
                        if (standing) {
                            PointMover.place(pointX, pointY, pointX[4], pointY[4], 24576, 22528);
                        }
                        beginWait(standing ? 700 : 300, 0x200000, 14, false, 0, 0);
                    }
                }
            } else {
                ((Stage) this).setProbeMode(3);
                // Probe mode 3 covers this search and the shot paths below, and is reset to 0
                // after them. The search box is 32768 wide and 45056 high from the origin, shifted
                // 8192 left when facing left and 22528 up when crouched.
                int found = ((TileMap) this).findObject(16, pointX[0] - (facingLeft ? 8192 : 0),
                        pointY[0] - (standing ? 0 : 22528), 32768, 45056, -1, 0);
                // A found object outside the listed kinds and types starts a 600 wait. Above 16384
                // of sideways speed, it also pushes on at 102400 under flag 0x20000000.
                if (found != -1 && !isBlocked()
                        && ((EntityList) this).getEntityKind(found) != 28
                        && ((EntityList) this).getEntityKind(found) != 29
                        && ((TileMap) this).objectType[found] != 33
                        && ((TileMap) this).objectType[found] != 116
                        && ((TileMap) this).objectType[found] != 116
                        && ((TileMap) this).objectType[found] != 52
                        && ((TileMap) this).objectType[found] != 56) {
                    if (Math.abs(velX) > 16384) {
                        beginWait(600, 0x20000000, 0, true, 102400, 0);
                    } else {
                        beginWait(600, 32768, 0, false, 0, 0);
                    }
                    // Entity kind 9 is never passed to hitObject. When hitObject reports true, the
                    // Behavior is given target -1 and restarted.
                    if (((EntityList) this).getEntityKind(found) != 9) {
                        if (((TileMap) this).hitObject(found, !isFacingLeft())) {
                            ((Behavior) this).setTarget(-1);
                            ((Behavior) this).restart();
                        }
                    }
                } else {
                    // With nothing in reach a shot is made: charged through handleRelease, or
                    // fired at once in item mode 8.
                    if (super.itemModes[super.activeItem] != 8) {
                        handleRelease(delta, -1);
                    } else {
                        ((Stage) this).spawnShot(facingLeft ? 6 : 2,
                                pointX[4] + (facingLeft ? -12288 : 36865),
                                pointY[4] + (standing ? -11264 : -5632),
                                velX, velY, -1, 1);
                    }
                    // While a charge is still building no wait starts, so other actions stay open
                    // until the release.
                    if (!holdingAttack) {
                        // A fast standing attack becomes a 800 ms slide (state 11) at 204800.
                        if (Math.abs(velX) > 0x4000 && standing && !isBlocked()) {
                            // Replaces the state 10 that beginWait set; case 11 still runs
                            // updateWait with the same wait fields.
                            beginWait(800, 0x20000, 0, true, 204800, 0);
                            setState(11);
                            hitLanded = false;
                        } else {
                            beginWait(300, 0x10000, 0, false, 0, 0);
                        }
                    }
                }
                ((Stage) this).setProbeMode(0);
            }
        }
        // Flags 13 or 14 with a matching direction start a tracked move of 68257 sideways into
        // state 15.
        if (canGlide) {
            if (leftHeld && tileFlags[13]) {
                beginMove(pointX[0] - 68257, pointY[0], true, false, 0x4000000, 204800, 0, 0, false, false, true);
                setState(15);
            } else if (rightHeld && tileFlags[14]) {
                beginMove(pointX[0] + 68257, pointY[0], true, false, 0x4000000, 204800, 0, 0, false, false, true);
                setState(15);
            }
        }
        // A second drop while the drop slot is in use pushes the dropped object and releases the slot.
        if (dropPressed && state != 6
                && (((TileMap) this).objectFlags[((TileMap) this).objectFlags.length - 1] & 2) != 0) {
            // The force magnitude works out to (1 << 12) * 600 >> 12 = 600. The drop slot is then
            // handed to setObjectState.
            int push = MathUtil.mul(2 << 12, 600);
            applyForce(push, push, (1 << 12) * 600 >> 12);
            ((Effects) this).triggerEffect(4, 3);
            ((TileMap) this).setObjectState(((TileMap) this).objectFlags.length - 1, 8, false, false);
        }
        // In the hang state 5, up climbs a box height up and about 35840 forward into state 18.
        // Down drops 20480, keeps the fall speed and ends in state 2.
        if (canRise) {
            addFlags(128);
            if (upHeld) {
                targetY = pointY[0] - 45056;
                if (facingLeft) {
                    targetX = pointX[0] - 35841;
                } else {
                    targetX = pointX[0] + 35840 + 1;
                }
                beginMove(targetX, targetY, facingLeft, true, 256, 0x37000, 0x1E000, 0, false, false, true);
                setState(18);
            } else if (downHeld) {
                beginMove(pointX[0], pointY[0] + 20480, facingLeft, false, 16, 0, 0x50000, 2, false, true, false);
                turnPending = true;
            }
        }
        // Sprinting into a step (ledge flag together with step flag ahead) counts as an up press,
        // so the player climbs it.
        boolean stepAhead = false;
        if (standing && state == 0 && sprinting) {
            if ((facingLeft && tileFlags[2] && tileFlags[11])
                    || (!facingLeft && tileFlags[3] && tileFlags[12])) {
                stepAhead = true;
            }
        }
        // A jump needs health above 0. A ledge ahead turns the press into a climb; otherwise a
        // jump starts only after more than 600 since the last one, and it records the start
        // height.
        if (canJump && hitCount > 0 && (upHeld || stepAhead)) {
            turnPending = false;
            if ((facingLeft && tileFlags[2]) || (!facingLeft && tileFlags[3])) {
                int ledgeY = pointY[2] / 0xA000;
                int ledgeX = pointX[2] / 0xA000;
                targetY = ledgeY * 0xA000 - 0xA000 - 1;
                targetX = ledgeX * 0xA000 + (facingLeft ? 1 : 0x3FFF);
                beginMove(targetX, targetY, facingLeft, true, 64, 0x1E000, 0x50000, 5, false, false, false);
            } else if (idleTime > 600) {
                idleTime = 0;
                fallStartY = pointY[2];
                setState(3);
                resetPhase(false);
                addFlags(32);
            }
        }
        // Down, or an edge flag (5 facing right, 4 facing left), lowers the player over an edge
        // marked by flag 0 or 1. The player turns to face the edge, stands, moves a box height
        // down past the tile edge, flips back at the end and hangs in state 5.
        if (canSwing) {
            if (downHeld || (tileFlags[5] && !facingLeft) || (tileFlags[4] && facingLeft)) {
                if (tileFlags[0] || tileFlags[1]) {
                    boolean canStep = true;
                    boolean flipHoriz = false;
                    if (tileFlags[0] && !facingLeft) {
                        facingLeft = !facingLeft;
                        flipHoriz = true;
                    } else if (tileFlags[1] && facingLeft) {
                        facingLeft = !facingLeft;
                        flipHoriz = true;
                    }
                    standUp();
                    targetY = pointY[0] + 45056;
                    if (facingLeft) {
                        int stepX = pointX[1] / 0xA000;
                        // On the left side the move needs tile bit 128 in point 1's column;
                        // without it, any turn made above is undone and no move starts.
                        if (!hasTileFlag(stepX, pointY[3] / 0xA000, 128)) {
                            canStep = false;
                        }
                        // 24577 is the box width 24576 plus one, so the box ends fully left of the
                        // tile edge.
                        targetX = stepX * 0xA000 - 24577;
                    } else {
                        targetX = pointX[0] / 0xA000 * 0xA000 + 0xA000 + 1;
                    }
                    if (canStep) {
                        beginMove(targetX, targetY, facingLeft, false, 512, 0x32000, 0x1E000, 5, true, false, true);
                        turnPending = true;
                    } else if (flipHoriz) {
                        facingLeft = !facingLeft;
                    }
                }
            }
        }
        // Holding longer than 150 runs at 204800. A shorter press steps (state 4) if already
        // facing that way, or only turns; for example, a press of 50 on left while facing right
        // just sets turnLeft.
        if (canRun) {
            if (leftHeld) {
                holdTime += delta;
                velocityChanged = true;
                if (holdTime > 150) {
                    velX = -204800;
                    if (state == 4) {
                        setState(0);
                    }
                    sprinting = true;
                    sprintTime = 0;
                    addFlags(8);
                } else {
                    sprinting = false;
                    if (state != 4 && facingLeft) {
                        bounceTime = 0;
                        setState(4);
                        velX = -16384;
                        addFlags(4);
                    } else {
                        turnLeft = true;
                    }
                }
            } else if (rightHeld) {
                holdTime += delta;
                velocityChanged = true;
                if (holdTime > 150) {
                    velX = 204800;
                    if (state == 4) {
                        setState(0);
                    }
                    sprinting = true;
                    sprintTime = 0;
                    addFlags(8);
                } else {
                    sprinting = false;
                    if (state != 4 && !facingLeft) {
                        bounceTime = 0;
                        setState(4);
                        velX = 16384;
                        addFlags(4);
                    } else {
                        turnRight = true;
                    }
                }
            } else {
                // Releasing both directions restarts the hold timing.
                holdTime = 0;
            }
        }
        if (canSlide) {
            // Down while standing crouches and waits 500, or no time at all when sprinting.
            if (downHeld && standing) {
                PointMover.place(pointX, pointY, pointX[4], pointY[4], 24576, 22528);
                standing = false;
                beginWait(sprinting ? 0 : 500, 8192, 0, false, 0, 0);
            } else if (downHeld) {
                int slideX = pointX[facingLeft ? 2 : 3] / 0xA000;
                int slideY = pointY[2] / 0xA000;
                if (hasTileFlag(slideX, slideY + 1, 1024)) {
                    standUp();
                    targetX = slideX * 0xA000 + 8192;
                    targetY = slideY * 0xA000 + 40960 + 20480;
                    if (targetX < pointX[2]) {
                        velX = 1;
                        facingLeft = true;
                    } else {
                        velX = -1;
                        facingLeft = false;
                    }
                    wasReversed = false;
                    beginMove(targetX, targetY, facingLeft, false, 4096, 204800, 0x14000, 1, false, false, false);
                }
            }
        }
        // Probe whether there is room to stand up
        boolean canStand = false;
        // A copy of the points is pushed up 22528 through moveBox. If point 2 reaches the old
        // origin row, nothing blocked the rise and there is room to stand; the real points are not
        // touched.
        if (!standing) {
            int[] probeX = new int[6];
            int[] probeY = new int[6];
            System.arraycopy(pointX, 0, probeX, 0, 6);
            System.arraycopy(pointY, 0, probeY, 0, 6);
            ((Stage) this).moveBox(0, -22528, probeX, probeY);
            canStand = probeY[2] == pointY[0];
            // In active mode, a frame without room is remembered, so the player stands once room
            // appears.
            if (active && !pendingReturn) {
                pendingReturn = !canStand;
            }
        }
        if (canRelease && !standing && (upHeld || pendingReturn) && canStand) {
            PointMover.place(pointX, pointY, pointX[0], pointY[0] - 22528, 24576, 45056);
            standing = true;
            pendingReturn = false;
            beginWait(sprinting ? 0 : 500, 16384, 0, false, 0, 0);
        }
        // Leaving state 0 ends the sprint, except in state 11, which keeps it so the slide attack
        // continues.
        if (sprinting && state == 0) {
            sprintTime += delta;
            // For the first 400 ms of a sprint the player keeps sliding at 102400.
            if (standing && sprintTime < 400) {
                addFlags(2);
                if (velX == 0) {
                    if (facingLeft) {
                        velX = -102400;
                    } else {
                        velX = 102400;
                    }
                    velocityChanged = true;
                }
            }
        } else if (state != 11) {
            sprinting = false;
        }
        // A ladder grab needs ladder flag 6, plus up or vertical motion without bottom flag 7. The
        // player centres on the ladder column, using the column to the right when the feet column
        // lacks bit 1024, and ends in state 1 climbing up.
        if (canGrabLadder && tileFlags[6]) {
            if (upHeld || (velY != 0 && !tileFlags[7])) {
                if (standing || canStand) {
                    standUp();
                    int ladderX = pointX[2] / 0xA000;
                    if (!hasTileFlag(ladderX, pointY[2] / 0xA000, 1024)) {
                        ladderX++;
                    }
                    targetX = ladderX * 0xA000 + 8192;
                    velocityChanged = true;
                    if (targetX < pointX[2]) {
                        facingLeft = true;
                    } else {
                        facingLeft = false;
                    }
                    wasReversed = true;
                    beginMove(targetX, pointY[0], facingLeft, false, 8, 0x32000, 0, 1, false, false, false);
                }
            }
        }
        // Same gravity and cap as the out-of-level fall in state 19.
        if (canFall) {
            velY += 1310 * delta;
            velY = Math.min(0x280000, velY);
        }
        // Ladder, state 1: up climbs at 81920, or at the top (flag 8) makes a tracked move one box
        // height above the feet row. Down descends at 81920 and returns to state 0 at the bottom
        // (flag 7), and no input holds still. Losing ladder flag 6 also returns to state 0.
        if (canHold) {
            if (upHeld) {
                if (tileFlags[8]) {
                    int climbY = pointY[0] / 0xA000 * 0xA000 - 45056 - 1;
                    beginMove(pointX[0], climbY, false, true, 0x40000000, 0, 81920, 0, false, false, true);
                } else {
                    velY = -81920;
                    addFlags(2048);
                }
            } else if (downHeld) {
                if (tileFlags[7]) {
                    setState(0);
                } else {
                    addFlags(4096);
                }
                velY = 81920;
            } else {
                velY = 0;
                addFlags(1024);
            }
            if (!tileFlags[6]) {
                setState(0);
            }
        }
        // Hazards touching the player's box
        if (getActionId() != 18) {
            // Each hazard in state 1 overlapping the standing-size box moves to state 2. It deals
            // 35 for type 6 and 10 otherwise, through setHitCount, so the locked and game mode
            // checks apply.
            int boxX = pointX[0];
            int boxY = pointY[0];
            Stage stage = (Stage) this;
            for (int i = 0; i < 10; i++) {
                if (stage.hazardState[i] == 1 && Geometry.overlaps(boxX, boxY, boxX + 24576, boxY + 45056,
                        stage.hazardX[i], stage.hazardY[i], stage.hazardX[i] + 2867, stage.hazardY[i] + 2867)) {
                    stage.hazardState[i] = 2;
                    stage.hazardTimer[i] = 0;
                    if (stage.getActionId() != 13 && stage.getActionId() != 18 && stage.getActionId() != 77) {
                        int damage = stage.hazardType[i] == 6 ? 35 : 10;
                        stage.setHitCount(stage.getHitCount() - damage);
                    }
                }
            }
        }
        // Horizontal speed survives only if a block above set velocityChanged.
        if (!velocityChanged) {
            velX = 0;
        }
        // Requested displacement before collision. For example, velY 81920 at delta 30 gives 81 *
        // 30 = 2430.
        int deltaX = 0 + velX / 1000 * delta;
        int deltaY = 0 + velY / 1000 * delta;
        // Out of health
        if (hitCount <= 0 && state != 8 && state != 10 && state != 12 && state != 3 && state != 2) {
            if (state == 5) {
                beginMove(pointX[0], pointY[0] + 20480, facingLeft, false, 16, 0, 0x50000, 2, false, true, false);
                turnPending = true;
            } else if (turnPending) {
                beginWait(800, 0x200000, 12, false, 0, 0);
            } else {
                beginWait(1000, 0x800000, 12, false, 0, 0);
            }
        }
        int prevY = pointY[2];
        // Only states outside this list, such as 0 and 7, are reset to 0.
        if (state != 17 && state != 16 && state != 13 && state != 11 && state != 10 && state != 9 && state != 8
                && state != 3 && state != 4 && state != 5 && state != 1 && state != 6 && state != 12
                && state != 2 && state != 14 && state != 15 && state != 18) {
            setState(0);
        }
        ((Stage) this).setProbeMode(0);
        // Every contact flag starts false here, so the checks on the next frame only see what this
        // frame's move reports.
        tileFlags = new boolean[18];
        int oldY = pointY[0];
        int oldX = pointX[0];
        ((Stage) this).moveBox(deltaX, deltaY, pointX, pointY);
        // Actual movement after collision, which can be smaller than deltaX and deltaY.
        int movedX = pointX[0] - oldX;
        int movedY = pointY[0] - oldY;
        if (state != 2 && state != 3) {
            fallDistance = 0;
        } else {
            fallDistance += movedY;
        }
        // Moving down outside moves, waits, jumps, ladders and slopes means falling: state 2 with
        // flag 16.
        if (movedY > 0 && state != 10 && state != 9 && state != 8 && state != 18 && state != 3 && state != 1
                && state != 17 && state != 16) {
            if (state != 19) {
                setState(2);
            }
            addFlags(16);
        } else if (movedY == 0 && (state == 3 && jumpLanded || state == 2) && state != 11 && state != 17
                && state != 16 && state != 13 && state != 10 && state != 9 && state != 18 && state != 8
                && state != 4 && state != 5 && state != 1 && state != 14 && state != 15) {
            // Landing
            if (fallDistance > 143360 && lockedIndex != -1) {
                ((TileMap) this).updateObject(lockedIndex, -1, true);
            }
            // On landing, falls longer than 327680 (eight tiles) set health to 0 and wait 800 into
            // state 12, unless action 18 or 77 applies. Smaller falls stand the player in state 0
            // unless wall flag 9 or 10 is set. Falls longer than 143360 (3.5 tiles) also update
            // the locked object.
            if (fallDistance > 327680 && getActionId() != 18 && getActionId() != 77) {
                setHitCount(0);
                beginWait(800, 0x200000, 12, false, 0, 0);
            } else if (!tileFlags[9] && !tileFlags[10]) {
                if (hitCount > 0) {
                    turnPending = false;
                }
                setState(0);
            }
            // impact scales fallDistance against the eight-tile fatal fall and is capped at 4096.
            // The applied magnitude, impact * 250 >> 12, therefore tops out at 250.
            int impact = Math.min(MathUtil.div(fallDistance, 327680), 4096);
            if (impact > 0) {
                applyForce(0, MathUtil.mul(impact, 8192), impact * 250 >> 12);
            }
            fallDistance = 0;
        }
        // A crouched player at full run speed carries the locked entity, as does a climb out of a
        // hang in state 18.
        if (canRelease && !standing && Math.abs(velX) == 204800 && lockedIndex != -1) {
            ((EntityList) this).carryEntity(lockedIndex, 2, true, !facingLeft);
        }
        if (state == 18 && lockedIndex != -1) {
            ((EntityList) this).carryEntity(lockedIndex, 2, true, !facingLeft);
        }
        // A jump that ran clear but made no sideways progress becomes a fall.
        if (jumpLanded && movedX == 0) {
            setState(2);
        }
        // If the feet did not move vertically, ground or ceiling stopped the box, so vertical
        // speed is dropped.
        if (pointY[2] == prevY) {
            velY = 0;
        }
        viewX = pointX[0] + 12288;
        viewY = pointY[0] + 22528;
        // Facing for the animation: real sideways movement decides first, then a tap turn;
        // otherwise the current facing stays.
        boolean faceL = facingLeft;
        if (movedX != 0) {
            faceL = movedX < 0;
        } else if (turnLeft) {
            faceL = true;
        } else if (turnRight) {
            faceL = false;
        }
        if (state != 12 && state != 6) {
            // Slow health regeneration
            if (animType != 0x800000 && animType != 0x200000) {
                hitTimer -= delta;
                if (hitTimer <= 0) {
                    hitTimer = 150;
                    if (hitCount + 1 <= 100) {
                        setHitCount(hitCount + 1);
                    }
                }
            }
            // Passing the current facing lets startAnimation keep a same-type animation when the
            // facing has not changed.
            startAnimation(pendingFlags, animType, faceL, facingLeft);
        }
    }

    /**
     * While locked, health stays at 100 whatever n is. In game mode 2 and during actions 18 and
     * 77, changes are ignored, and any decrease delays regeneration by setting hitTimer to 5000.
     */
    protected final void setHitCount(int n) {
        if (locked) {
            this.hitCount = 100;
            return;
        }
        if (((Stage) this).getGameMode() != 2 && getActionId() != 18 && getActionId() != 77) {
            if (n < this.hitCount) {
                hitTimer = 5000;
            }
            this.hitCount = n;
        }
    }

    protected final int getHitCount() {
        return hitCount;
    }

    /**
     * With refresh false, the permissions come from the state; states not listed, such as 8 and
     * 10, allow nothing. With refresh true (every setState), everything except canRelease stays
     * cleared for the rest of the frame. jumpLanded is cleared either way.
     */
    private void updateFlags(boolean refresh) {
        canJump = false;
        canSlide = false;
        canRun = false;
        canRelease = !standing;
        canHold = false;
        canFall = false;
        canSwing = false;
        canRise = false;
        canGrabLadder = false;
        canGrab = false;
        canGlide = false;
        canSlideDown = false;
        jumpLanded = false;
        if (!refresh) {
            switch (state) {
                default:
                    break;

                case 0:
                    canFall = true;
                    canJump = true;
                    canRun = true;
                    canSwing = true;
                    canSlide = true;
                    canGrabLadder = true;
                    canGrab = true;
                    canGlide = true;
                    canSlideDown = true;
                    break;

                case 1:
                    canHold = true;
                    break;

                case 3:
                    canSlideDown = true;
                    canFall = true;
                    canGrabLadder = true;
                    break;

                case 2:
                    canSlideDown = true;
                    canFall = true;
                    canGrabLadder = true;
                    break;

                case 4:
                    canFall = true;
                    canRun = true;
                    canGrab = true;
                    canJump = true;
                    canSlideDown = true;
                    break;

                case 11:
                    canFall = true;
                    canSwing = true;
                    canRun = true;
                    canSlide = true;
                    canJump = true;
                    break;

                case 5:
                    canRise = true;
                    break;
            }

            // Jumping needs standing height and no ladder contact.
            canJump = canJump && standing && !tileFlags[6];
            canGlide = canGlide && standing;
        }
    }

    /**
     * Starts a scripted move in state 8. A tracked move records the current origin and reaches (x,
     * y) one animation frame at a time; otherwise continueMove drives each axis at sx or sy until
     * it reaches x or y. left and up give each axis's direction, flags the animation bit, next the
     * final state, flip a turn at the end, and keep whether velY survives arrival.
     */
    protected final void beginMove(int x, int y, boolean left, boolean up, int flags, int sx, int sy, int next, boolean flip, boolean keep, boolean track) {
        trackPlayer = track;
        if (track) {
            moveTargetX = pointX[0];
            moveTargetY = pointY[0];
        } else {
            moveTargetX = x;
            moveTargetY = y;
        }
        movingLeft = left;
        movingUp = up;
        animFlagsTarget = flags;
        moveSpeedX = sx;
        moveSpeedY = sy;
        moveStep = next;
        flipAtEnd = flip;
        keepVelocity = keep;
        addFlags(flags);
        setState(8);
        velX = 0;
        velY = 0;
        // The offsets are measured from the origin before any step, so a tracked move lands
        // exactly on (x, y) at its last frame.
        moveDeltaX = x - pointX[0];
        moveDeltaY = y - pointY[0];
        moveStepIndex = 1;
    }

    /**
     * Advances the current scripted move by one frame, either from animation frames (tracked) or
     * from velocity (untracked), and ends it in moveStep.
     */
    private void continueMove() {
        addFlags(animFlagsTarget);
        if (trackPlayer) {
            // Position follows the animation frames
            if (animCursor != null && animType == animFlagsTarget) {
                if (animCursor.frameIndex != moveStepIndex) {
                    short[] data = animCursor.frameSet.getData();
                    int total = data[FrameSet.animTableOffset(data) + (animCursor.animId << 1) + 1];
                    moveStepIndex = animCursor.frameIndex;
                    // For example, with 8 frames and moveDeltaX 40960, frame 3 places the box
                    // 40960 * 4 / 8 = 20480 along.
                    int subX = moveTargetX + moveDeltaX * (moveStepIndex + 1) / total;
                    int subY = moveTargetY + moveDeltaY * (moveStepIndex + 1) / total;
                    // A state 13 vault rises over the first half of the frames and comes back over
                    // the second. With 8 frames and moveDeltaY -40960, frame 3 is a full tile up
                    // and frame 7 is back at the start height.
                    if (state == 13) {
                        int half = total >> 1;
                        if (moveStepIndex < half) {
                            subY = moveTargetY + moveDeltaY * (moveStepIndex + 1) / half;
                        } else {
                            subY = moveTargetY + moveDeltaY - moveDeltaY * (moveStepIndex - half + 1) / half;
                        }
                    }
                    PointMover.place(pointX, pointY, subX, subY, 24576, 45056);
                    if (moveStepIndex + 1 == total) {
                        if (!keepVelocity) {
                            velY = 0;
                        }
                        if (flipAtEnd) {
                            facingLeft = !facingLeft;
                            if (state == 13) {
                                mirrored = !mirrored;
                            }
                        }
                        setState(moveStep);
                    }
                    return;
                }
            }
            // A tracked move that did not step this frame stands still.
            velX = 0;
            velY = 0;
            return;
        }
        boolean arrivedX = false;
        boolean arrivedY = false;
        // Untracked: each axis moves at its speed until it reaches or passes the target, then that
        // coordinate is snapped. Only the X axis sets velocityChanged.
        if ((movingLeft && pointX[0] > moveTargetX) || (!movingLeft && pointX[0] < moveTargetX)) {
            if (movingLeft) {
                velX = -moveSpeedX;
            } else {
                velX = moveSpeedX;
            }
            velocityChanged = true;
        } else {
            PointMover.place(pointX, pointY, moveTargetX, pointY[0], 24576, 45056);
            arrivedX = true;
            velX = 0;
        }
        if ((movingUp && pointY[0] > moveTargetY) || (!movingUp && pointY[0] < moveTargetY)) {
            if (movingUp) {
                velY = -moveSpeedY;
            } else {
                velY = moveSpeedY;
            }
        } else {
            PointMover.place(pointX, pointY, pointX[0], moveTargetY, 24576, 45056);
            arrivedY = true;
            if (!keepVelocity) {
                velY = 0;
            }
        }
        // Both axes arrived, so the box is placed exactly on the target before the end-of-move
        // actions.
        if (arrivedX && arrivedY) {
            PointMover.place(pointX, pointY, moveTargetX, moveTargetY, 24576, 45056);
            if (flipAtEnd) {
                facingLeft = !facingLeft;
                if (state == 13) {
                    mirrored = !mirrored;
                }
            }
            if (state == 17) {
                // Slide down the slope until the diagonal ends
                int offset = slidingRight ? 0xA000 - pointX[1] % 0xA000 : pointX[0] % 0xA000;
                int corner = slidingRight ? 1 : 0;
                int blockX = pointX[corner] / 0xA000;
                int blockY = pointY[corner] / 0xA000;
                int steps = 1;
                if (slidingRight) {
                    while (((TileMap) this).checkTiles(blockX + steps, blockY + steps, 0, 0, 1, 1) == 0) {
                        steps++;
                    }
                    steps--;
                    beginMove(pointX[0] + offset + 40960 * steps - 1, pointY[0] + offset + 40960 * steps + 1,
                            facingLeft, false, 0x10000000, 0x32000, 0x32000, 2, false, false, false);
                } else {
                    while (((TileMap) this).checkTiles(blockX - steps, blockY + steps, 0, 0, 1, 1) == 1) {
                        steps++;
                    }
                    steps--;
                    beginMove(pointX[0] - offset - 40960 * steps - 1, pointY[0] + offset + 40960 * steps + 1,
                            facingLeft, false, 0x10000000, 0x32000, 0x32000, 2, false, false, false);
                }
                // Replaces the state 8 from beginMove; the return skips the normal end of the
                // move.
                setState(16);
                return;
            }
            boolean isSlope = false;
            if (state == 16) {
                isSlope = true;
            }
            // canFall is set after setState because setState clears every permission. This lets
            // gravity act on the same frame a slope slide ends.
            setState(moveStep);
            if (isSlope) {
                canFall = true;
            }
        }
    }

    /**
     * Starts a timed wait into state 10: duration ms under the animation flag flags, then state
     * next.
     */
    protected final void beginWait(int duration, int flags, int next, boolean holdVel, int speed, int initVelY) {
        waitDuration = duration;
        waitFlags = flags;
        waitNextState = next;
        waitHoldVel = holdVel;
        waitSpeed = speed;
        waitVelY = 0;
        waitElapsed = 0;
        // The flag is added now and again by updateWait on each frame, so the wait's animation
        // keeps playing.
        addFlags(flags);
        setState(10);
    }

    /**
     * Advances a timed wait. Once elapsed reaches the duration it switches to waitNextState, but
     * still applies this frame's velocity.
     */
    private void updateWait(int delta) {
        int footX;
        int footY;
        waitElapsed += delta;
        addFlags(waitFlags);
        if (waitElapsed >= waitDuration) {
            setState(waitNextState);
        }
        if (waitHoldVel) {
            if (waitSpeed != 0) {
                footY = pointY[2] / 0xA000;
                footX = pointX[2] / 0xA000;
                // For flag 0x20000000 the push continues only while the tile ahead one row down
                // has bit 0x8000. Otherwise it stops, and clearing velocityChanged lets advance
                // zero velX.
                if (!(waitFlags == 0x20000000) || (((Stage) this).getTile(
                        footX + (facingLeft ? -1 : 1), footY + 1) & 0x8000) != 0) {
                    velocityChanged = true;
                    if (facingLeft) {
                        velX = -waitSpeed;
                    } else {
                        velX = waitSpeed;
                    }
                } else {
                    velX = 0;
                    velocityChanged = false;
                }
            }
            velY = waitVelY;
        }
    }

    /**
     * Draws the cursor's frame, or pendingAnim when no cursor exists. x is point 3 minus half the
     * box width (12288) and y is point 3 plus 14, both converted to pixels and taken relative to
     * the camera.
     */
    protected final void paintPlayer(Graphics g) {
        if (!hidden) {
            int frame = pendingAnim;
            if (animCursor != null) {
                frame = animCursor.frame;
            }
            int drawX = toPixels(pointX[3] - 12288) - getCameraX();
            frameSet.draw(g, frame, -1, drawX,
                    toPixels(pointY[3]) - getCameraY() + 14);
        }
    }

    /**
     * After this, advance and paintPlayer need new arrays before they can run.
     */
    protected final void releaseArrays() {
        pointX = null;
        pointY = null;
        tileFlags = null;
        frameSet = null;
        animCursor = null;
    }

    protected final int getViewX() {
        return viewX;
    }

    protected final int getViewY() {
        return viewY;
    }

    protected final int[] getPointX() {
        return pointX;
    }

    protected final int[] getPointY() {
        return pointY;
    }

    /**
     * Entering 3, 13 or 15 reopens the swing window. updateFlags(true) then clears the
     * permissions, so blocks later in the current advance do not run.
     */
    protected final void setState(int state) {
        this.state = state;
        switch (state) {
            case 3:
            case 13:
            case 15:
                hitLanded = false;
                swingPending = false;
                phaseTimer = 0;
                break;

            default:
                break;
        }
        updateFlags(true);
    }

    /**
     * flags are the request bits, newType is the previous animType and usePrev is the previous
     * facing. Only the highest bit in flags becomes the new animation type.
     */
    protected final void startAnimation(int flags, int newType, boolean faceL, boolean usePrev) {
        // Pick the highest set bit of the flags as the animation type
        int bit = 30;
        int token = flags;
        int mask = 0x7FFFFFFF;
        // For flags 0x21, mask loses bits 30 down to 5; then token & mask differs from token with
        // bit at 4. Since 1 << bit + 1 means 1 << (bit + 1), the type is 32.
        while ((token & mask) == token) {
            mask -= 1 << bit;
            if (--bit < -1) {
                throw new RuntimeException("No animations!");
            }
        }
        int type = 1 << bit + 1;
        // Same type and unchanged facing keep the running animation until it finishes. An
        // animation drawn without a cursor is kept outright.
        if (type == newType && usePrev == faceL) {
            if (animCursor == null) {
                return;
            }
            if (!animCursor.finished) {
                return;
            }
        }
        animType = type;
        int animId = -1;
        int altId = -1;
        int endFrame = 0;
        int startFrame = 0;
        boolean persist = true;
        // Bit 65536 with an item mode other than 8 picks an aiming pose from lastBearing. Crouched
        // poses exist only for bearings 1 to 3 and 5 to 7; other bearings leave animId at -1.
        if (type == 65536 && super.itemModes[super.activeItem] != 8) {
            // Aimed shot, by bearing
            if (standing) {
                switch (lastBearing) {
                    case 0:
                        animId = 46;
                        break;
                    case 1:
                        animId = 40;
                        break;
                    case 2:
                        animId = 41;
                        break;
                    case 3:
                        animId = 42;
                        break;
                    case 4:
                        animId = faceL ? 43 : 42;
                        break;
                    case 5:
                        animId = 43;
                        break;
                    case 6:
                        animId = 44;
                        break;
                    case 7:
                        animId = 45;
                        break;
                    default:
                        break;
                }
            } else {
                switch (lastBearing) {
                    case 1:
                    case 2:
                    case 3:
                        animId = 55;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        animId = 56;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (type) {
                default:
                    break;

                case 1:
                    if (faceL) {
                        if (standing) {
                            animId = 1;
                        } else {
                            altId = 101;
                        }
                    } else if (standing) {
                        animId = 0;
                    } else {
                        altId = 98;
                    }
                    break;

                case 2:
                    animId = faceL ? 8 : 14;
                    break;

                case 4:
                    if (faceL) {
                        animId = standing ? 3 : 29;
                    } else {
                        animId = standing ? 2 : 28;
                    }
                    break;

                case 8:
                    if (faceL) {
                        animId = standing ? 5 : 33;
                    } else {
                        animId = standing ? 4 : 32;
                    }
                    break;

                case 0x10:
                    animId = faceL ? 23 : 22;
                    break;

                case 0x20:
                    animId = faceL ? 7 : 6;
                    break;

                case 64:
                    animId = faceL ? 15 : 13;
                    break;

                case 128:
                    altId = faceL ? (altAnim ? 111 : 82) : (altAnim ? 105 : 66);
                    break;

                case 256:
                    animId = faceL ? 17 : 16;
                    break;

                case 0x200:
                    animId = faceL ? (altAnim ? 20 : 18) : (altAnim ? 21 : 19);
                    break;

                case 0x400:
                    altId = 130;
                    break;

                case 0x800:
                    animId = 30;
                    break;

                case 0x1000:
                    animId = 31;
                    break;

                case 0x2000:
                    animId = faceL ? 25 : 24;
                    break;

                case 0x4000:
                    animId = faceL ? 27 : 26;
                    break;

                case 0x8000:
                    animId = faceL ? 35 : 34;
                    break;

                case 0x10000:
                    if (faceL) {
                        animId = standing ? 44 : 56;
                    } else {
                        animId = standing ? 41 : 55;
                    }
                    break;

                case 0x20000:
                    animId = faceL ? 54 : 53;
                    break;

                case 0x40000:
                    persist = false;
                    animId = faceL ? 52 : 49;
                    break;

                case 0x80000:
                    animId = 58;
                    break;

                case 0x100000:
                    animId = 57;
                    break;

                case 0x200000:
                case 0x400000: {
                    // These two types limit the play range. endFrame is the frame count stored for
                    // animation 39 (table entry 39 << 1 = 78) minus one, or for animation 24
                    // (entry 48) when crouched with 0x400000. The standing 0x400000 range starts
                    // at frame 3.
                    animId = faceL ? 39 : 38;
                    short[] data = frameSet.getData();
                    int dRef = FrameSet.animTableOffset(data);
                    if (standing) {
                        if (type == 0x400000) {
                            startFrame = 3;
                            endFrame = data[dRef + 78 + 1] - 1;
                        }
                    } else if (type == 0x200000) {
                        endFrame = data[dRef + 78 + 1] - 1;
                    } else {
                        animId = faceL ? 25 : 24;
                        endFrame = data[dRef + 48 + 1] - 1;
                    }
                    break;
                }

                case 0x800000:
                    animId = faceL ? 37 : 36;
                    break;

                case 0x1000000:
                    animId = faceL ? 61 : 59;
                    break;

                case 0x2000000:
                    persist = false;
                    animId = faceL ? 62 : 60;
                    break;

                case 0x20000000:
                    animId = faceL ? 70 : 69;
                    break;

                case 0x40000000:
                    animId = faceL ? 72 : 71;
                    break;
            }
            if (type == 0x4000000) {
                animId = faceL ? 65 : 63;
            } else if (type == 0x8000000) {
                persist = false;
                animId = faceL ? 66 : 64;
            }
            if (type == 0x10000000) {
                animId = faceL ? 68 : 67;
            }
        }
        // A cursor is created only when none exists and is reused after that. An alternate id
        // drops the cursor so paintPlayer draws pendingAnim.
        if (persist) {
            if (altId == -1) {
                if (animCursor == null) {
                    animCursor = new AnimCursor(frameSet, animId, true);
                }
                animCursor.play(animId, startFrame, endFrame, true);
            } else {
                pendingAnim = altId;
                animCursor = null;
            }
        } else {
            // Switch animation but keep the current frame position
            int frameIndex = animCursor.frameIndex;
            animCursor.play(animId, 0, frameIndex, true);
        }
        // The facing chosen in advance takes effect here, through the animation call.
        facingLeft = faceL;
    }

    /**
     * Builds and fires a charged shot. The first call starts the charge and later calls add delta;
     * once itemKeyHeld is false, one shot fires and true is returned. entityType is passed on to
     * spawnShot.
     */
    private boolean handleRelease(int delta, int entityType) {
        boolean didHit = false;
        if (!holdingAttack) {
            holdingAttack = true;
            phaseTime = 0;
        } else {
            phaseTime += delta;
            if (!itemKeyHeld) {
                holdingAttack = false;
                // Shot power is phaseTime * 10000 / getAnimDuration(). For example, 200 of the 400
                // ground duration gives 5000, and the cap keeps it at most 10000.
                phaseTime = Math.min(phaseTime, getAnimDuration());
                lastBearing = super.itemModes[super.activeItem];
                // Mode 9 aims from the view centre at the centre of the item's target object.
                // Bearings run clockwise from 0 up, through 2 right, 4 down and 6 left.
                // MathUtil.div(dy, dx) is compared with ±2048 and ±8192 to choose between straight
                // and diagonal.
                if (lastBearing == 9) {
                    // Aim at the item's target
                    int dx = ((TileMap) this).getObjectX(itemTargets[activeItem])
                            + (((TileMap) this).getObjectWidth(itemTargets[activeItem]) >> 1)
                            - viewX;
                    int dy = ((TileMap) this).getObjectY(itemTargets[activeItem])
                            + (((TileMap) this).getObjectHeight(itemTargets[activeItem]) >> 1)
                            - viewY;
                    int d;
                    if (dx > 0) {
                        if (dy >= 0) {
                            d = MathUtil.div(dy, dx);
                            if (d > 8192) {
                                d = 4;
                            } else if (d >= 2048) {
                                d = 3;
                            } else {
                                d = 2;
                            }
                        } else {
                            d = MathUtil.div(dy, dx);
                            if (d > -2048) {
                                d = 2;
                            } else if (d > -8192) {
                                d = 1;
                            } else {
                                d = 0;
                            }
                        }
                    } else if (dx < 0) {
                        if (dy > 0) {
                            d = MathUtil.div(dy, dx);
                            if (d > -2048) {
                                d = 6;
                            } else if (d > -8192) {
                                d = 5;
                            } else {
                                d = 4;
                            }
                        } else {
                            d = MathUtil.div(dy, dx);
                            if (d < 8192) {
                                if (d >= 2048) {
                                    d = 7;
                                } else {
                                    d = 6;
                                }
                            } else {
                                d = 0;
                            }
                        }
                    } else if (dy > 0) {
                        // A zero dx aims straight down when dy is positive and straight up
                        // otherwise.
                        d = 4;
                    } else {
                        d = 0;
                    }
                    lastBearing = d;
                }
                // Crouched, sprinting and state 13 shots override the aimed bearing with a horizontal
                // one.
                if (!standing) {
                    lastBearing = facingLeft ? 6 : 2;
                } else if (state == 3 && lastBearing == 4) {
                    lastBearing = facingLeft ? 5 : 3;
                }
                if (sprinting) {
                    lastBearing = facingLeft ? 6 : 2;
                }
                if (state == 13) {
                    lastBearing = facingLeft ? 2 : 6;
                }
                // Offsets are from point 4: 36864 ahead for bearings 1 to 3, -12288 for 5 to 7,
                // 12288 for bearing 0, and none for 4. The vertical offset drops lower for a
                // crouched player, and to 22528 for a state 13 shot.
                int spawnX = 0;
                switch (lastBearing) {
                    case 0:
                        spawnX = 12288;
                        break;
                    case 1:
                        spawnX = 36864;
                        break;
                    case 2:
                        spawnX = 36864;
                        break;
                    case 3:
                        spawnX = 36864;
                        break;
                    case 5:
                        spawnX = -12288;
                        break;
                    case 6:
                        spawnX = -12288;
                        break;
                    case 7:
                        spawnX = -12288;
                        break;
                    default:
                        break;
                }
                int spawnY = 0;
                switch (lastBearing) {
                    case 0:
                        spawnY = -30037;
                        break;
                    case 1:
                        spawnY = -22528;
                        break;
                    case 2:
                        if (state == 13) {
                            spawnY = 22528;
                        } else if (standing) {
                            spawnY = -11264;
                        } else {
                            spawnY = -5632;
                        }
                        break;
                    case 3:
                        if (standing) {
                            spawnY = 0;
                        } else {
                            spawnY = 22528;
                        }
                        break;
                    case 5:
                        if (standing) {
                            spawnY = 0;
                        } else {
                            spawnY = 22528;
                        }
                        break;
                    case 6:
                        if (state == 13) {
                            spawnY = 22528;
                        } else if (standing) {
                            spawnY = -11264;
                        } else {
                            spawnY = -5632;
                        }
                        break;
                    case 7:
                        spawnY = -22528;
                        break;
                    default:
                        break;
                }
                ((Stage) this).spawnShot(lastBearing, pointX[4] + spawnX, pointY[4] + spawnY, velX, velY,
                        phaseTime * 10000 / getAnimDuration(), entityType);
                didHit = true;
                phaseTime = 0;
            }
        }
        return didHit;
    }

    /**
     * Charge length that maps to full power: 133 in the air and 400 on the ground.
     */
    protected final int getAnimDuration() {
        if (isAirborne()) {
            return 133;
        } else {
            return 400;
        }
    }

    private void addFlags(int flags) {
        pendingFlags |= flags;
    }

    /**
     * Grows the box upward by 22528, so the feet stay where they are.
     */
    protected final void standUp() {
        if (!standing) {
            PointMover.place(pointX, pointY, pointX[0], pointY[0] - 22528, 24576, 45056);
            standing = true;
        }
    }

    protected final boolean isFacingLeft() {
        return facingLeft;
    }

    /**
     * Charges during a jump or vault. While the item key is pressed it marks the attack and adds
     * delta. Once phaseTimer reaches threshold it fires through handleRelease a single time, set
     * holdDone, until resetPhase.
     */
    private void handleHold(int delta, int threshold, int shotType) {
        if (itemKeyHeld && !holdWasLong) {
            hitLanded = true;
            holdingAttack = true;
            if (!holdWasLong) {
                phaseTime += delta;
            }
        } else {
            holdWasLong = phaseTime > 0;
        }
        if (!holdDone && phaseTimer >= threshold && hitLanded) {
            itemKeyHeld = false;
            // handleRelease receives phaseTime as its delta, with the frame's delta taken off
            // after a long hold.
            handleRelease(phaseTime - (holdWasLong ? delta : 0), shotType);
            if (isBlocked()) {
                super.itemModes[super.activeItem] = 8;
            }
            // Firing ends the active item. When blocked, the item mode is also set to 8.
            super.activeItem = -1;
            holdDone = true;
            holdWasLong = true;
        }
    }

    /**
     * Called when a jump or vault begins, so the charge can be used again. resetTime also discards
     * the stored charge.
     */
    protected final void resetPhase(boolean resetTime) {
        holdDone = false;
        holdWasLong = false;
        if (resetTime) {
            phaseTime = 0;
        }
        holdingAttack = false;
    }

    protected final boolean isStanding() {
        return standing;
    }

    /**
     * Takes tile coordinates, a position divided by 0xA000, and a tile bit mask.
     */
    protected abstract boolean hasTileFlag(int x, int y, int flag);

    protected abstract GameFont getGameFont();

    protected abstract void switchState(int state);

    protected abstract int getActionId();

    public abstract void applyForce(int x, int y, int magnitude);

    protected abstract boolean isAirborne();

    protected abstract void setHidden(boolean hidden);

    protected final int getPhaseTime() {
        return phaseTime;
    }

    protected final void setLockedIndex(int index) {
        lockedIndex = index;
    }

    /**
     * While true, raw keys no longer update the controls, swing windows do not arm, and found
     * objects are not struck.
     */
    protected abstract boolean isBlocked();

    public abstract int getHeight();

    /**
     * Required, together with state 0 and not active, before a drop can start.
     */
    protected abstract boolean canClimb();
}
