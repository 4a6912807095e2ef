package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Effects felt by the player: a tone and a vibration, each only while its option is on.
 */
public abstract class Effects extends InputState {

    /**
     * A tone whose pitch rises with kind and a vibration, both as long as level tenths of a
     * second.
     */
    public final void triggerEffect(int kind, int level) {
        if (this.optionStates[0]) {
            try {
                // Note 60 plus 4 per kind, so kind 1 gives 64; a level of 5 lasts 500 ms, at
                // volume 80.
                Manager.playTone(60 + kind * 4, level * 100, 80);
            } catch (MediaException e) {
                // No tone on this device.
            }
        }
        // The vibration lasts as long as the tone.
        if (this.optionStates[1]) Display.getDisplay(AppMidlet.instance).vibrate(level * 100);
    }
}
